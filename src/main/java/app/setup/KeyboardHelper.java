/*
 * Draws a star glyph above a number and uses that view inside a popup badge that animates a change
 * in Device totals. showBadge opens the popup only when the previous and current totals differ and
 * there is no premium access. The popup reads the previous total, snapshots it through Device,
 * shows the old number, and animates a coloured bubble holding the signed difference. When the
 * animation ends or is cancelled, it shows the current total and dismisses itself one second
 * later.
 */
package app.setup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.icon.IconView;
import app.icon.Symbol;

import app.dialog.BasePopup;

import app.util.Theme;
import app.util.Dimens;
import app.util.Prefs;
import app.util.Device;

public class KeyboardHelper extends LinearLayout {
    /**
     * Package-visible so the nested popup can enlarge these two views directly after construction.
     */
    private final TextView starIcon, countLabel;
    /**
     * Mirrors the last value passed to setStarsCount; the label stays empty until that is called.
     */
    private int starsCount;

    public KeyboardHelper(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

        var lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;

        starIcon = new TextView(context);
        starIcon.setTextColor(Theme.starColor);
        starIcon.setTypeface(IconView.loadTypeface(context));
        // The size is given in pixels converted from 17dp, so it scales with screen density.
        starIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.dpToPx(context, 17));
        starIcon.setLayoutParams(lp);
        // Dropping font padding keeps the glyph close to the number below it.
        starIcon.setIncludeFontPadding(false);
        starIcon.setText(app.icon.Symbol.Star.text);

        var lpt = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpt.gravity = Gravity.CENTER_HORIZONTAL;

