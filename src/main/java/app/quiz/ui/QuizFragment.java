/*
 * Runs a spoken-answer vocabulary quiz on top of AbstractTestScreen: it picks training items from
 * the selected word list, wraps each as a QuizItem and shows it in a QuizQuestionView. Tapping the
 * microphone checks the record-audio permission and starts SpeechRecognizerHelper, whose
 * transcriptions go back into the view to be checked. Question-view callbacks play the target word
 * through text-to-speech via showResult, which first stops any listening. The test only starts
 * when the app language supports text-to-speech; the recognizer is created either way, and it is
 * stopped on pause and released on close.
 */
package app.quiz.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.config.AppConfig;
import com.bratenix.dictionarylibrary.controls.TtsHelpDialog;
import com.bratenix.dictionarylibrary.test.AbstractTestScreen;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.TestItem;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.training.WordListManager;

import java.util.ArrayList;

import app.util.Prefs;
import app.util.Strings;
import app.util.Theme;

import app.dialog.MessageDialog;
import app.dialog.SlideBanner;

import app.listener.SpeechRecognizerHelper;
import app.listener.TtsHelper;

import app.icon.Symbol;

public class QuizFragment extends AbstractTestScreen {
    /**
     * Used by showResult, onPause and onClose; its callbacks switch the microphone button between
     * enabled with the accent color and disabled with the highlight color.
     */
    private final SpeechRecognizerHelper speechController;

    public QuizFragment(Activity activity) {
        super(activity, 10);

        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // questionView is a superclass field, and every cast to QuizQuestionView in this class
        // relies on it being set to that type here.
        questionView = new QuizQuestionView(appContext);
        questionView.setLayoutParams(layoutParam);
        questionView.setOnQPActionListener(new QuestionView.QuestionListener() {
            // The superclass is told first, then after 750 ms on the main looper the word is
            // spoken at the normal rate, since showResult(false) uses the saved rate.
            @Override public void onQuestionSet(TestItem item) { onQuestionAnswered(item); new Handler(Looper.getMainLooper()).postDelayed(this::showFailedResult, 750);}

            private void showFailedResult() { showResult(false);}

            @Override public void onAnswerSubmitted(TestItem item) { onAnswerFeedback(item); }
            // isSlow comes from the view's volume buttons through notifyListenRequested; true
            // plays the word at rate 0.4.
            @Override public void onAnswerResult(TestItem item, boolean isSlow) { showResult(isSlow); }
            @Override public void onQuestionRequest(TestItem item) { showAnswerBar(); }
        });

        ((QuizQuestionView) questionView).getSpeakBtn().setOnClickListener(this::onSpeakClicked);

        // Index 0 puts the question view before any children contentLayout2 already holds.
        contentLayout2.addView(questionView, 0);

        // The same language code is later used for recognition and for speech.
        if(TtsHelper.isSupported(AppConfig.getInstance().getLanguage().getCode())) {
            startTest();
        } else {
            ((QuizQuestionView) questionView).getSpeakBtn().setEnabled(false);
            MessageDialog.showMessage(getRootLayout(), "This feature is not supported for " + AppConfig.getInstance().getLanguage().getName(), "You can change your native language from the app settings.");
        }

        // Setup Speech Recognition
        speechController = new SpeechRecognizerHelper(
                appContext,
                AppConfig.getInstance().getLanguage().getCode(),
                new SpeechRecognizerHelper.RecognitionCallback() {
                    @Override
                    public void onReady() {
                        ((QuizQuestionView) questionView).getSpeakBtn().setEnabled(true);
                        ((QuizQuestionView) questionView).getSpeakBtn().setBackColor(Theme.accentColor);
                    }

                    @Override
                    public void onResult(ArrayList<String> data) {
                        ((QuizQuestionView) questionView).setUserAnswer(data);
                    }

                    // A disabled button takes no clicks, so startListening cannot be called again
                    // until onReady re-enables it.
                    @Override
                    public void onListening() {
                        ((QuizQuestionView) questionView).getSpeakBtn().setEnabled(false);
                        ((QuizQuestionView) questionView).getSpeakBtn().setBackColor(Theme.highlightColor);
                    }

                    @Override
                    public void onError(String data) {
                        SlideBanner.showMessageWithDuration(
                                getRootLayout(),
                                data,
                                Symbol.Exclamation,
                                3000);
                    }
                }
        );
    }

