/*
 * Voice input for the speaking tests and the dictionary's speech search: wraps the device's
 * android.speech.SpeechRecognizer for one language. startListening starts one recognition
 * session; the callback hears when listening starts (onListening), the recognised texts, best
 * first (onResult), a message when recognition fails (onError), and when the helper is idle
 * again and may be started anew (onReady). The caller asks for the RECORD_AUDIO permission first.
 */
package app.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

import app.util.Strings;

public class SpeechRecognizerHelper implements RecognitionListener {

    public interface RecognitionCallback {
        /** Not listening (any more): a new session may be started. */
        void onReady();

        /** The recognised texts, best match first. */
        void onResult(ArrayList<String> results);

        /** The recognizer has started to listen. */
        void onListening();

        /** Recognition failed; the message says why and can be shown to the user. */
        void onError(String message);
    }

    private static final int MAX_RESULTS = 5;

    private final Context context;
    private final RecognitionCallback callback;
    private String language;
    private SpeechRecognizer recognizer;
    private boolean listening = false;

    public SpeechRecognizerHelper(Context context, String language, RecognitionCallback callback) {
        this.context = context.getApplicationContext();
        this.language = language;
        this.callback = callback;
    }

    /** The language code (e.g. "en") used from the next session on. */
    public void setLanguage(String language) {
        this.language = language;
    }

    public void startListening() {
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            callback.onError(Strings.get(context, "speechNotAvailable"));
            return;
        }
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            recognizer.setRecognitionListener(this);
        }
        if (listening)
            recognizer.cancel();
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, MAX_RESULTS);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        listening = true;
        recognizer.startListening(intent);
    }

    /** Ends the current session without results, e.g. when the question changes. */
    public void stopListening() {
        if (recognizer != null && listening) {
            recognizer.cancel();
            listening = false;
            callback.onReady();
        }
    }

    /** Frees the recognizer; a later startListening makes a new one. */
    public void release() {
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
            recognizer = null;
        }
        listening = false;
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        callback.onListening();
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onError(int error) {
        listening = false;
        callback.onReady();
        callback.onError(Strings.get(context, errorKey(error)));
    }

    @Override
    public void onResults(Bundle results) {
        listening = false;
        callback.onReady();
        ArrayList<String> texts = results == null ? null
                : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (texts == null || texts.isEmpty())
            callback.onError(Strings.get(context, "speechNoMatch"));
        else
            callback.onResult(texts);
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    private static String errorKey(int error) {
        switch (error) {
            case SpeechRecognizer.ERROR_NO_MATCH:
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return "speechNoMatch";
            case SpeechRecognizer.ERROR_NETWORK:
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
            case SpeechRecognizer.ERROR_SERVER:
                return "speechNetworkError";
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return "micPermMessage";
            default:
                return "speechError";
        }
    }
}
