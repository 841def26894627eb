/*
 * Shows two answer columns side by side over the same word list, questions on the left and answers
 * on the right. It grades a match once both columns have a selection. A correct match disables
 * both chips, records the answer on the pair and reports it, while a wrong one unchecks both chips
 * and reports a miss. When no left chip is enabled, the listener is told the round is complete.
 * setItems must run before any selection, since grading reads items by index.
 */
package quiz;

import android.content.Context;
import android.widget.LinearLayout;

import com.bratenix.dictionarylibrary.test.AnswerState;
import com.bratenix.dictionarylibrary.test.TestItem;
import com.bratenix.dictionarylibrary.training.TrainingItem;

import java.util.ArrayList;

import app.util.Dimens;

import app.listener.ResultListener;
import app.listener.WordItem;

import app.base.BaseScreen;

import app.quiz.ui2.CoupleChip;

class QuestionPairView extends LinearLayout {

    private final AnswerColumn leftColumn;
    private final AnswerColumn rightColumn;
    private ArrayList items;
    private ResultListener listener;

    private final AnswerColumn.SelectionListener answerListener
            = new AnswerColumn.SelectionListener() {
        @Override
        public void onSelected(AnswerColumn column, CoupleChip button) {
            // The first pick only records a selection, and grading waits until each column has a
            // checked chip.
            if (leftColumn.getSelected() == null || rightColumn.getSelected() == null) {
                return;
            }

            // The left chip's couple is its pair's answer and the right chip shows an answer, so
            // equal text counts as a match, even when two different pairs share the same answer
            // text.
            if (leftColumn.getSelected().getCouple().equals(rightColumn.getSelected().getText().toString())) {
                onCorrectAnswer(leftColumn.getSelected().getQuestionItemIndex());
            } else {
                onWrongAnswer(leftColumn.getSelected().getQuestionItemIndex());
            }
        }
    };

    public QuestionPairView(Context context) {
        super(context);
        // Putting 25 dp of margin on the inner side of each column leaves a 50 dp gap between
        // them.
        int d = Dimens.dpToPx(context, 25);
        setOrientation(HORIZONTAL);
        setWeightSum(2);

        LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(-1, -1);
        columnParams.weight = 1;
        columnParams.width = 0;
        columnParams.setMargins(0, 0, d, 0);
        leftColumn = new AnswerColumn(context, 1);
        leftColumn.setLayoutParams(columnParams);

        columnParams = new LinearLayout.LayoutParams(-1, -1);
        columnParams.weight = 1;
        columnParams.width = 0;
        columnParams.setMargins(d, 0, 0, 0);
        rightColumn = new AnswerColumn(context, 2);
        rightColumn.setLayoutParams(columnParams);

        leftColumn.setSelectionListener(answerListener);
        rightColumn.setSelectionListener(answerListener);

        addView(leftColumn);
        addView(rightColumn);
    }

    private void checkCompleted() {
        // Matched chips are disabled, so any enabled left chip means pairs remain.
        for (int i = 0; i < leftColumn.getChildCount(); i++) {
            if (leftColumn.getChildAt(i).isEnabled())
                return;
        }
        if (listener != null) listener.onCompleted();
    }

    private void onCorrectAnswer(int item) {
        leftColumn.resetSelected();
        rightColumn.resetSelected();

        WordItem pair = (WordItem) items.get(item);
        pair.setGivenAnswer(pair.getAnswer());
        pair.setAnswerState(AnswerState.Correct);

        if (listener != null) listener.onAnswered(true, pair);
        checkCompleted();
    }

    private void onWrongAnswer(int item) {
        CoupleChip btn;
        btn = leftColumn.getSelected();
        // Unchecking goes through each column's listener, which clears that column's selection so
        // the next pick starts fresh.
        btn.setChecked(false);
        btn = rightColumn.getSelected();
        btn.setChecked(false);
        if (listener != null) listener.onAnswered(false, (TestItem) items.get(item));
    }

    // -------------------------------------------------------

    public ArrayList getItems() {
        return items;
    }

    public void setItems(ArrayList src) {
        items = new ArrayList();
        for (TrainingItem srcItem : (ArrayList<TrainingItem>) src) {
            // The question is always the word in the source language: word1 if its language code
            // matches, otherwise word2.
            if (BaseScreen.getAdProvider().getSourceLanguage().getCode().equals(srcItem.getLangCode1())) {
                items.add(new WordItem(srcItem.getWord1(), srcItem.getWord2(), srcItem.getId(), 0));
            } else {
                items.add(new WordItem(srcItem.getWord2(), srcItem.getWord1(), srcItem.getId(), 0));
            }
        }

        // Both columns get the same list but shuffle it independently, so a pair's index is shared
        // while its rows differ.
        leftColumn.setItems(items);
        rightColumn.setItems(items);
    }

    public void setListener(ResultListener value) {
        listener = value;
    }

}