    /**
     * Chooses which word of a training pair the user must say: if the app language code equals the
     * item's second language code, word2 is the answer and word1 the prompt, otherwise the
     * reverse. Example: app language "de", langCode2 "de", word1 "dog", word2 "Hund" gives answer
     * "Hund" and prompt "dog".
     */
    private QuizItem createQuizItem(TrainingItem item) {
        if(AppConfig.getInstance().getLanguage().getCode().equals(item.getLangCode2())) {
            return new QuizItem(item.getWord2(), item.getWord1(), item.getId());
        } else {
            return new QuizItem(item.getWord1(), item.getWord2(), item.getId());
        }
    }

    /**
     * Makes up to three random draws and stops at the first item whose id is not yet in
     * questionItems. If all draws repeat, the last one is returned anyway; if the last draw is
     * null, null is returned even when an earlier draw found an item. Example: repeat A, null,
     * repeat B returns B.
     */
    private TrainingItem selectNextItem() {
        TrainingItem item = null;

        for(int i = 0; i < 3; i ++) {
            item = trainer.getRandomItemFiltered(WordListManager.getInstance().getSelectedList().getListId(), WordListManager.getInstance().isMemorizedTest(), Prefs.getUserLevel());
            if(item != null) {
                boolean isItemAlreadyCreated = false;

                // QuizItem.getScore returns the word id, so this compares word ids.
                for (TestItem item2 : (ArrayList<TestItem>) questionItems) {
                    if (item2.getScore() == item.getId()) {
                        isItemAlreadyCreated = true;
                        break;
                    }
                }

                if (!isItemAlreadyCreated) {
                    break;
                }
            }
        }
        return item;
    }

    private void onSpeakClicked(View view) {
        startSpeechInput();
    }

    private void showResult(boolean isSlow) {
        speechController.stopListening();
        // With no current item, only the stop happens and nothing is spoken.
        if(questionView.getQuestionItem() != null) {
            TtsHelper.SpeechResult result = TtsHelper.speakWithRate(questionView.getQuestionItem().getQuestion(), AppConfig.getInstance().getLanguage().getCode(), (isSlow) ? 0.4f : Prefs.getSpeechRate());
            TtsHelpDialog.showTtsError(getRootLayout(), activity, result);
        }
    }

    /**
     * On API 23 and later recording needs a runtime grant; without it the rationale message is
     * shown when Android asks for one, the permission is requested with request code 1 and this
     * call returns without listening.
     */
    private void startSpeechInput() {
        // Starte die Erkennung
        // Prüfe Berechtigung vor dem Start
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
                    MessageDialog.showMessage(getRootLayout(),
                            Strings.get(appContext,"micPermTitle"),
                            Strings.get(appContext,"micPermMessage"));

                }
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        1);
                return; // Abbrechen, da keine Berechtigung da ist
            }
        }

        speechController.startListening();
    }

    @Override
    public void onClose() {
        speechController.release();
        super.onClose();
    }

    @Override
    public void onPause() {
        // The recognizer is only stopped, not released, so the microphone can start it again after
        // the screen resumes.
        speechController.stopListening();
        super.onPause();
    }

    @Override
    protected void loadNextQuestion() {
        // Creates the question list lazily; when selectNextItem returns null nothing is added and
        // the view keeps its current item. setTimeSpent(3) stores 3 in the item's score field,
        // which getAttempts reports.
        if (questionItems == null) {
            questionItems = new ArrayList<>();
        }
        TrainingItem trainingItem = selectNextItem();
        if(trainingItem != null) {
            QuizItem encounterItem = createQuizItem(trainingItem);
            encounterItem.setTimeSpent(3);
            questionItems.add(encounterItem);
            questionView.setQuestionItem(encounterItem);
        }
    }

    @Override
    protected void startTest() {
        ((QuizQuestionView) questionView).getSpeakBtn().setVisibility(View.VISIBLE);
        super.startTest();
    }
}
