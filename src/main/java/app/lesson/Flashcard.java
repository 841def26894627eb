/*
 * Runs a flashcard stage that walks through the data files one entry at a time. Each parsed word
 * is shown on an animated card with its meaning, optional phonetics and example sentences that can
 * be cycled. Both onStart and the Next button call showNext, which skips entries that fail to load
 * or parse and ends the stage after the last file. Handing an item to the card slides the card
 * out, fills its texts when the slide-out ends or is cancelled, and slides it back in. That
 * refresh looks up the word's training record for the heart button and schedules the word to be
 * played half a second later.
 */
package app.lesson;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.VolumeButtonsView;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;

import app.icon.SymbolButton;

import app.icon.Symbol;

import app.listener.PhoneticsHelper;

import app.base.BaseScreen;

import app.dictionary.DelimitedPair;
import app.dictionary.Dictionary;

import app.util.Theme;
import app.util.Dimens;
import app.util.Prefs;
import app.util.Animations;

public class Flashcard extends BaseStage {

    private final CardView card;
    /**
     * Its tag holds the TrainingItem that updateFavorite found for the card, or null when the word
     * has no training record.
     */
    private final SymbolButton favoriteButton;

    public Flashcard(Activity oActivity, String[] pDataFiles) {
        super(oActivity, pDataFiles);

        stageType = 0;
        stageName = "Flashcard";

        RelativeLayout.LayoutParams cardLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardLP.setMargins(padding, padding, padding, padding * 2);
        cardLP.addRule(RelativeLayout.CENTER_IN_PARENT);

        card = new CardView();
        card.setLayoutParams(cardLP);

        // The card is centred in the question area, and the favorite, listen and next buttons go
        // in that order into the answer area below it.
        questionContainer.addView(card);

        // Favorite
        LinearLayout.LayoutParams oFavLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        oFavLP.gravity = Gravity.CENTER_VERTICAL;
        oFavLP.setMargins(padding, padding, padding * 2, padding);

        favoriteButton = new SymbolButton(context);
        favoriteButton.setSymbol(Symbol.HeartEmpty);
        favoriteButton.setSize(Dimens.dpToPx(context, 65.0F));
        favoriteButton.setLayoutParams(oFavLP);
        favoriteButton.setFontColor(Theme.getForeColor());
        favoriteButton.setBackColor(Theme.getBackColor());
        favoriteButton.setElevation(smallMargin);

        favoriteButton.setOnClickListener(this::onFavoriteClicked);

        answerContainer.addView(favoriteButton);

        // Listen
        LinearLayout.LayoutParams listenLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listenLP.gravity = Gravity.CENTER_VERTICAL;

        VolumeButtonsView listenButton = new VolumeButtonsView(context);
        listenButton.setLayoutParams(listenLP);
        // The view's slow flag is passed through, so each request hands the current card's first
        // text to openWord at the chosen speed.
        listenButton.setOnListenRequested((slow) -> speakCurrent(slow));

        answerContainer.addView(listenButton);

        // Next Button
        LinearLayout.LayoutParams nextLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nextLP.gravity = Gravity.CENTER_VERTICAL;
        nextLP.setMargins(padding, padding, padding * 2, padding);

        SymbolButton nextButton = new SymbolButton(context);
        nextButton.setSymbol(Symbol.ArrowRight);
        nextButton.setSize(Dimens.dpToPx(context, 65.0F));
        nextButton.setLayoutParams(nextLP);
        nextButton.setFontColor(Theme.getForeColor());
        nextButton.setBackColor(Theme.getBackColor());
        nextButton.setElevation(smallMargin);

        nextButton.setOnClickListener(this::onNextClicked);

        answerContainer.addView(nextButton);

    }

