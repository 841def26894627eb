/*
 * The writing exercise screen. It builds a WritingQuestionView with a listen button, places it
 * first in contentLayout2, and routes its callbacks to the base test handlers and to
 * text-to-speech of the answer. Questions come from random trainer items, turned into
 * WritingQuestions by a factory keyed to the native language code. The test starts only when
 * text-to-speech supports that language; otherwise a message dialog explains why.
 */
package com.bratenix.dictionarylibrary.writing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import com.bratenix.dictionarylibrary.controls.TtsHelpDialog;
import com.bratenix.dictionarylibrary.test.AbstractTestScreen;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.TestItem;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.training.WordListManager;

import java.util.ArrayList;

import app.dialog.MessageDialog;

import app.util.Prefs;

import app.listener.TtsHelper;

import app.base.BaseScreen;

/// <summary>
/// Main screen for the Writing exercise.
/// The user types the answer word letter by letter.
/// Extends AbstractTestScreen, the shared base of the test screens.
/// </summary>
public class WritingScreen extends AbstractTestScreen {

    private final WritingQuestion.WritingQuestionFactory questionFactory;

    public WritingScreen(Activity context) {
        super(context, 5);

        // Wire up the question view with a listener
        LinearLayout.LayoutParams qvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        questionView = new WritingQuestionView(appContext, true);
        questionView.setLayoutParams(qvParams);
        questionView.setOnQPActionListener(new QuestionView.QuestionListener() {

            @Override
            public void onQuestionSet(TestItem item) {
                // The answered question goes to the base class first. Speaking is then scheduled
                // on the main thread.
                onQuestionAnswered(item);

                // Speak the answer after a short delay
                new Handler(Looper.getMainLooper()).postDelayed(() -> refreshHint(), 750L);
            }

            @Override
            public void onAnswerSubmitted(TestItem item) {
                onAnswerFeedback(item);
            }

            @Override
            public void onAnswerResult(TestItem item, boolean isWordHiden) {
                // A true flag picks the slow 0.4 rate. False uses the saved speech rate.
                updateQuestionHint(isWordHiden);
            }

            private void refreshHint() {
                updateQuestionHint(false);
            }

            @Override
            public void onQuestionRequest(TestItem item) {
                showAnswerBar();
            }
        });
        // Index 0 puts the question view above anything already in contentLayout2.
        contentLayout2.addView(questionView, 0);

        questionFactory = new WritingQuestion.WritingQuestionFactory(
                BaseScreen.getAdProvider().getNativeLanguage().getCode());
        if (TtsHelper.isSupported(BaseScreen.getAdProvider().getNativeLanguage().getCode())) {
            // The test starts only for languages text-to-speech supports, because every answer is
            // spoken aloud.
            startTest();
        } else {
            MessageDialog.showMessage(
                    getRootLayout(), "This feature is not supported for "
                            + BaseScreen.getAdProvider().getNativeLanguage().getName(), "You can change your native language from the app settings.");
        }
    }

    @Override
    protected void loadNextQuestion() {
        if (questionItems == null) {
            // The list is created lazily so createQuestion can loop over it without a null check.
            questionItems = new ArrayList<TestItem>();
        }
        TrainingItem nextItem = createQuestion();
        if (nextItem != null) {
            TestItem question = questionFactory.createFromTraining(nextItem);
            // In WritingQuestion, setTimeSpent stores into score, so getAttempts returns 2 for a
            // new question.
            question.setTimeSpent(2);
            questionItems.add(question);
            // Nothing is shown when the trainer returns no item.
            questionView.setQuestionItem(question);
        }
    }

    /// <summary>
    /// Picks a random training item, retrying up to 3 times to avoid repeats within the current session.
    /// </summary>
    private TrainingItem createQuestion() {
        TrainingItem item = null;
        // Up to three draws are made. A draw stops early only when its item's id is not already in
        // questionItems.
        for (int i = 0; i < 3; i++) {
            item = trainer.getRandomItemFiltered(
                    WordListManager.getInstance().getSelectedList().getListId(),
                    WordListManager.getInstance().isMemorizedTest(),
                    Prefs.getUserLevel());
            if (item != null) {
                boolean contains = false;
                for (TestItem t2 : (ArrayList<TestItem>) questionItems) {
                    // WritingQuestion.getScore returns the word id, so this compares word ids. Ids
                    // 4 and 4 mean a repeat.
                    if (t2.getScore() == item.getId()) contains = true;
                }
                if (!contains) break;
            }
        }
        // When all three draws repeat, the last one is still returned. When the last draw is null,
        // null is returned.
        return item;
    }

    /// <summary>
    /// Speaks the answer; the flag selects a slow speech rate.
    /// </summary>
    private void updateQuestionHint(boolean isCorrect) {
        // Nothing is spoken before a question has been set.
        if (questionView.getQuestionItem() != null) {
            TtsHelper.SpeechResult result =
                    TtsHelper.speakWithRate(
                            questionView.getQuestionItem().getAnswer(),
                            BaseScreen.getAdProvider().getNativeLanguage().getCode(),
                            isCorrect ? 0.4f : Prefs.getSpeechRate());
            // The speech result goes to the error-dialog helper after every attempt.
            TtsHelpDialog.showTtsError(getRootLayout(), activity, result);
        }
    }
}
