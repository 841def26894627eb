/*
 * Builds the quiz question card and fills it from the current QuizItem. A centered rounded card
 * holds the word to say, an optional phonetics line, the recognized answer and the prompt; a
 * VolumeButtonsView added next to it also holds the microphone button that QuizFragment wires to
 * speech recognition. refreshView redraws the texts from the item, while setUserAnswer feeds
 * recognition results into the item and then either submits the answer or notifies the listener.
 * The volume buttons report a slow or normal playback request through the listener's
 * onAnswerResult.
 */
package app.quiz.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.AppConfig;
import com.bratenix.dictionarylibrary.controls.VolumeButtonsView;
import com.bratenix.dictionarylibrary.test.AnswerState;
import com.bratenix.dictionarylibrary.test.QuestionView;

import java.util.ArrayList;

import app.util.Dimens;
import app.util.Prefs;
import app.util.Theme;

import app.language.Language;

import app.listener.PhoneticsHelper;

import app.icon.Symbol;
import app.icon.SymbolButton;

public class QuizQuestionView extends QuestionView {
    private final LinearLayout container;
    /**
     * App language read at construction; its code decides whether the phonetics line exists, and
     * it is passed to PhoneticsHelper on each refresh.
     */
    private final Language settings;
    private final TextView questionText;
    private final TextView answerText;
    private final TextView promptText;
    /**
     * Only created when the language has phonetics and null otherwise, which refreshView checks
     * before using it.
     */
    private TextView hintText;
    private final SymbolButton speakButton;

    public QuizQuestionView(Context context) {
        this(context, false);
    }

    public QuizQuestionView(Context context, boolean isLandscape) {
        super(context);
        // Base unit of 5 dp in pixels; margins, corner radius and card elevation are multiples of
        // it.
        int spacing = Dimens.dpToPx(context, 5);
        settings = AppConfig.getInstance().getLanguage();

        // Full-width container
        RelativeLayout bgLayout = new RelativeLayout(context);
        // 1. Define Layout Params
        LinearLayout.LayoutParams wrapLayout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

// 2. Set Params to your variable
        bgLayout.setLayoutParams(wrapLayout);

// 3. Add to Parent View
        this.addView(bgLayout);

        // Card-like inner container
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setColor(Theme.getCardColor());
        cardBg.setCornerRadius(spacing);


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(spacing, spacing * 2, spacing, (spacing * 2));

        // Width: 85% of the shorter screen side in landscape, 67% otherwise
        int screenMin = Math.min(
                context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels
        );
        // The shorter screen side is used, so swapping width and height on rotation does not
        // change the base. Example: a 1080 x 2400 px screen gives 723 px normally and 918 px with
        // isLandscape.
        int baseWordScreenSize = isLandscape ? (int) (screenMin * 0.85f) : (int) (screenMin * 0.67f);
        params.width = baseWordScreenSize;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        container = new LinearLayout(context);
        container.setBackground(cardBg);
        container.setLayoutParams(params);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setElevation(spacing);

        bgLayout.addView(container);

        // Common LayoutParams
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        textParams.gravity = Gravity.CENTER_HORIZONTAL;
        // textParams is one object shared by questionText and answerText, so a change to it
        // affects both.
        textParams.setMargins(spacing * 2, spacing, spacing * 2, 0);

        // Title
        questionText = new TextView(context);

        // Question and answer text are 5 sp above the font preference in portrait; the phonetics
        // and prompt lines are 2 sp below it in landscape.
        questionText.setTextSize(Prefs.getFontSize() + (isLandscape ? 0 : 5));
        questionText.setTextColor(Theme.getTextColor());
        questionText.setTypeface(null, Typeface.BOLD);
        questionText.setLayoutParams(textParams);
        container.addView(questionText);

        // Adding it here places the phonetics line between the word and the recognized answer.
        if(PhoneticsHelper.hasPhonetics(settings.getCode())) { // Only add if supported
            LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            hintParams.gravity = Gravity.CENTER_HORIZONTAL;

            // Create and add the Pronunciation TextView
            hintText = new TextView(context);
            hintText.setTextSize(Prefs.getFontSize() - (isLandscape ? 2 : 0));
            hintText.setTextColor(Theme.getTextColor());
            hintText.setTypeface(null, Typeface.ITALIC);
            hintText.setLayoutParams(hintParams);
            container.addView(hintText);
        }

        // User answer
        answerText = new TextView(context);
        answerText.setTextSize(Prefs.getFontSize() + (isLandscape ? 0 : 5));
        answerText.setTextColor(Theme.getTextColor());
        answerText.setTypeface(null, Typeface.BOLD);
        answerText.setLayoutParams(textParams);
        container.addView(answerText);

        LinearLayout.LayoutParams explainParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        explainParams.gravity = Gravity.RIGHT;
        explainParams.setMargins(0, spacing, spacing * 4, (spacing * 2));

        // Explanation
        promptText = new TextView(context);
        promptText.setTextSize(Prefs.getFontSize() - (isLandscape ? 2 : 0));
        promptText.setTextColor(Theme.getHintColor());
        promptText.setTypeface(null, Typeface.ITALIC);
        promptText.setLayoutParams(explainParams);
        container.addView(promptText);

        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        buttonsParams.gravity = Gravity.CENTER_HORIZONTAL;

        // Controls
        VolumeButtonsView buttonsView = new VolumeButtonsView(context);
        buttonsView.setLayoutParams(buttonsParams);
        // Playback requests carry a slow flag, which notifyListenRequested forwards.
        buttonsView.setOnListenRequested( isSlow -> {
            notifyListenRequested(isSlow);
        });

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        buttonParams.gravity = Gravity.CENTER_VERTICAL;
        buttonParams.setMargins(spacing * 2, (spacing), (spacing * 2), (spacing));

        speakButton = new SymbolButton(context);
        speakButton.setSymbol(Symbol.Microphone);
        speakButton.setSize(Dimens.dpToPx(context, 65));
        speakButton.setLayoutParams(buttonParams);
        speakButton.setFontColor(Theme.onAccentColor);
        speakButton.setBackColor(Theme.accentColor);
        speakButton.setElevation(Dimens.dpToPx(context, 3));

        // The microphone sits in the volume button row, which is added to this view after the
        // background layout rather than inside the card.
        buttonsView.addView(speakButton);

        this.addView(buttonsView);
    }