        countLabel = new TextView(context);
        countLabel.setTextColor(Theme.starColor);
        countLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.dpToPx(context, 15));
        countLabel.setLayoutParams(lpt);

        addView(starIcon);
        addView(countLabel);
    }

    public int getStarsCount() {
        return starsCount;
    }

    /**
     * Any int is shown as plain decimal text, so a negative value keeps its minus sign.
     */
    public void setStarsCount(int count) {
        this.starsCount = count;
        countLabel.setText(String.valueOf(count));
    }

    public static void showBadge(View source) {
        // The null checks come before getContext() in the && chain, so a null source returns early
        // instead of failing.
        if (!Prefs.hasPremiumAccess() && source != null && source.getContext() != null && source.isEnabled() && Device.getPreviousTotal() != Device.getTotalCoins()) {
            new StarChangeBadge(source.getContext()).show2(source);
        }
    }

    /**
     * Popup built around one KeyboardHelper showing the old count, with the difference bubble
     * stacked over it in a RelativeLayout.
     */
    private static class StarChangeBadge extends BasePopup {
        /**
         * The current total minus the previous total read at construction; its sign picks the
         * bubble colour, text prefix and animation.
         */
        private final int difference;
        private final KeyboardHelper starsView;
        private final TextView badgeText;

        public StarChangeBadge(Context context) {
            super(context);

            setBackColor(Theme.BACKGROUND);

            getContainer().setClickable(false);

            setRetainable(false);

            int margin = Dimens.dpToPx(context, 10);

            // The previous total is read before Device.snapshotPrevious() runs, so the difference
            // and the starting number use the value from before the snapshot.
            int ls = Device.getPreviousTotal();
            Device.snapshotPrevious();

            // Example: previous 40 and total 55 give 15, shown as "+15" on the positive colour
            // with the drop animation; previous 55 and total 50 give -5, shown with the negative
            // colour and the show animation.
            difference = Device.getTotalCoins() - ls;

            var rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The top margin is three units, so with 10dp units the bubble sits 30dp below the top
            // edge.
            rlp.setMargins(0, margin * 3, 0, 0);

            var rl = new RelativeLayout(context);
            rl.setLayoutParams(rlp);
            // Minimum size of ten units (100dp) leaves room for the bubble to move around the star
            // view.
            rl.setMinimumHeight(margin * 10);
            rl.setMinimumWidth(margin * 10);

            var cg = new GradientDrawable();
            cg.setShape(GradientDrawable.OVAL);
            cg.setColor(Theme.cardColor());

            var lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp2.addRule(RelativeLayout.CENTER_IN_PARENT);

            starsView = new KeyboardHelper(context);
            starsView.setLayoutParams(lp2);
            // Starts at the old total; the listener in show2 replaces it with the current total
            // once the animation ends.
            starsView.setStarsCount(ls);
            starsView.setBackground(cg);
            starsView.setPadding(margin, margin, margin, margin);
            starsView.setMinimumWidth(margin * 8);
            starsView.setMinimumHeight(margin * 8);
            // setTextSize(float) takes sp, unlike the pixel sizes set in the constructor, so these
            // override the defaults with larger text.
            starsView.countLabel.setTextSize(23);
            starsView.starIcon.setTextSize(21);
            // The bubble gets twice this elevation, so it is drawn above the star view inside the
            // same RelativeLayout.
            starsView.setElevation(margin);

            rl.addView(starsView);

            var gradient = new GradientDrawable();
            gradient.setShape(GradientDrawable.OVAL);
            // A zero difference is not below zero, so it gets the positive colour.
            gradient.setColor(difference < 0 ? Theme.negativeColor : Theme.positiveColor);

            var rlp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp2.addRule(RelativeLayout.CENTER_IN_PARENT);

            badgeText = new TextView(context);
            badgeText.setTextSize(23);
            badgeText.setTextColor(Theme.textColor);
            badgeText.setBackground(gradient);
            badgeText.setLayoutParams(rlp2);
            // Only positive values get an explicit "+", because String.valueOf already adds "-" to
            // negatives; zero shows "0".
            badgeText.setText(difference > 0 ? "+" + difference : String.valueOf(difference));
            badgeText.setPadding(margin, margin, margin, margin);
            // Starts invisible; each animation fades it in.
            badgeText.setAlpha(0f);
            badgeText.setElevation(margin * 2);

            rl.addView(badgeText);

            getContainer().addView(rl);
        }

        @Override
        public void show2(View source) {
            // The popup is shown first so the bubble is on screen when the animations begin.
            super.show2(source);

            // A positive difference uses the drop animation; zero or negative uses the show
            // animation.
            var set = difference > 0 ? buildDropAnimation() : buildShowAnimation();

            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // End and cancel run the same steps, so the final total is shown and the popup
                    // still closes after 1000 ms even if the animation is interrupted.
                    starsView.setStarsCount(Device.getTotalCoins());

                    new Handler(Looper.getMainLooper()).postDelayed(StarChangeBadge.this::dismiss, 1000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    starsView.setStarsCount(Device.getTotalCoins());

                    new Handler(Looper.getMainLooper()).postDelayed(StarChangeBadge.this::dismiss, 1000);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            set.start();
        }

        /**
         * After the set's 300 ms delay, the bubble fades and scales in during 0-200 ms, moves down
         * 50dp during 300-800 ms, and fades out during 600-800 ms.
         */
        private AnimatorSet buildShowAnimation() {
            ObjectAnimator oa0 = ObjectAnimator.ofFloat(badgeText, View.ALPHA.getName(), 0f, 1f);
            oa0.setDuration(200);

            ObjectAnimator oa1 = ObjectAnimator.ofFloat(badgeText, View.SCALE_X.getName(), 0f, 1f);
            oa1.setDuration(200);

            ObjectAnimator oa2 = ObjectAnimator.ofFloat(badgeText, View.SCALE_Y.getName(), 0f, 1f);
            oa2.setDuration(200);

            ObjectAnimator oa3 = ObjectAnimator.ofFloat(badgeText, View.TRANSLATION_Y.getName(), 0f, Dimens.dpToPx(context, 50));
            oa3.setStartDelay(300);
            oa3.setDuration(500);

            ObjectAnimator oa4 = ObjectAnimator.ofFloat(badgeText, View.ALPHA.getName(), 1f, 0f);
            oa4.setStartDelay(600);
            oa4.setDuration(200);

            var set = new AnimatorSet();
            set.playTogether(oa0, oa1, oa2, oa3, oa4);
            set.setStartDelay(300);

            return set;
        }

        /**
         * After the set's 300 ms delay, the bubble falls from 50dp above to its place during 0-500
         * ms while fading in during 0-200 ms, then shrinks and fades out during 600-800 ms.
         */
        private AnimatorSet buildDropAnimation() {
            ObjectAnimator oa0 = ObjectAnimator.ofFloat(badgeText, View.TRANSLATION_Y.getName(), -Dimens.dpToPx(context, 50), 0f);
            oa0.setDuration(500);

            ObjectAnimator oa1 = ObjectAnimator.ofFloat(badgeText, View.ALPHA.getName(), 0f, 1f);
            oa1.setDuration(200);

            ObjectAnimator oa2 = ObjectAnimator.ofFloat(badgeText, View.SCALE_X.getName(), 1f, 0f);
            oa2.setStartDelay(600);
            oa2.setDuration(200);

            ObjectAnimator oa3 = ObjectAnimator.ofFloat(badgeText, View.SCALE_Y.getName(), 1f, 0f);
            oa3.setStartDelay(600);
            oa3.setDuration(200);

            ObjectAnimator oa4 = ObjectAnimator.ofFloat(badgeText, View.ALPHA.getName(), 1f, 0f);
            oa4.setStartDelay(600);
            oa4.setDuration(200);

            var set = new AnimatorSet();
            set.playTogether(oa0, oa1, oa2, oa3, oa4);
            set.setStartDelay(300);

            return set;
        }
    }
}
