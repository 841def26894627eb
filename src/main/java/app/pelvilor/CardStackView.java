/*
 * Drops one word card at a time from the top of the view toward the pile of landed cards, and
 * reports each outcome through CardStackListener. pushCard starts a card's fall. submitAnswer
 * either sends a correctly answered card away or hurries a wrong one down. A card whose fall ends
 * is moved into the vertical stack and reported as missed. After each card leaves or lands, the
 * next word is requested from the listener, which leads back to pushCard, until the landed cards
 * reach the view's height and onFull fires. topCard is shared by all these paths and is either
 * null or the newest card pushed.
 */
package app.pelvilor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.test.AnswerState;

import app.listener.TtsHelper;
import app.listener.WordItem;
import app.util.Animations;
import app.util.Dimens;
import app.util.Theme;

/**
 * Vertical stack of falling {@link WordCard}s, docked above the answer row.
 * Keeps one card actively falling/animating at a time; once a card lands,
 * auto-continues (after a pause) to request the next word.
 */
class CardStackView extends RelativeLayout {

    /**
     * Holds landed cards with the newest at index 0, aligned to the bottom so the pile grows
     * upward from the answer row.
     */
    private final LinearLayout stack;
    private final Context context;
    private final String language;

    /**
     * The card currently falling or leaving; it is a direct child of this view only until it lands
     * or its exit animation ends.
     */
    private WordCard topCard;

    private CardStackListener listener;
    /**
     * Fall speed in pixels per second, used to turn the fall distance into a duration.
     */
    private float speed;

    /**
     * Set once landed cards reach the top; it blocks pushCard and further next-word requests until
     * reset.
     */
    private boolean full = false;
    /**
     * Within this class it only decides whether a new card's question is spoken aloud.
     */
    private boolean autoAdvance = true;

    public CardStackView(Context context, String language) {
        super(context);
        this.context = context;
        this.language = language;

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        stack = new LinearLayout(context);
        stack.setOrientation(LinearLayout.VERTICAL);
        stack.setBackgroundColor(Theme.getStackBackground());
        stack.setLayoutParams(layoutParams);
        addView(stack);
    }

    public boolean isFull() {
        return full;
    }

    /**
     * Drops the falling card and every landed card, then asks for the first word of a new round at
     * once, with no pause.
     */
    public void reset() {
        full = false;
        if(topCard != null) {
            // A card that already landed has moved into stack and goes with removeAllViews below
            // instead.
            if(topCard.getParent() == this) {
                if(topCard.getAnimation() != null)
                    topCard.clearAnimation();
                removeView(topCard);
                topCard = null;
            }
        }
        if(stack.getChildCount() != 0)
            stack.removeAllViews();
        if(listener != null)
            listener.onRequestNext();
    }

    public void setAutoAdvance(boolean value) {
        autoAdvance = value;
    }

    public void setListener(CardStackListener listener) {
        this.listener = listener;
    }

