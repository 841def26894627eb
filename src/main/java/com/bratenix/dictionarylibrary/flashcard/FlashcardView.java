/*
 * Draws a square flashcard with two faces. The front holds the word in languageCode's language,
 * its phonetic reading where available and a tappable example sentence; the back holds the other
 * word. Both faces are stacked in this view, and a flip rotates the whole view 180 degrees on X
 * while setItemAlpha crossfades the faces at the halfway point. Vertical flings flip the card and
 * horizontal flings ask the listener to navigate. The owner then calls setItem, which clears
 * ready, slides the card out, lets renderItem fill the faces and slides it back in; renderItem
 * sets ready again and calls onItemShown.
 */
package com.bratenix.dictionarylibrary.flashcard;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.view.GestureDetectorCompat;

import com.bratenix.dictionarylibrary.training.TrainingItem;

import app.language.Language;

import app.util.Animations;
import app.util.Dimens;
import app.util.Prefs;
import app.util.Theme;

import app.base.BaseScreen;

import app.dictionary.Content;
import app.dictionary.Dictionary;
import app.dictionary.DelimitedPair;
import app.listener.PhoneticsHelper;
import app.listener.TtsHelper;

public class FlashcardView extends RelativeLayout
{
    enum Side
    {
        Front,
        Back
    }

    /**
     * Callbacks to the owning screen: onNavigate gets +1 or -1 from horizontal flings, onItemShown
     * fires after every render (with null when there is no item), onSideChanged fires at the start
     * of each flip, and onDoubleTap fires only when speech is available.
     */
    interface Listener
    {
        void onNavigate(int direction);

        void onItemShown(TrainingItem item);

        void onSideChanged(Side side);

        void onDoubleTap();
    }

    private final Context context;

    private final GestureDetectorCompat gestureDetector;
    private final RelativeLayout frontFace;
    private final RelativeLayout backFace;

    private final TextView frontWord;
    private TextView frontReading;
    private final TextView exampleText;
    private final TextView exampleTranslation;
    private final TextView backWord;

    private final Listener listener;

    private TrainingItem trainingItem;

    /**
     * canFlip is cleared while a flip animation runs, so a second flip cannot start mid-turn;
     * ready is false from setItem until renderItem finishes.
     */
    private boolean canFlip = true;
    private boolean ready = true;
    /**
     * Language code of the front face: each word whose item language code equals it goes on the
     * front.
     */
    private final String languageCode;

    /**
     * Flip length in ms; onFling sets it from the fling speed and setSide sets it to 600.
     */
    private int animDuration = 800;
    /**
     * Index of the example Content sentence on screen; renderItem resets it to 0.
     */
    private int sampleIndex = 0;

    private Side side = Side.Front;

    public FlashcardView(Context context, Listener listener)
    {
        super(context);

        this.setClickable(true);

        this.listener = listener;
        this.context = context;

        this.languageCode = BaseScreen.getAdProvider().getLanguage().getCode();

        int padding = Dimens.dpToPx(context, 5);

        this.gestureDetector = new GestureDetectorCompat(this.context, this.gestureListener);

        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Square card sized to 79% of the shorter screen side; for example, a 1080 x 2340 px
        // screen gives 853 px each way.
        containerLayoutParams.width = containerLayoutParams.height = (int)(Math.min(this.context.getResources().getDisplayMetrics().widthPixels, this.context.getResources().getDisplayMetrics().heightPixels) * 0.79f);
        containerLayoutParams.setMargins(padding, padding * 2, padding, padding * 2);

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Theme.getCardColor());
        gd.setCornerRadius(padding * 2);

        this.frontFace = new RelativeLayout(context);
        this.frontFace.setBackground(gd);
        this.frontFace.setLayoutParams(containerLayoutParams);
        this.frontFace.setElevation(padding);
        this.frontFace.setClickable(false);

        this.backFace = new RelativeLayout(context);
        this.backFace.setBackground(gd);
        this.backFace.setLayoutParams(containerLayoutParams);
        // The back face is turned 180 degrees in advance, so once the whole card has turned 180
        // the two rotations cancel and the back reads upright. It starts invisible until a flip
        // fades it in.
        this.backFace.setRotationX(180);
        this.backFace.setAlpha(0);
        this.backFace.setClickable(false);
        this.backFace.setElevation(padding);

