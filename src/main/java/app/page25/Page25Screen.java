/*
 * Page 25, "find the word": a test on the shared test framework (result type 11, "findWord"). Each
 * question shows a word's translation from the selected word list, and the user finds the word
 * among the choices (QuestionView2), as in the multiple-choice test.
 */
package app.page25;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.bratenix.dictionarylibrary.test.AbstractTestScreen;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.QuestionView2;
import com.bratenix.dictionarylibrary.test.QuizQuestion;
import com.bratenix.dictionarylibrary.test.TestItem;
import com.bratenix.dictionarylibrary.training.WordListManager;

import java.util.ArrayList;

import app.base.BaseScreen;
import app.util.Prefs;

public class Page25Screen extends AbstractTestScreen {

    public Page25Screen(Activity activity) {
        super(activity, 11);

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

        startTest();
    }

    @Override
    protected void loadNextQuestion() {
        if (questionItems == null)
            questionItems = new ArrayList<>();

        // The answer is the word in the language being learned; the question is its translation.
        QuizQuestion q = trainer.getQuizQuestion(BaseScreen.getAdProvider().getTargetLanguage().getCode(),
                WordListManager.getInstance().getSelectedList().getListId(),
                WordListManager.getInstance().isMemorizedTest(), Prefs.getUserLevel());
        q.setTimeSpent(0);
        questionItems.add(q);
        questionView.setQuestionItem(q);
    }
}
