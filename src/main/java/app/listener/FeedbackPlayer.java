/*
 * Feedback on an answer in the tests, lessons and games: a tone when the sound setting is on
 * (Prefs.isPlaySound; a short double beep for a right answer, a low buzz for a wrong one) and a
 * vibration when the vibration setting is on (Prefs.isVibrate; one short pulse for right, two for
 * wrong). Each page makes one and releases it when it closes.
 */
package app.listener;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import app.util.Prefs;

public class FeedbackPlayer {
    private static final int TONE_VOLUME = 80;
    private static final long[] CORRECT_PATTERN = {0, 40};
    private static final long[] WRONG_PATTERN = {0, 80, 80, 80};

    private final Context context;
    private ToneGenerator toneGenerator;

    public FeedbackPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void playResult(boolean correct) {
        if (Prefs.isPlaySound())
            playTone(correct);
        if (Prefs.isVibrate())
            vibrate(correct);
    }

    /** Frees the tone generator; a later playResult makes a new one. */
    public void release() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    private void playTone(boolean correct) {
        try {
            if (toneGenerator == null)
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, TONE_VOLUME);
            if (correct)
                toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK, 200);
            else
                toneGenerator.startTone(ToneGenerator.TONE_PROP_NACK, 400);
        } catch (RuntimeException e) {
            // The audio system may refuse a tone generator; the answer then goes without sound.
            Analytics.logError("FeedbackPlayer.playTone", e);
        }
    }

    private void vibrate(boolean correct) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator())
            return;
        long[] pattern = correct ? CORRECT_PATTERN : WRONG_PATTERN;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
            else
                vibrator.vibrate(pattern, -1);
        } catch (SecurityException e) {
            Analytics.logError("FeedbackPlayer.vibrate", e);
        }
    }
}