        RelativeLayout.LayoutParams frontWordLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        frontWordLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        frontWordLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        frontWordLayoutParams.setMargins(padding * 4, padding * 4, padding * 4, padding * 4);

        this.frontWord = new TextView(context);
        this.frontWord.setTextColor(Theme.getTextColor());
        this.frontWord.setTextSize(Prefs.getFontSize() + 6);

        // The reading view exists only for languages with phonetics; elsewhere frontReading stays
        // null, which renderItem checks for.
        if (PhoneticsHelper.hasPhonetics(this.languageCode))
        {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(frontWordLayoutParams);

            this.frontWord.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.addView(this.frontWord);

            this.frontReading = new TextView(context);
            this.frontReading.setTextColor(Theme.withAlpha(180, Theme.getTextColor()));
            this.frontReading.setTextSize(Prefs.getFontSize() - 1);
            this.frontReading.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            linearLayout.addView(this.frontReading);

            this.frontFace.addView(linearLayout);
        }
        else
        {
            this.frontWord.setLayoutParams(frontWordLayoutParams);
            this.frontFace.addView(this.frontWord);
        }

        this.exampleText = new TextView(this.context);
        this.exampleText.setTextColor(Theme.withAlpha(240, Theme.getTextColor()));
        this.exampleText.setTextSize(Prefs.getFontSize() - 2);
        this.exampleText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        this.exampleTranslation = new TextView(this.context);
        this.exampleTranslation.setTextColor(Theme.withAlpha(220, Theme.getTextColor()));
        this.exampleTranslation.setTextSize(Prefs.getFontSize() - 4);
        this.exampleTranslation.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.exampleTranslation.setPadding(padding, padding, 0, 0);
        this.exampleTranslation.setTypeface(null, Typeface.ITALIC);

        RelativeLayout.LayoutParams exampleLayoutViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        exampleLayoutViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        exampleLayoutViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        exampleLayoutViewParams.setMargins(padding * 2, 0, padding * 2, padding * 4);

        LinearLayout exampleLayout = new LinearLayout(context);
        exampleLayout.setClickable(true);
        exampleLayout.setOrientation(LinearLayout.VERTICAL);
        exampleLayout.setLayoutParams(exampleLayoutViewParams);
        // Tapping the example moves to the next sample sentence of the item.
        exampleLayout.setOnClickListener(this::onExampleClick);

        exampleLayout.addView(this.exampleText);
        exampleLayout.addView(this.exampleTranslation);

        this.frontFace.addView(exampleLayout);

        RelativeLayout.LayoutParams backWordLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        backWordLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        backWordLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        backWordLayoutParams.setMargins(padding * 4, padding * 4, padding * 4, padding * 4);

        this.backWord = new TextView(context);
        this.backWord.setTextColor(Theme.getTextColor());
        this.backWord.setTextSize(Prefs.getFontSize() + 6);
        this.backWord.setLayoutParams(backWordLayoutParams);

        this.backFace.addView(this.backWord);

        this.addView(this.frontFace);
        this.addView(this.backFace);