    public void pushCard(WordItem pair, boolean showBsn) {
        if(full)
            return;
        topCard = new WordCard(context, pair);
        // Speech needs both the setting and text-to-speech support for the language.
        if(autoAdvance && TtsHelper.isSupported(language))
            TtsHelper.speak(pair.getQuestion(), language);
        if(showBsn)
            topCard.showBomb();
        addView(topCard);

        Animation animation = createEntryAnimation();
        animation.setAnimationListener(new Animation.AnimationListener() {
            private void requestNext() {
                CardStackView.this.listener.onRequestNext();
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The identity check makes end callbacks from an entry animation that was
                // cancelled or replaced, such as after a correct answer or a reset, do nothing.
                if(topCard != null && topCard.getAnimation() == animation) {
                    topCard.clearAnimation();
                    removeView(topCard);
                    if(topCard.getItem().getStatus() == AnswerState.Empty) {
                        // Time's up: an unanswered card counts as wrong.
                        topCard.submitAnswer("");
                    }
                    // Reveals the translation before the card joins the pile.
                    topCard.moveToStack();
                    stack.addView(topCard, 0);
                    if(listener != null) listener.onMissed(topCard.getItem());
                    // The stack is not re-measured synchronously on addView, so the landing card's
                    // own height is added; e.g. a 900 px view with an 860 px stack and a 60 px
                    // card becomes full.
                    if(!full && stack.getMeasuredHeight() + topCard.getMeasuredHeight() >= CardStackView.this.getMeasuredHeight()) {
                        full = true;
                        if(listener != null)
                            listener.onFull();
                    }
                    // Waits 500 ms before asking for the next word; nothing is requested once the
                    // stack is full.
                    if(listener != null && !full)
                        new Handler(Looper.getMainLooper()).postDelayed(() -> requestNext(), 500);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        topCard.setAnimation(animation);
        animation.start();
    }

    /**
     * Ignores answers when no card is falling, including once it has landed and moved into the
     * stack.
     */
    public void submitAnswer(String choice) {
        if(topCard == null || topCard.getParent() != this)
            return;
        topCard.submitAnswer(choice);
        // The state was just set by WordCard.submitAnswer from the choice text.
        if(topCard.getItem().getStatus() == AnswerState.Correct) {
            if(topCard.getAnimation() != null) {
                topCard.getAnimation().cancel();
                topCard.clearAnimation();
            }
            // A correct answer on a bomb card also removes the most recently landed card.
            if(topCard.isBombShown())
                dismissTop();
            // Replaces the entry animation with an exit animation; the card is removed from this
            // view only when that ends.
            Animation animation = Animations.slideAndFade(0, Dimens.dpToPx(context, 480), 1, 0, 350, 1000);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(topCard.getAnimation() != animation)
                        return;
                    topCard.clearAnimation();
                    removeView(topCard);
                    // Unlike a landing, a correct card asks for the next word with no extra pause.
                    if(listener != null && !full)
                        listener.onRequestNext();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            topCard.setAnimation(animation);
            animation.start();
            // Reported at once, before the exit animation finishes.
            if(listener != null) listener.onCorrect(topCard.getItem());
        } else {
            if(topCard.getAnimation() != null) {
                // A wrong answer sets the fall's duration to 500 ms so the card lands sooner; the
                // landing path in pushCard's listener then stacks it and reports the miss.
                topCard.getAnimation().setDuration(500);
            } else {
                // With no animation attached, the card is stacked here directly, following the
                // same steps as the landing path.
                removeView(topCard);
                topCard.moveToStack();
                stack.addView(topCard, 0);
                if(listener != null) listener.onMissed(topCard.getItem());
                if(!full && stack.getMeasuredHeight() + topCard.getMeasuredHeight() >= CardStackView.this.getMeasuredHeight()) {
                    full = true;
                    if(listener != null)
                        listener.onFull();
                }
                if(listener != null && !full)
                    new Handler(Looper.getMainLooper()).postDelayed(() -> notifyFinished(), 500);
            }
        }
    }

    public void setSpeed(float value) {
        speed = value;
    }

    /**
     * Makes the most recently landed card on the stack disappear (scale down + fade);
     * used when a bomb card is answered correctly.
     */
    private void dismissTop() {
        if(stack.getChildCount() < 1)
            return;
        // Index 0 is the newest landed card, because landings insert at the front.
        View view = stack.getChildAt(0);
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        alphaAnimation.setDuration(1000);
        ObjectAnimator scaleAnimationX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.25f);
        scaleAnimationX.setDuration(1000);
        ObjectAnimator scaleAnimationY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.25f);
        scaleAnimationY.setDuration(1000);
        AnimatorSet ans = new AnimatorSet();
        ans.playTogether(scaleAnimationX, scaleAnimationY, alphaAnimation);
        ans.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(GONE);
                // Removal waits for the animation end so the fade stays visible.
                stack.removeView(view);
            }
        });
        ans.start();
    }

    private Animation createEntryAnimation() {
        // Falls back to the screen height minus 160 dp when this view has not been measured yet.
        int height = getMeasuredHeight();
        int containerHeight = stack.getMeasuredHeight();
        if(height == 0)
            height = context.getResources().getDisplayMetrics().heightPixels - Dimens.dpToPx(context, 160);
        // The target is the top of the pile: height 1000, stack 200 and card 80 give 720; a stack
        // at least as tall as the view is not subtracted.
        float bottom = height - (containerHeight < height ? containerHeight : 0)  - WordCard.cardHeight;
        // Keeps the distance positive so the computed duration cannot go negative.
        if(bottom < 0)
            bottom = 1;
        Animation animation = new TranslateAnimation(
                0, 0,
                -1, bottom);
        // Duration scales with distance, e.g. 720 px at 180 px/s lasts 4000 ms, and a 700 ms start
        // offset holds the card before it moves.
        animation.setDuration((long) ((bottom / speed) * 1000));
        animation.setStartOffset(700);
        return animation;
    }

    /**
     * Same request as requestNext in pushCard, used by the direct-stacking path in submitAnswer.
     */
    private void notifyFinished() {
        listener.onRequestNext();
    }

    /**
     * Callbacks to the board; onRequestNext is expected to lead to the next pushCard call.
     */
    interface CardStackListener {

        void onFull();
        void onMissed(WordItem pair);
        void onCorrect(WordItem pair);
        void onRequestNext();
    }
}
