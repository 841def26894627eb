/*
 * Runs a test (result type 4) whose questions are spoken aloud by text-to-speech. The constructor
 * places a QuestionView2 above the answer bar and wires its callbacks to the base class. Setting a
 * question updates the counter and speaks it after a short delay, submitting shows feedback, and a
 * result callback speaks it again, slowly when freeze is set. The run starts only if speech is
 * supported for the native language; otherwise a message points the user to the settings.
 */
package com.bratenix.dictionarylibrary.test;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.dialog.MessageDialog;
import app.listener.TtsHelper;
import app.util.Prefs;

import com.bratenix.dictionarylibrary.controls.TtsHelpDialog;
import com.bratenix.dictionarylibrary.training.WordListManager;

public class ChoiceTestScreen extends AbstractTestScreen {

    /**
     * Speaks the current question using the native language code. freeze asks for a slow 0.4 rate
     * instead of the user's speech rate, and any speech result is handed to the help dialog to
     * react to.
     */
    private void showAnswerCard(boolean freeze) {
        if (questionView.getQuestionItem() != null) {
            TtsHelper.SpeechResult speechResult = TtsHelper.speakWithRate(questionView.getQuestionItem().getQuestion(),
                    getAdProvider().getLanguage().getCode(), (freeze ? 0.4f : Prefs.getSpeechRate()));

            // Let the help dialog react to the speech result
            TtsHelpDialog.showTtsError(getRootLayout(), activity, speechResult);
        }
    }

    @Override
    protected void loadNextQuestion() {

        // startTest already creates the list; this covers a call made before it.
        if (questionItems == null)
            questionItems = new ArrayList();

        // Get a random question
        QuizQuestion quizQuestion = trainer.getQuizQuestion(getAdProvider().getTargetLanguage().getCode(),
                WordListManager.getInstance().getSelectedList().getListId(), WordListManager.getInstance().isMemorizedTest(),
                Prefs.getUserLevel());

        // Each question is credited a fixed time of 2, which the base class sums into the coin
        // reward; ten questions add 20.
        quizQuestion.setTimeSpent(2);
        questionItems.add(quizQuestion);

        //Set question
        questionView.setQuestionItem(quizQuestion);
    }

    public ChoiceTestScreen(Activity _activity) {

        super(_activity, 4);

        LinearLayout.LayoutParams qLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        qLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        // Created after the base constructor has run, whose Verify callback depends on this view.
        questionView = new QuestionView2(appContext, true);
        questionView.setLayoutParams(qLayoutParams);
        questionView.setOnQPActionListener(new QuestionView.QuestionListener() {

            private void showAnswerCardNoFeedback() {
                ChoiceTestScreen.this.showAnswerCard(false);
            }

            @Override
            public void onQuestionSet(TestItem item) {
                onQuestionAnswered(item);

                // Speech waits 750 ms on the main thread after the question is set.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(this::showAnswerCardNoFeedback, 750);
            }

            @Override
            public void onAnswerSubmitted(TestItem item) {
                onAnswerFeedback(item);
            }

            @Override
            public void onAnswerResult(TestItem item, boolean freeze) {
                showAnswerCard(freeze);
            }

            @Override
            public void onQuestionRequest(TestItem item) {
                showAnswerBar();
            }
        });

        // Index 0 puts the question above the answer bar and the spacer.
        contentLayout2.addView(questionView, 0);

        // Speech must be supported for the native language
        if (TtsHelper.isSupported(getAdProvider().getLanguage().getCode())) {
            // Start test
            startTest();
        } else
            MessageDialog.showMessage(getRootLayout(), "This feature is not supported for " + getAdProvider().getLanguage().getName(),
                    "You can change your native language from the app settings.");
    }
}