    /**
     * Toggles the memorized flag of the current word's training record and mirrors it in the heart
     * symbol. The record comes from the button's tag when updateFavorite stored one; otherwise it
     * is looked up again by the word's local language and text. Nothing happens when no item is
     * shown yet or when no record exists.
     */
    private void onFavoriteClicked(View v) {

        if (card.item != null) {

            TrainingItem ti = null;

            if (favoriteButton.getTag() == null || !(favoriteButton.getTag() instanceof TrainingItem)) {

                ti = TrainingDbHelper.getInstance(context).findItemByWord(card.item.getLocalLanguage(), card.item.getLocalText());

            } else {

                ti = (TrainingItem) favoriteButton.getTag();
            }

            if (ti != null) {

                ti.setMemorized(!ti.isMemorized());
                favoriteButton.setSymbol(ti.isMemorized() ? Symbol.Heart : Symbol.HeartEmpty);

                // The change is written to the training database at once; when ti came from the
                // tag, the tag object itself holds the new value for the next click.
                TrainingDbHelper.getInstance(context).updateItem(ti);
            }

        }

    }

    private void speakCurrent(boolean slow) {

        if (card.item != null)
            openWord(card.item.getFirstText(), slow);

    }

    private void onNextClicked(View v) {

        showNext();
    }

    private void playWord(Sentence item) {

        openWord(item.getFirstText(), false);
    }

    /**
     * Advances questionIndex before reading it and loads that data file's line; a missing line or
     * one that wordFilter cannot parse makes the method call itself to skip ahead. With three
     * files where the second fails and the first is on screen, the index moves to 1 and recurses
     * to 2, and the card shows the third entry as 3 of 3; the next call reaches 3, which is not
     * below the length, so the stage finishes.
     */
    private void showNext() {

        ++questionIndex;

        if (questionIndex >= dataFiles.length) {

            finishStage();

        } else {

            String sentenceStr = Dictionary.getTrainingItemLine(context, dataFiles[questionIndex]);

            if (sentenceStr == null) {

                showNext();

            } else {

                Sentence sentence = wordFilter.parse(sentenceStr, fromLanguage);

                if (sentence == null) {

                    showNext();

                } else {

                    card.setItem(sentence);
                    // Progress is one-based and counts every data file, skipped ones included.
                    notifyProgress(questionIndex + 1, dataFiles.length);

                }

            }

        }

    }

    /**
     * Called from refreshCard each time the card is filled. For a non-null item it posts playWord
     * to the main thread 500 ms later and fetches the training record; a null item leaves the
     * heart empty and clears the tag.
     */
    private void updateFavorite(Sentence item) {

        TrainingItem ti = null;

        if (item != null) {

            (new Handler(Looper.getMainLooper())).postDelayed(() -> playWord(item), 500);

            ti = TrainingDbHelper.getInstance(context).findItemByWord(item.getLocalLanguage(), item.getLocalText());

        }

        favoriteButton.setSymbol(ti != null && ti.isMemorized() ? Symbol.Heart : Symbol.HeartEmpty);
        // Storing ti, even when null, replaces the previous card's record once the refresh has
        // run.
        favoriteButton.setTag(ti);

    }

    /**
     * Starts the stage through the same path as the Next button, so unreadable files are skipped
     * and an exhausted list finishes the stage.
     */
    @Override
    public void onStart() {

        showNext();

    }

    /**
     * Holds the current item and its example position; setItem only stores the item, and
     * refreshCard fills the texts later.
     */
    private class CardView extends LinearLayout {

        private Sentence item;
        /**
         * Position in item.getTags() of the example on screen; -1 means none, and showExample
         * increments it before use, so the next call shows index 0.
         */
        private int exampleIndex;

        private final TextView wordText;
        private final TextView meaningText;
        /**
         * This field is created only when the source language has phonetics, so every use checks
         * it for null.
         */
        private TextView extraText;

        private final TextView sentenceText;
        private final TextView translationText;

