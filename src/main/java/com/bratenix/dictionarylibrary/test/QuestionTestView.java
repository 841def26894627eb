/*
 * Runs a quiz in which each question comes from the trainer and is shown in a single QuestionView2
 * that sits at the top of the base screen's content area. The view's callbacks are forwarded to
 * the base class's answer, feedback and answer-bar hooks, and every question served is appended to
 * questionItems.
 */
package com.bratenix.dictionarylibrary.test;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.base.BaseScreen;

import com.bratenix.dictionarylibrary.training.WordListManager;

import app.util.Prefs;

public class QuestionTestView extends AbstractTestScreen {

    @Override
    protected void loadNextQuestion() {
        if(questionItems == null)
            questionItems = new ArrayList<>();
        // The question is chosen from the target language code, the selected word list's id, the
        // memorized-test flag and the user's level.
        QuizQuestion q = trainer.getQuizQuestion(BaseScreen.getAdProvider().getTargetLanguage().getCode(),
                WordListManager.getInstance().getSelectedList().getListId(),
                WordListManager.getInstance().isMemorizedTest(), Prefs.getUserLevel());
        // The time is reset before the question is recorded, so each appended item starts its
        // timing at zero.
        q.setTimeSpent(0);
        questionItems.add(q);
        questionView.setQuestionItem(q);
    }

    public QuestionTestView(Activity activity) {
        // Test type 0 is the default result type; subclasses pass their own value.
        this(activity, 0);
    }

    /** The same test, saved under another result type. */
    protected QuestionTestView(Activity activity, int testType) {
        super(activity, testType);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        questionView = new QuestionView2(appContext);
        questionView.setLayoutParams(lp);
        questionView.setOnQPActionListener(new QuestionView.QuestionListener() {
            @Override
            public void onQuestionSet(TestItem testItem) {
                onQuestionAnswered(testItem);
            }

            @Override
            public void onAnswerSubmitted(TestItem testItem) {
                onAnswerFeedback(testItem);
            }

            @Override
            public void onAnswerResult(TestItem testItem, boolean success) {

            }

            @Override
            public void onQuestionRequest(TestItem testItem) {
                showAnswerBar();
            }
        });
        contentLayout2.addView(questionView, 0);

        // startTest is called last so that questionView already exists when the test begins.
        startTest();
    }


}
