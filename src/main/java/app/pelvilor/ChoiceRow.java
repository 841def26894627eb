/*
 * Shows three answer chips in a horizontal row and forwards the text of the first one checked to
 * ChoiceListener. setChoices fills the chips and animates the row in. Checking a chip disables all
 * three, so only one answer is sent per round. hideChoices slides the row out and leaves it
 * invisible until the next setChoices call.
 */
package app.pelvilor;

import android.content.Context;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.quiz.ui2.CoupleChip;
import app.util.Animations;
import app.util.Dimens;
import app.util.Prefs;

/**
 * The three answer chips, docked at the bottom of the board. Once a choice is
 * checked, all chips stay disabled until the next set of choices is shown.
 */
class ChoiceRow extends RelativeLayout {

    /**
     * Shared by all three chips; it acts only when a chip becomes checked, so unchecking in
     * showChoices never produces a choice.
     */
    private final CoupleChip.CheckedChangeListener choiceListener = new CoupleChip.CheckedChangeListener() {
        @Override
        public void onCheckedChanged(CoupleChip coupleButton, boolean newState) {
            if(newState) {
                // Disabling every chip first keeps a second tap from sending another answer for
                // the same card.
                for(int i = 0; i < 3; i++)
                    row.getChildAt(i).setEnabled(false);
                String choice = coupleButton.getText().toString();
                if(listener != null)
                    listener.onChoice(choice);
            }
        }
    };

    private final LinearLayout row;
    private ChoiceListener listener;
    /**
     * 2 dp in pixels, used for margins and as the unit of the slide distance: 240 times it gives
     * 480 dp.
     */
    private final int marginPx;

    public ChoiceRow(Context context) {
        super(context);
        this.marginPx = Dimens.dpToPx(context, 2);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(marginPx, 0, marginPx, 0);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setWeightSum(3);
        row.setAlpha(1);
        row.setLayoutParams(layoutParams);

        // Zero width with weight 1 out of a weight sum of 3 gives each chip an equal third of the
        // row.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        buttonParams.weight = 1;
        buttonParams.width = 0;
        buttonParams.setMargins(marginPx, marginPx, marginPx, marginPx);
        for(int i = 0; i < 3; i++) {
            CoupleChip coupleButton = new CoupleChip(context);
            coupleButton.setFontSize(Prefs.getFontSize() - 1);
            coupleButton.setLayoutParams(buttonParams);
            row.addView(coupleButton);
            coupleButton.setOnCheckedChangedListener(choiceListener);
        }
        // Hidden until the first setChoices call.
        row.setVisibility(INVISIBLE);
        addView(row);
    }

    /**
     * Re-enables and unchecks the chips that the previous choice left disabled, before the row
     * animates in.
     */
    private void showChoices() {
        for(int i = 0; i<3; i++) {
            row.getChildAt(i).setEnabled(true);
            ((CoupleChip)row.getChildAt(i)).setChecked(false);
        }
        row.clearAnimation();
        Animation animation = Animations.slideAndFade(-marginPx * 240, 0, 0, +1, 350, 0);
        row.setAnimation(animation);
        row.setVisibility(VISIBLE);
        animation.start();
    }

    public void hideChoices() {
        row.clearAnimation();
        // Uses the same exit call and timings as a correct card in CardStackView; the row ends
        // invisible rather than gone, so it keeps its space in the layout.
        Animation animation = Animations.slideAndFade(0, marginPx * 240, 1, 0, 350, 1000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                row.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        row.setAnimation(animation);
        animation.start();
    }

    public void setChoices(String[] choices) {
        // An array that is null or not exactly three long is ignored, leaving the previous texts
        // and chip state.
        if(choices == null || choices.length != 3)
            return;
        for(int i = 0; i<3; i++)
            ((CoupleChip)row.getChildAt(i)).setText(choices[i]);
        showChoices();
    }

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    public interface ChoiceListener {
        void onChoice(String choice);
    }
}
