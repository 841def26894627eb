/*
 * Builds a vertical column of checkable chips, one per word pair, inserted in random order, and
 * tracks the one checked chip. Side 1 shows each pair's question and keeps its answer as the
 * couple, and any other side does the reverse. setItems rebuilds the chips. The shared listener
 * updates the selection and then tells the selection listener, so a parent can compare two
 * columns.
 */
package quiz;

import android.content.Context;
import android.widget.LinearLayout;

import app.dictionary.Dictionary;
import app.listener.WordItem;

import java.util.ArrayList;

import app.util.Dimens;
import app.util.Prefs;

import app.quiz.ui2.CoupleChip;

class AnswerColumn extends LinearLayout {

    private final Context context;
    private final int side;
    private ArrayList items;
    private SelectionListener selectionListener;
    private CoupleChip selected;

    /**
     * Checking a chip makes it the selection before the listener is told, so the listener can read
     * it through getSelected. Unchecking clears the selection only if that chip is still the
     * selection.
     */
    private final CoupleChip.CheckedChangeListener checkedListener =
            new CoupleChip.CheckedChangeListener() {
                @Override
                public void onCheckedChanged(CoupleChip sender, boolean checked) {
                    if (checked) {
                        select(sender);
                        if (selectionListener != null) {
                            selectionListener.onSelected(AnswerColumn.this, selected);
                        }
                    } else {
                        if (selected == sender) selected = null;
                    }
                }
            };

    public AnswerColumn(Context context, int side) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
        this.side = side;
    }

    private void populate() {
        removeAllViews();
        if (items == null || items.size() == 0) return;

        // Each chip gets weight 1 and height 0, so with a weight sum equal to the item count the
        // rows share the height equally: 4 items give each row a quarter.
        setWeightSum(items.size());

        int d = Dimens.dpToPx(context, 1);

        CoupleChip aBtn;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        params.weight = 1;
        params.height = 0;
        params.setMargins(d, d, d, d);

        WordItem p;
        for (int i = 0; i < items.size(); i++) {
            p = (WordItem) items.get(i);
            aBtn = new CoupleChip(context);
            aBtn.setFontSize(Prefs.getFontSize());
            aBtn.setLayoutParams(params);
            // This is the index into items, not the shuffled view position, so the parent can find
            // the pair again.
            aBtn.setQuestionItemIndex(i);
            if (side == 1) {
                aBtn.setText(p.getQuestion());
                aBtn.setCouple(p.getAnswer());
            } else {
                aBtn.setText(p.getAnswer());
                aBtn.setCouple(p.getQuestion());
            }
            aBtn.setOnCheckedChangedListener(checkedListener);

            // insert at a random position so the column is shuffled
            addView(aBtn, Dictionary.RANDOM.nextInt(getChildCount() + 1));
        }
    }

    private void select(CoupleChip item) {
        final CoupleChip prev = selected;
        selected = item;
        // Disabled chips are matched ones and are left alone. Unchecking an enabled previous chip
        // re-enters the listener with checked false, but selected no longer equals it, so the
        // selection survives.
        if (prev != null && prev.isEnabled()) prev.setChecked(false);
    }

    // ----------------------------------------------------------------------------------------

    public CoupleChip getSelected() {
        return selected;
    }

    /**
     * Moving a matched chip to index 0 stacks matched chips at the top. The selection field itself
     * is not cleared here.
     */
    public void resetSelected() {
        final CoupleChip item = selected;
        removeView(item);
        item.setChecked(false);
        item.setEnabled(false);
        addView(item, 0);
    }

    public void setItems(ArrayList values) {
        items = values;
        populate();
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public interface SelectionListener {
        public void onSelected(AnswerColumn sender, CoupleChip button);
    }

}
