/*
 * Runs a writing test in which each question comes from the training store. loadNextQuestion asks
 * findNewWord for a random item that is not yet in questionItems and turns it into a TestItem with
 * itemFactory. It then stores that item and shows it in a WritingQuestionView. An anonymous
 * listener forwards the view's events to the handlers inherited from AbstractTestScreen. The
 * constructor builds the view and the factory, then calls startTest last.
 */
package com.bratenix.dictionarylibrary.writing;

import android.app.Activity;
import android.widget.LinearLayout;

import com.bratenix.dictionarylibrary.test.AbstractTestScreen;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.TestItem;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.training.WordListManager;

import java.util.ArrayList;

import app.base.BaseScreen;
import app.util.Prefs;

public class WritingTestView extends AbstractTestScreen {

    /**
     * Built once from the from-language code of the ad provider. That provider must already be
     * set, as AppsActivity ensures before it creates this screen.
     */
    private final WritingQuestion.WritingQuestionFactory itemFactory;

    /**
     * Draws up to three random items that match the selected list, the memorized-test flag and the
     * user level. It returns the first item whose id matches no stored question's score. Otherwise
     * it returns the last draw, which may be a repeat or null.
     */
    private TrainingItem findNewWord() {
        TrainingItem item = null;

        // Try 3 times to find a random item then check to see if
        // it is a valid item that is not presented yet
        for (int i = 0; i < 3; i++) {
            item = trainer.getRandomItemFiltered(
                    WordListManager.getInstance().getSelectedList().getListId(),
                    WordListManager.getInstance().isMemorizedTest(),
                    Prefs.getUserLevel());

            // if we found an item, check if it is already presented in questionItems
            if (item != null) {
                boolean addItem = false;
                // The cast is unchecked, so questionItems must hold only TestItem objects.
                for (TestItem questionItem : (ArrayList<TestItem>) questionItems) {
                    if (questionItem.getScore() == item.getId()) {
                        addItem = true;
                        break;
                    }
                }

                // check if it is a new item
                if (!addItem) {
                    return item;
                }
            }
        }

        // Reached after three collisions or empty draws. For example, draws of A (already asked),
        // B (already asked) and A return A again.
        return item;
    }

    /**
     * Loads the next question from the training system
     */
    @Override
    protected void loadNextQuestion() {
        // Created on first use so the duplicate check and add below never see null.
        if (questionItems == null) {
            questionItems = new ArrayList<>();
        }

        TrainingItem trainingItem = findNewWord();
        // When no item was found, nothing is added and the view keeps its current question.
        if (trainingItem != null) {
            TestItem testItem = itemFactory.createFromTraining(trainingItem);
            testItem.setTimeSpent(1);
            questionItems.add(testItem);
            questionView.setQuestionItem(testItem);
        }
    }

    public WritingTestView(Activity activity) {
        super(activity, 2);

        questionView = new WritingQuestionView(appContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        questionView.setLayoutParams(lp);
        ((WritingQuestionView) questionView).setIsQuestionVisible(true);
        // Maps view events onto the screen. A set question goes to onQuestionAnswered, a submitted
        // answer to onAnswerFeedback, and a question request shows the answer bar. Per-answer
        // results are ignored.
        questionView.setOnQPActionListener(new QuestionView.QuestionListener() {
            @Override
            public void onQuestionSet(TestItem qi) {
                onQuestionAnswered(qi);
            }

            @Override
            public void onAnswerSubmitted(TestItem qi) {
                onAnswerFeedback(qi);
            }

            @Override
            public void onAnswerResult(TestItem qi, boolean isCorrect) {
                // ignore
            }

            @Override
            public void onQuestionRequest(TestItem qi) {
                showAnswerBar();
            }
        });
        // Index 0 puts the question view above any children already in contentLayout2.
        contentLayout2.addView(questionView, 0);

        // startTest follows this line, so questionView and itemFactory, which loadNextQuestion
        // uses, are both set before the test starts.
        itemFactory = new WritingQuestion.WritingQuestionFactory(
                BaseScreen.getAdProvider().getFromLanguage().getCode());

        startTest();
    }
}
