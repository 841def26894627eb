package testutil;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.os.Bundle;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Stand-in for the device's speech engine writing audio files. Under Robolectric,
 * TextToSpeech.synthesizeToFile writes no sound; this shadow hands each call on to Debian's
 * espeak-ng, which writes a real WAV file (mono 16-bit PCM, 44-byte header) in the engine's current
 * language and speech rate. As the engine's service does, it queues the request, returns at once
 * and reports the utterance done (or failed) to the UtteranceProgressListener from its own thread.
 * Register it with {@code @Config(shadows = EspeakTextToSpeech.class)}.
 */
@Implements(TextToSpeech.class)
public class EspeakTextToSpeech extends ShadowTextToSpeech {
    private static final ExecutorService ENGINE = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "espeak-ng");
        thread.setDaemon(true);
        return thread;
    });

    private float speechRate = 1.0f;

    @Implementation
    protected int setSpeechRate(float rate) {
        speechRate = rate;
        return TextToSpeech.SUCCESS;
    }

    @Implementation
    @Override
    protected int synthesizeToFile(CharSequence text, Bundle params, File file, String utteranceId) {
        Locale language = getCurrentLanguage() == null ? Locale.ENGLISH : getCurrentLanguage();
        // espeak-ng speaks 175 words a minute at the normal rate
        String wordsPerMinute = String.valueOf(Math.round(175 * speechRate));
        ENGINE.execute(() -> {
            boolean written;
            try {
                Process espeak = new ProcessBuilder("espeak-ng", "-v", language.getLanguage(),
                        "-s", wordsPerMinute, "-w", file.getPath(), text.toString())
                        .redirectErrorStream(true).start();
                espeak.getInputStream().readAllBytes();
                written = espeak.waitFor() == 0 && file.length() > 44;
            } catch (Exception e) {
                written = false;
            }
            UtteranceProgressListener listener = getUtteranceProgressListener();
            if (listener != null) {
                if (written) {
                    listener.onDone(utteranceId);
                } else {
                    listener.onError(utteranceId, TextToSpeech.ERROR_SYNTHESIS);
                }
            }
        });
        return TextToSpeech.SUCCESS;
    }
}