        public CardView() {
            super(Flashcard.this.context);
            exampleIndex = -1;
            item = null;

            // Word
            int baseMargin = padding * 3;

            LinearLayout.LayoutParams wordLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            wordLP.gravity = Gravity.CENTER_HORIZONTAL;
            wordLP.setMargins(0, baseMargin, 0, 0);

            wordText = new TextView(context);
            wordText.setTextColor(Theme.getAccentColor());
            // Text sizes are offsets from the preferred font size: word +6, meaning +4, phonetics
            // -1, sentence -2, translation -3.
            wordText.setTextSize(Prefs.getFontSize() + 6);
            wordText.setLayoutParams(wordLP);

            LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            textLP.gravity = Gravity.CENTER_HORIZONTAL;
            textLP.setMargins(baseMargin, padding, baseMargin, padding);

            // Sentence
            sentenceText = new TextView(context);
            sentenceText.setTextColor(Theme.getForeColor());
            sentenceText.setTextSize(Prefs.getFontSize() - 2);
            sentenceText.setLayoutParams(textLP);

            translationText = new TextView(context);
            translationText.setTextColor(Theme.withAlpha(220, Theme.getForeColor()));
            translationText.setTextSize(Prefs.getFontSize() - 3);
            translationText.setLayoutParams(textLP);

            RelativeLayout.LayoutParams sentenceLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sentenceLP.addRule(RelativeLayout.CENTER_VERTICAL);

            LinearLayout sentenceContainer = new LinearLayout(context);
            sentenceContainer.setOrientation(LinearLayout.VERTICAL);
            sentenceContainer.setLayoutParams(sentenceLP);

            sentenceContainer.setClickable(true);

            sentenceContainer.addView(sentenceText);
            sentenceContainer.addView(translationText);

            // The whole example block is the click target, so tapping either line moves to the
            // next example.
            sentenceContainer.setOnClickListener(this::onExampleClicked);

            LinearLayout.LayoutParams wrapperLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // Weight 1 gives the example area the card's leftover height between the word and the
            // meaning.
            wrapperLP.weight = 1;

            RelativeLayout sentenceWrapper = new RelativeLayout(context);
            sentenceWrapper.setLayoutParams(wrapperLP);
            sentenceWrapper.addView(sentenceContainer);

            // Meaning
            LinearLayout.LayoutParams meaningLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            meaningLP.gravity = Gravity.CENTER_HORIZONTAL;
            meaningLP.setMargins(0, 0, 0, baseMargin);

            meaningText = new TextView(context);
            meaningText.setTextColor(Theme.withAlpha(225, Theme.getAccentColor()));
            meaningText.setTextSize(Prefs.getFontSize() + 4);
            meaningText.setLayoutParams(meaningLP);

            // Card Container
            GradientDrawable cardBg = new GradientDrawable();
            cardBg.setCornerRadius(padding);
            cardBg.setColor(Theme.getBackColor());

            this.setOrientation(LinearLayout.VERTICAL);
            this.setBackground(cardBg);
            this.setMinimumWidth(Dimens.dpToPx(context, 300.0F));
            this.setMinimumHeight(Dimens.dpToPx(context, 240.0F));
            this.setElevation(padding);
            this.setClipToPadding(false);

            this.addView(wordText);

            // The phonetics row is added between the word and the examples only when
            // PhoneticsHelper reports phonetics for the source language.
            if (PhoneticsHelper.hasPhonetics(fromLanguage)) {

                LinearLayout.LayoutParams oExtraLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                oExtraLP.gravity = Gravity.CENTER_HORIZONTAL;

                extraText = new TextView(context);
                extraText.setTextColor(Theme.withAlpha(180, Theme.getForeColor()));
                extraText.setTextSize(Prefs.getFontSize() - 1);
                extraText.setLayoutParams(oExtraLP);

                this.addView(extraText);
            }

            this.addView(sentenceWrapper);
            this.addView(meaningText);
        }

