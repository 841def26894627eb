/*
 * Lays out two chips per word item, one showing the question and one the answer, at random
 * positions in a weighted grid, and turns chip selections into answers. Each check change rescans
 * the children. Once two are checked, both are unchecked and compared. A match disables the pair,
 * updates the item and reports a correct answer; a mismatch reports a wrong one. When no enabled
 * chip remains, onCompleted fires, and setItems must run before any chip interaction because items
 * starts out null.
 */
package app.quiz.ui2;

import android.content.Context;
import android.content.res.Configuration;

import com.bratenix.dictionarylibrary.test.AnswerState;
import com.bratenix.dictionarylibrary.test.TestItem;
import com.bratenix.dictionarylibrary.training.TrainingItem;

import java.util.ArrayList;
import java.util.Random;

import app.base.BaseScreen;
import app.base.WeightedGrid;
import app.dictionary.Dictionary;
import app.listener.ResultListener;
import app.listener.WordItem;
import app.util.Dimens;

class CardGridLayout extends WeightedGrid {

    private final Context context2;
    private final CoupleChip.CheckedChangeListener checkListener;
    private ArrayList items;
    private ResultListener listener;

    public CardGridLayout(Context context2) {
        super(context2);
        this.checkListener = this::onItemChecked;
        this.context2 = context2;
        // Either orientation gives 32 cells, enough for 16 pairs.
        if (context2.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRowCount(4);
            setItemsPerRow(8);
        } else {
            setRowCount(8);
            setItemsPerRow(4);
        }
    }

    private void checkCompletion() {
        // Any enabled chip means pairs remain, so completion fires only after every chip has been
        // disabled by a match.
        for (int i = 0; i < getChildCount2(); i++) {
            if (getChildAt(i).isEnabled()) {
                return;
            }
        }
        if (listener != null) {
            listener.onCompleted();
        }
    }

    private ArrayList getCheckedItems() {
        ArrayList checked = new ArrayList<>();
        for (int i = 0; i < getChildCount2(); i++) {
            if (((CoupleChip) getChildAt(i)).isChecked()) {
                checked.add(((CoupleChip) getChildAt(i)));
            }
            // Stops at two, so the first two checked chips in child order are the ones compared.
            if (checked.size() == 2) {
                break;
            }
        }
        return checked;
    }

    private void onItemChecked(CoupleChip chip, boolean checked) {
        ArrayList checkedItems = getCheckedItems();
        if (checkedItems.size() == 2) {
            compareSelected((CoupleChip) checkedItems.get(0), (CoupleChip) checkedItems.get(1));
        }
    }

    private void populateCards() {
        removeAllViews2();
        if (items.size() == 0) {
            return;
        }
        int gap = Dimens.dpToPx(context2, 1.0f);
        for (int i = 0; i < items.size(); i++) {
            WordItem item = (WordItem) items.get(i);
            CoupleChip wordCard = new CoupleChip(context2);
            wordCard.setText(item.getQuestion());
            wordCard.setCouple(item.getAnswer());
            wordCard.setQuestionItemIndex(i);
            CoupleChip translationCard = new CoupleChip(context2);
            translationCard.setText(item.getAnswer());
            translationCard.setCouple(item.getQuestion());
            translationCard.setQuestionItemIndex(i);
            wordCard.setOnCheckedChangedListener(checkListener);
            translationCard.setOnCheckedChangedListener(checkListener);
            Random rng = Dictionary.RANDOM;
            // nextInt(count + 1) draws a position from 0 to the current child count inclusive, so
            // a new card can land before, between or after those already added.
            reflow(wordCard, rng.nextInt(getChildCount2() + 1), gap);
            reflow(translationCard, rng.nextInt(getChildCount2() + 1), gap);
        }
    }

    private void compareSelected(CoupleChip first, CoupleChip second) {
        // Both chips must be unchecked first: each setChecked(false) re-enters onItemChecked,
        // which then finds one and then zero checked chips, so no second comparison starts.
        first.setChecked(false);
        second.setChecked(false);
        // A pair matches when the first chip's text equals the second chip's couple; for example,
        // cards "dog" and "Hund" built from the same item carry each other's text as couple.
        if (first.getText().equals(second.getCouple())) {
            first.setEnabled(false);
            second.setEnabled(false);
            WordItem item = (WordItem) items.get(first.getQuestionItemIndex());
            item.setGivenAnswer(item.getAnswer());
            item.setAnswerState(AnswerState.Correct);
            if (listener != null) {
                listener.onAnswered(true, item);
            }
            checkCompletion();
        } else if (listener != null) {
            // A wrong pair is charged only to the first chip's item.
            listener.onAnswered(false, (TestItem) items.get(first.getQuestionItemIndex()));
        }
    }

    public ArrayList getItems() {
        return items;
    }

    public void setListener(ResultListener l) {
        listener = l;
    }

    public void setItems(ArrayList trainingItems) {
        items = new ArrayList();
        for (TrainingItem item : (ArrayList<TrainingItem>) trainingItems) {
            // When the item's first language code equals the code from the ad provider's language,
            // word1 becomes the question; otherwise the pair is flipped so word2 is asked.
            if (BaseScreen.getAdProvider().getLanguage().getCode().equals(item.getLangCode1())) {
                items.add(new WordItem(item.getWord1(), item.getWord2(), item.getId(), 0));
            } else {
                items.add(new WordItem(item.getWord2(), item.getWord1(), item.getId(), 0));
            }
        }
        populateCards();
    }
}
