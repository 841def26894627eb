/*
 * Small helpers for view animation and touch feedback. The touch methods expect every MotionEvent
 * from an OnTouchListener. Press and move apply the effect, release or cancel restore the neutral
 * value, and any other action leaves the view unchanged. The slide builders return animators or
 * sets without starting them. Only animateTranslationX starts its animation itself. When the view
 * has not been measured yet, slide distances fall back to a 320dp width converted through Dimens.
 */
package app.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public abstract class Animations {

    /**
     * Any other action, such as a second pointer going down, matches neither branch and leaves the
     * alpha as it is.
     */
    public static void applyTouchAlpha(View view, MotionEvent event, float alpha) {
        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE) {
            view.setAlpha(alpha);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            view.setAlpha(1F);
        }
    }

    public static AnimationSet slideAndFade(float fromX, float toX, float fromAlpha, float toAlpha,
                                            long duration, long startOffset) {
        // Both Y values are 0, so the movement is horizontal only, and the X values are absolute
        // pixel offsets from the view's position.
        TranslateAnimation translateAnimation = new TranslateAnimation(fromX, toX, 0, 0);
        translateAnimation.setDuration(duration);

        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(duration);

        // Passing true makes both children share the set's interpolator. The start offset is set
        // on the set, so the slide and the fade both begin after startOffset milliseconds.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setStartOffset(startOffset);

        return animationSet;
    }

    public static AnimatorSet slideInFromSide(View view, int direction) {
        // A measured width of 0 means layout has not run yet. In that case 320dp converted to
        // pixels stands in for the width.
        int viewWidth = view.getMeasuredWidth();
        if (viewWidth == 0) {
            viewWidth = Dimens.dpToPx(view.getContext(), 320);
        }

        int animationDuration = 350;

        // Starts twice the width away on the side given by the sign of direction and ends at 0.
        // For example, width 400 with direction 1 starts at 800 px to the right and direction -1
        // starts at -800. Any int scales the distance, not only 1 or -1.
        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(
                view,
                "translationX",
                direction * (viewWidth * 2), 0
        );
        moveAnimator.setDuration(animationDuration);

        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        fadeInAnimator.setDuration(animationDuration);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(moveAnimator, fadeInAnimator);

        return animatorSet;
    }

    public static AnimatorSet slideOutToSide(View view, int direction) {
        int viewWidth = view.getMeasuredWidth();
        if (viewWidth == 0) {
            viewWidth = Dimens.dpToPx(view.getContext(), 320);
        }

        int animationDuration = 350;

        // The target is negated relative to slideInFromSide. With width 400 and direction 1, the
        // view leaves toward -800 while an incoming view with the same direction arrives from
        // +800, so both move the same way.
        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(
                view,
                "translationX",
                0, -direction * (viewWidth * 2)
        );
        moveAnimator.setDuration(animationDuration);

        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        fadeOutAnimator.setDuration(animationDuration);

        // AnimatorSet kullanarak animasyonları birleştir
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(moveAnimator, fadeOutAnimator);

        return animatorSet;
    }

    /**
     * Uses the same action handling as applyTouchAlpha, and restores both scales to 1 on release
     * or cancel.
     */
    public static void scaleOnTouch(View view, MotionEvent event, float scaleX, float scaleY) {
        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE) {
            view.setScaleX(scaleX); view.setScaleY(scaleY);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            view.setScaleX(1F); view.setScaleY(1F);
        }
    }

    public static void tiltOnTouch(View card, MotionEvent event) {
        final float height = card.getMeasuredHeight();
        final float width = card.getMeasuredWidth();
        // Skips views that are not measured, because the tilt math below divides by the width and
        // the height.
        if (height == 0 || Double.isNaN(height) || width == 0 || Double.isNaN(width)) {
            return;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE) {
            float offset_x = event.getX();
            float offset_y = event.getY();
            float center_x = width / 2;
            float center_y = height / 2;
            // Y rotation grows with the touch's horizontal distance from the centre. On a 200 px
            // wide card, x = 200 gives (200 - 100) * 7.5 / 200 = 3.75 degrees. Inside the view the
            // value never passes 3.75, so the ±4 clamp only acts when a move drags outside the
            // card.
            float tiltY = ((offset_x - center_x) * 7.5f) / width;
            // Uses centre minus y, so a touch on the upper half gives a positive X rotation and a
            // touch on the lower half a negative one.
            float tiltX = (((center_y - offset_y) * 7.5f) / height);

            if (Math.abs(tiltX) > 4) {
                if (tiltX < 0) {
                    tiltX = -4;}
                else {
                    tiltX = 4;}
            }

            if (Math.abs(tiltY) > 4) {
                if (tiltY < 0) {
                    tiltY = -4;}
                else {
                    tiltY = 4;}
            }

            card.setRotationX(tiltX);
            card.setRotationY(tiltY);
            // The card is also shrunk to 95% while pressed, and both rotations and scales are
            // reset on release.
            card.setScaleX(0.95f); card.setScaleY(0.95f);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            card.setRotationX(0); card.setRotationY(0);
            card.setScaleX(1f); card.setScaleY(1f);
        }
    }

    /**
     * Starts immediately. Duration and delay are in milliseconds.
     */
    public static void animateTranslationX(View view, float fromX, float toX, int duration, int delay) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", fromX, toX);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.start();
    }
}
