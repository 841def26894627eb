/*
 * Shows one quiz pairing as a card, with the word above a candidate translation, and turns a yes
 * or no submission into a right or wrong result for its CardListener. showItem stores the new item
 * and its WordItem record, then slides the parent view out. Only when that exit animation ends are
 * the texts replaced and the parent slid back in, after which onItemChanged fires. The answered
 * flag, set when the texts are updated, allows one submitAnswer per shown item.
 */
package quiz.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.listener.WordItem;

import com.bratenix.dictionarylibrary.test.AnswerState;

import app.util.Animations;
import app.util.Dimens;
import app.util.Theme;

class WordCard extends LinearLayout {
  public interface CardListener {
    public void onItemChanged(QuizItem item);

    public void onAnswered(boolean answer, WordItem quizResult);
  }

  private final int padding;
  private final GradientDrawable background;
  private final TextView topText;
  private final TextView bottomText;
  private QuizItem item;
  private WordItem result;
  private CardListener listener;
  /**
   * True only while a non-null item is on screen and not yet answered.
   */
  private boolean answered = false;

  public WordCard(Context context) {
    super(context);

    padding = Dimens.dpToPx(context, 5);
    this.background = new GradientDrawable();
    background.setCornerRadius(padding);
    background.setColor(Theme.cardColor());

    this.setOrientation(LinearLayout.VERTICAL);
    this.setBackground(background);
    this.setMinimumWidth(Dimens.dpToPx(context, 120));

    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.setMargins(padding * 2, padding, padding * 2, padding);
    lp.gravity = Gravity.CENTER_HORIZONTAL;

    topText = new TextView(context);
    topText.setTextSize(26);
    topText.setLayoutParams(lp);
    topText.setTextColor(Theme.foregroundColor());

    bottomText = new TextView(context);
    bottomText.setTextSize(26);
    bottomText.setLayoutParams(lp);
    bottomText.setTextColor(Theme.foregroundColor());

    this.addView(topText);
    this.addView(bottomText);
    this.setElevation(padding);
  }

  private AnimationSet createExitAnimation() {
    // Exit and enter use mirrored offsets of 96 * padding and the same duration of 500, so the
    // card leaves toward one side and comes back from the other.
    AnimationSet ans1 = Animations.slideAndFade(0, 96 * padding, 1, 0, 500, 0);

    return ans1;
  }

  private AnimationSet createEnterAnimation() {
    AnimationSet ans1 = Animations.slideAndFade(-96 * padding, 0, 0, 1, 500, 0);

    return ans1;
  }

  /**
   * The animation runs on the parent view, so the card must have a parent before showItem is
   * called.
   */
  private void startAnimation() {
    AnimationSet ans = createExitAnimation();
    ans.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {}

      @Override
      public void onAnimationRepeat(Animation animation) {}

      @Override
      public void onAnimationEnd(Animation animation) {
        // The texts swap between the two halves, so the old pairing stays visible while it slides
        // out.
        updateTexts();

        AnimationSet enter = createEnterAnimation();
        View parent = (View) getParent();
        parent.setAnimation(enter);
        enter.start();
      }
    });

    View parent = (View) getParent();
    parent.setAnimation(ans);
    ans.start();
  }

  private void updateTexts() {
    // Clears the green or red colour that submitAnswer set.
    background.setColor(Theme.cardColor());

    answered = (item != null);

    topText.setText((item != null) ? item.getWord() : "");
    bottomText.setText((item != null) ? item.getTranslation() : "");

    if (listener != null) {
      listener.onItemChanged(item);
    }
  }

  public void submitAnswer(boolean value) {
    // Drops a repeated submit for the same item, and any submit before the next item is on screen.
    if (!answered) {
      return;
    }

    answered = false;

    // item can be null here when showItem(null, ...) ran after the last text update and the exit
    // animation has not ended yet; the listener then gets true with no record.
    if (item == null) {
      if (listener != null) {
        listener.onAnswered(true, null);
      }
      return;
    }

    // The answer is right when the user's yes or no matches whether the shown translation is the
    // real one, so cancel on a wrong pairing counts as a success.
    boolean success = (value == item.isCorrect());

    // Change background.
    background.setColor(success ? Theme.positiveColor : Theme.negativeColor);
    result.setGivenAnswer((success) ? "true" : "false");
    result.setAnswerState((success) ? AnswerState.Correct
        : AnswerState.Wrong);

    if (listener != null) {
      listener.onAnswered(success, result);
    }
  }

  public void setListener(CardListener listener) {
    this.listener = listener;
  }

  /**
   * Shows the given item with a slide animation.
   */
  public void showItem(QuizItem item, WordItem answer) {
    // The new item is stored at once but shown only when the exit animation ends; answered keeps
    // its old value until then.
    this.item = item;
    this.result = answer;

    startAnimation();
  }
}