        /**
         * Advances to the next example and shows it in both languages by looking up the same tag
         * in the source and target sentence data. With two tags, taps show 0 and then 1; the third
         * tap raises the index to 2, which resets to -1 and recurses to show 0 again. No item or
         * no tags clears both lines, and a sentence missing in either language shows as empty
         * text.
         */
        private void showExample() {

            // This local shadows the sentenceText field, which is why the views are reached
            // through this.
            String sentenceText = "";
            String translationStr = "";

            if (item != null && item.getTags() != null && item.getTags().length != 0) {

                ++exampleIndex;

                if (exampleIndex >= item.getTags().length) {

                    // wrap around to the first example
                    exampleIndex = -1;
                    showExample();

                } else {

                    DelimitedPair sentence = Dictionary.getSentence(context, fromLanguage, item.getTags()[exampleIndex]);
                    DelimitedPair translation = Dictionary.getSentence(context, toLanguage, item.getTags()[exampleIndex]);

                    sentenceText = sentence != null ? sentence.getValue() : "";
                    translationStr = translation != null ? translation.getValue() : "";

                    this.sentenceText.setText(sentenceText);
                    this.translationText.setText(translationStr);

                }

            } else {

                this.sentenceText.setText(sentenceText);
                this.translationText.setText(translationStr);

            }

        }

        private void onExampleClicked(View oV) {

            showExample();
        }

        /**
         * The card is refilled and slid back in whether the slide-out ends or is cancelled, so an
         * interrupted animation still shows the new item.
         */
        private void startPulse() {

            AnimatorSet shrinkAnim = Animations.slideOutToSide(this, 1);

            shrinkAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    refreshCard();

                    AnimatorSet expandAnim = Animations.slideInFromSide(CardView.this, 1);
                    expandAnim.start();

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                    refreshCard();

                    AnimatorSet expandAnim = Animations.slideInFromSide(CardView.this, 1);
                    expandAnim.start();

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            shrinkAnim.start();
        }

        /**
         * Fills the word, meaning and phonetics from item, or clears them when item is null. It
         * then refreshes the heart and calls showExample; because setItem reset exampleIndex, that
         * call lands on the first example.
         */
        private void refreshCard() {

            String meaningStr;
            String sentenceStr;
            String extraStr;

            if (item == null) {

                sentenceStr = "";
                meaningStr = "";

                wordText.setText(sentenceStr);
                meaningText.setText(meaningStr);

                if (extraText != null)
                    extraText.setText("");

            } else {

                // German words get a prefix from the dictionary
                if ("de".equals(item.getFirstLanguage()) || "de".equals(item.getSecondLanguage())) {

                    // The article goes on whichever side is German: with en first and de second,
                    // the meaning gets it; when both are de this test fails and the first text
                    // gets it. A null article adds nothing.
                    if (!"de".equals(item.getFirstLanguage())) {

                        String PREFIX = Dictionary.getDeArticle(context, item.getSecondText());

                        wordText.setText(item.getFirstText());
                        meaningText.setText((PREFIX != null ? PREFIX : "") + item.getSecondText());

                    } else {

                        String PREFIX = Dictionary.getDeArticle(context, item.getFirstText());

                        wordText.setText((PREFIX != null ? PREFIX : "") + item.getFirstText());
                        meaningText.setText(item.getSecondText());

                    }

                } else {

                    wordText.setText(item.getFirstText());
                    meaningText.setText(item.getSecondText());

                }

                if (extraText != null) {

                    // Phonetics are computed for the first text using the source reported by the
                    // ad provider; a null result clears the row.
                    extraStr = PhoneticsHelper.getPhonetics(context, item.getFirstText(), BaseScreen.getAdProvider().getSource());
                    extraText.setText(extraStr != null ? extraStr : "");
                }

            }

            updateFavorite(item);

            showExample();
        }

        /**
         * Resets the example position before animating so the new item starts at its first
         * example; the visible texts change only when the slide-out finishes.
         */
        public void setItem(Sentence pItem) {

            item = pItem;
            exampleIndex = -1;

            startPulse();
        }

    }
}