        this.setOnTouchListener(this::onCardTouch);
    }

    public boolean isReady()
    {
        return this.ready;
    }

    private void flip(int direction)
    {
        if (!this.canFlip)
        {
            return;
        }

        this.canFlip = false;

        // The side switches before the animation starts, so setItemAlpha fades in the new side's
        // face and the listener learns the new side at once.
        this.side = this.side == Side.Front ? Side.Back : Side.Front;

        AnimatorSet animatorSet = this.createFlipAnimator(direction);

        animatorSet.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animator)
            {

            }

            @Override
            public void onAnimationEnd(Animator animator)
            {
                // canFlip is reset on both end and cancel; otherwise a cancelled flip would block
                // every later flip.
                canFlip = true;
            }

            @Override
            public void onAnimationCancel(Animator animator)
            {
                canFlip = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator)
            {

            }
        });

        animatorSet.start();

        this.listener.onSideChanged(this.side);
    }

    private AnimatorSet createFlipAnimator(int direction)
    {
        // Direction 2 adds 180 degrees and any other value subtracts 180. The target is relative
        // to the current angle, so rotation can build up past 360.
        float rotation = this.getRotationX() + (direction == 2 ? 180 : -180);

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(this, "rotationX", this.getRotationX(), rotation);
        animator1.setDuration(this.animDuration);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(this, "itemAlpha", 0, 1);
        // The face swap runs in a 100 ms window around the midpoint, when the card is edge-on and
        // squashed; at 600 ms it runs from 290 to 390 ms.
        animator2.setStartDelay(this.animDuration / 2 - 10);
        animator2.setDuration(100);

        // The card squashes to 5% height at the midpoint, which hides the moment the faces swap.
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(this, "scaleY", 1, 0.05f, 1);
        animator3.setDuration(this.animDuration);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator1, animator2, animator3);

        return animatorSet;
    }

    @Keep
    public void setItemAlpha(float value)
    {
        if (this.side == Side.Front)
        {
            this.frontFace.setAlpha(value);
            this.backFace.setAlpha(1 - value);
        }
        else
        {
            this.backFace.setAlpha(value);
            this.frontFace.setAlpha(1 - value);
        }
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
    {
        // Vertical flings flip the card, horizontal flings move to another item.
        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY)
        {
            // On the back the card is upside down, so the vertical sign is inverted. A downward
            // swipe turns the front by -180, and the same swipe on the back turns it by +180,
            // which brings the card back to 0.
            double angle = Math.atan2(side == Side.Front ? velocityY : -velocityY, velocityX);

            // Faster vertical flings flip faster. At 2000 px/s the result is 1000 - 400 = 600 ms;
            // 500 px/s gives 900, capped to 700; 4000 px/s gives 200, raised to 350.
            animDuration = 1000 - (int)Math.abs(velocityY) / 5;

            if (animDuration < 350)
            {
                animDuration = 350;
            }
            else if (animDuration > 700)
            {
                animDuration = 700;
            }

            // atan2 uses screen y, which grows downward, so on the front this sector is a mostly
            // downward fling.
            if (angle > Math.PI / 4 && angle < 3 * Math.PI / 4)
            {
                flip(-2);
                return true;
            }
            else if (angle > -3 * Math.PI / 4 && angle < -Math.PI / 4)
            {
                flip(2);
                return true;
            }
            else if (Math.abs(angle) > 3 * Math.PI / 4)
            {
                listener.onNavigate(1);
                return true;
            }
            else if (angle > -Math.PI / 4 && angle < Math.PI / 4)
            {
                listener.onNavigate(-1);
                return true;
            }

            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            // The double tap is consumed only when there is an item and the visible side's
            // language has speech support.
            if (trainingItem != null)
            {
                if (TtsHelper.isSupported(getSideLangCode()))
                {
                    listener.onDoubleTap();
                    return true;
                }
            }

            return false;
        }
    };

    // Marks whole-word occurrences of the pattern in accent colour and bold; matches inside longer words are skipped.
    private SpannableString highlightMatches(String input, String pattern, Language language)
    {
        SpannableString spannableString = new SpannableString(input);
        String inputLowerCase = input.toLowerCase(language.getLocale());
        String patternLowerCase = pattern.toLowerCase(language.getLocale());
        int index = 0;
        int startIndex = 0;

        // After a rejected match, index holds the match position and startIndex is 1, so the next
        // indexOf begins one character later. After an accepted match, startIndex is 0 and the
        // search resumes at the match end.
        while (index < inputLowerCase.length() - 1 && (startIndex = inputLowerCase.indexOf(patternLowerCase, startIndex + index)) != -1)
        {
            spannableString.setSpan(null, index, startIndex, 0);

            index = startIndex + patternLowerCase.length();

            // A letter just before or just after the hit means it is part of a longer word.
            if (startIndex > 0 && Character.isLetter(inputLowerCase.charAt(startIndex - 1)) ||
                index < inputLowerCase.length() && Character.isLetter(inputLowerCase.charAt(index)))
            {
                index = startIndex;
                startIndex = 1;

                continue;
            }

            startIndex = 0;

            spannableString.setSpan(new ForegroundColorSpan(Theme.getAccentColor()),
                    index - patternLowerCase.length(),
                    index,
                    0);

            spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                    index - patternLowerCase.length(),
                    index,
                    0);
        }

        spannableString.setSpan(null, index, input.length(), 0);

        return spannableString;
    }

    private void onExampleClick(View view)
    {
        // renderItem stores the example Content in the tag only when it has sentences, so taps on
        // a card without examples do nothing.
        if (exampleText.getTag() != null && exampleText.getTag() instanceof Content)
        {
            Content content = (Content)exampleText.getTag();

            // renderItem shows sentence 0, so the first tap shows sentence 1; with a single
            // sentence the index wraps straight back to 0.
            this.sampleIndex++;

            if (content.getSentences() != null)
            {
                if (this.sampleIndex >= content.getSentences().length)
                {
                    this.sampleIndex = 0;
                }

                String sample = content.getSentences()[this.sampleIndex];

                DelimitedPair language2Pair = Dictionary.getSentence(context, content.getDictionary().getLanguage1().getCode(), sample);

                if (language2Pair != null)
                {
                    if (trainingItem != null)
                    {
                        // Highlights the front-side word, the same query that renderItem uses.
                        String query = this.languageCode.equals(trainingItem.getLangCode1()) ? trainingItem.getWord1() : trainingItem.getWord2();

                        exampleText.setText(highlightMatches(language2Pair.getValue(), query, content.getDictionary().getLanguage1()));

                        DelimitedPair language3Pair = Dictionary.getSentence(context, content.getDictionary().getLanguage2().getCode(), sample);

                        // If no translation is found, the previous translation text stays.
                        if (language3Pair != null)
                        {
                            exampleTranslation.setText(language3Pair.getValue());
                        }
                    }
                }
            }
        }
    }

    private boolean onCardTouch(View view, MotionEvent motionEvent)
    {
        // The detector sees every event, and returning false lets the view's own touch handling
        // run as well. Because the view is clickable, that handling claims ACTION_DOWN, so the
        // rest of the gesture keeps arriving here.
        this.gestureDetector.onTouchEvent(motionEvent);
        return false;
    }

    private void renderItem()
    {
        this.exampleText.setText("");
        this.exampleText.setTag(null);
        this.exampleTranslation.setText("");
        this.sampleIndex = 0;

        // A card left on its back is snapped to the front without animation, so every new item
        // opens on the front.
        if (this.side == Side.Back)
        {
            this.side = Side.Front;
            this.setRotationX(0);
            this.setItemAlpha(1);
        }

        // With no item, the faces are blanked but ready and onItemShown still fire, so navigation
        // is not left blocked.
        if (this.trainingItem == null)
        {
            this.frontWord.setText("");
            this.backWord.setText("");

            if (this.frontReading != null)
            {
                this.frontReading.setText("");
            }

            this.ready = true;
            listener.onItemShown(trainingItem);

            return;
        }

        String word1 = this.trainingItem.getWord1();
        String word2 = this.trainingItem.getWord2();

        // For German, the article from Dictionary.getDeArticle is prefixed for display only;
        // speech and highlighting still use the bare word from the item. Because of the else-if,
        // only the first German side gets an article.
        if ("de".equals(this.trainingItem.getLangCode1()))
        {
            String article = Dictionary.getDeArticle(context, word1);

            if (article != null)
            {
                word1 = article + word1;
            }
        }
        else if ("de".equals(this.trainingItem.getLangCode2()))
        {
            String article = Dictionary.getDeArticle(context, word2);

            if (article != null)
            {
                word2 = article + word2;
            }
        }

        // The word in languageCode's language goes on the front; if neither code matches, word2
        // goes on the front.
        if (this.languageCode.equals(this.trainingItem.getLangCode1()))
        {
            this.frontWord.setText(word1);
            this.backWord.setText(word2);
        }
        else
        {
            this.frontWord.setText(word2);
            this.backWord.setText(word1);
        }

        if (this.frontReading != null)
        {
            // The reading is computed from the bare front word, without any German article.
            String phonetic = PhoneticsHelper.getPhonetics(this.context, languageCode.equals(trainingItem.getLangCode1()) ? trainingItem.getWord1() : trainingItem.getWord2(), BaseScreen.getAdProvider().getLanguage());

            this.frontReading.setText(phonetic != null ? phonetic : "");
        }

        // Example content is looked up with word2 when languageCode is langCode2 and with word1
        // otherwise, each from its own language to the other.
        Content exampleContent = languageCode.equals(trainingItem.getLangCode2()) ?
                Dictionary.getWordContent(this.context, trainingItem.getWord2(), new Language(trainingItem.getLangCode2()), new Language(trainingItem.getLangCode1())) :
                    Dictionary.getWordContent(this.context, trainingItem.getWord1(), new Language(trainingItem.getLangCode1()), new Language(trainingItem.getLangCode2()));

        if (exampleContent != null && exampleContent.getSentences() != null && exampleContent.getSentences().length > 0)
        {
            this.exampleText.setTag(exampleContent);

            // Shows sentence 0: language1 gives the sentence and language2 gives its translation.
            DelimitedPair language2Pair = Dictionary.getSentence(this.context, exampleContent.getDictionary().getLanguage1().getCode(), exampleContent.getSentences()[0]);

            if (language2Pair != null)
            {
                String query = languageCode.equals(trainingItem.getLangCode1()) ? trainingItem.getWord1() : trainingItem.getWord2();
                this.exampleText.setText(highlightMatches(language2Pair.getValue(), query, exampleContent.getDictionary().getLanguage1()));

                DelimitedPair language3Pair = Dictionary.getSentence(this.context, exampleContent.getDictionary().getLanguage2().getCode(), exampleContent.getSentences()[0]);

                if (language3Pair != null)
                {
                    this.exampleTranslation.setText(language3Pair.getValue());
                }
            }
        }

        // ready is set just before onItemShown, so the screen's navigate accepts input again.
        this.ready = true;
        listener.onItemShown(trainingItem);
    }

    private void animateItemChange(int direction)
    {
        final AnimatorSet outAnimatorSet = Animations.slideOutToSide(this, direction);

        outAnimatorSet.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animator)
            {

            }

            @Override
            public void onAnimationEnd(Animator animator)
            {
                // Rendering happens between slide-out and slide-in, so the text changes while the
                // card is off screen. The cancel path does the same, so ready is still restored.
                renderItem();

                AnimatorSet inAnimatedSet = Animations.slideInFromSide(FlashcardView.this, direction);
                inAnimatedSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animator)
            {
                renderItem();

                AnimatorSet inAnimatedSet = Animations.slideInFromSide(FlashcardView.this, direction);
                inAnimatedSet.start();
            }

            @Override
            public void onAnimationRepeat(Animator animator)
            {

            }
        });

        outAnimatorSet.start();
    }

    public Side getSide()
    {
        return this.side;
    }

    public String getSideLangCode()
    {
        if (this.trainingItem == null)
        {
            return null;
        }

        if (side == Side.Front)
        {
            // The front follows languageCode: its code if it equals langCode1, otherwise
            // langCode2. The back returns the other code.
            return languageCode.equals(trainingItem.getLangCode1()) ? trainingItem.getLangCode1() : trainingItem.getLangCode2();
        }

        return languageCode.equals(trainingItem.getLangCode1()) ? trainingItem.getLangCode2() : trainingItem.getLangCode1();
    }

    public String getSideText()
    {
        if (this.trainingItem == null)
        {
            return null;
        }

        if (side == Side.Front)
        {
            // Uses the same rule as getSideLangCode but returns the word instead of its code.
            return languageCode.equals(trainingItem.getLangCode1()) ? trainingItem.getWord1() : trainingItem.getWord2();
        }

        return languageCode.equals(trainingItem.getLangCode1()) ? trainingItem.getWord2() : trainingItem.getWord1();
    }

    public TrainingItem getTrainingItem()
    {
        return this.trainingItem;
    }

    public void setSide(Side side)
    {
        // Asking for the current side does nothing. Button flips use a fixed 600 ms: turning to
        // Front rotates +180 and turning to Back rotates -180, matching the fling directions.
        if (this.side != side)
        {
            this.animDuration = 600;
            this.flip(side == Side.Front ? 2 : -2);
        }
    }

    public void setItem(TrainingItem trainingItem, int direction)
    {
        // The item is replaced at once, so getTrainingItem returns the new item even during the
        // slide-out, while ready stays false until renderItem runs.
        this.trainingItem = trainingItem;
        this.ready = false;

        this.animateItemChange(direction);
    }
}