    /**
     * Reuses onAnswerResult to carry playback requests, passing the current item with the flag;
     * nothing happens without a listener.
     */
    private void notifyListenRequested(boolean isSpeak) {
        if(listener != null) {
            listener.onAnswerResult(questionItem, isSpeak);
        }
    }

    @Override
    protected void refreshView() {
        if(questionItem == null) {
            questionText.setText("");
            answerText.setText("");
            promptText.setText("");
        } else {
            questionText.setText(questionItem.getQuestion());
            promptText.setText(((QuizItem)questionItem).getPrompt());
            // With no recognized text the answer line is emptied; otherwise its color depends on
            // getStatus, which may run the lazy answer check in QuizItem.
            if(questionItem.getHint() == null) {
                answerText.setText("");
            } else {
                answerText.setText(questionItem.getHint());
                answerText.setTextColor((questionItem.getStatus() == AnswerState.Correct) ? Theme.highlightColor: Theme.accentColor);
            }

            if(hintText == null) return;

            // Phonetics are looked up for the word to say, and a null result clears the line so
            // text from the previous question does not stay.
            String hint = PhoneticsHelper.getPhonetics(context, questionItem.getQuestion(), settings);
            if(hint != null) {
                hintText.setText(hint);
                return;
            }
            hintText.setText("");
        }
    }

    public SymbolButton getSpeakBtn() {
        return speakButton;
    }

    /**
     * Nothing happens when no item is set. The color is set before submitAnswer or notifyListener
     * runs, and a wrong answer still shows the first transcription.
     */
    public void setUserAnswer(ArrayList<String> words) {
        if(questionItem != null) {
            ((QuizItem)questionItem).checkAnswers(words);
            if(questionItem.getHint() != null) {
                answerText.setText(questionItem.getHint());
            }

            if(questionItem.getStatus() == AnswerState.Correct) {
                answerText.setTextColor(Theme.highlightColor);
                submitAnswer();
            } else {
                answerText.setTextColor(Theme.accentColor);
                notifyListener();
            }
        }
    }
}
