/*
 * A question view that lays out, top to bottom, the prompt, the letter grid, the answer text and
 * the letter keyboard, with an optional listen button. A keyboard tap passes the button's letter
 * to the grid. The grid reports text changes, and only a completed entry notifies the inherited
 * listener. refreshView loads the current WritingQuestion's cells into the grid, and its answer
 * into the keyboard and the answer text. setIsEnable switches between the editable state and the
 * revealed-answer state.
 */
package com.bratenix.dictionarylibrary.writing;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.VolumeButtonsView;
import com.bratenix.dictionarylibrary.test.QuestionView;

import app.util.Prefs;
import app.util.Theme;

import app.base.BaseScreen;

/// <summary>
/// UI component for the writing question view.
/// Shows the prompt and a letter grid for the user to type their answer.
/// </summary>
public class WritingQuestionView extends QuestionView {

    private final TextView hintText;
    private final TextView answerText;
    private final LetterInputView letterGrid;
    private final LetterKeyboard keyboard;

    public WritingQuestionView(Context context) {
        this(context, false);
    }

    public WritingQuestionView(Context context, boolean showPlayButton) {
        super(context);

        // Hint text (prompt)
        LinearLayout.LayoutParams hintParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hintParams.gravity = Gravity.CENTER_HORIZONTAL;

        hintText = new TextView(context);
        hintText.setLayoutParams(hintParams);
        hintText.setTextColor(Theme.getAccentColor());
        hintText.setTextSize(Prefs.getFontSize() + 6);
        // The prompt stays hidden unless setIsQuestionVisible(true) is called.
        hintText.setVisibility(GONE); // hidden until shown by setIsQuestionVisible
        this.addView(hintText);

        // Letter grid (cells)
        LinearLayout.LayoutParams gridParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        letterGrid = new LetterInputView(context);
        letterGrid.setLayoutParams(gridParams);

        String lang = BaseScreen.getAdProvider().getNativeLanguage().getCode();
        // Only the native language code "ar" sets direction 1. All other languages keep the grid's
        // default direction.
        if ("ar".equals(lang)) { // Arabic is right-to-left
            letterGrid.setDirection(1);
        }
        // cursorIndex and userText are passed along, but onTextChanged acts only on the completion
        // flag.
        letterGrid.setOnTextChangedListener((userText, cursorIndex, isComplete) ->
                WritingQuestionView.this.onTextChanged(userText, cursorIndex, isComplete));
        this.addView(letterGrid);

        // Answer text (shown after the question is answered)
        LinearLayout.LayoutParams answerParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        answerParams.gravity = Gravity.CENTER_HORIZONTAL;

        answerText = new TextView(context);
        answerText.setLayoutParams(answerParams);
        answerText.setTextSize(Prefs.getFontSize() + 4);
        answerText.setTextColor(Theme.getTextColor());
        answerText.setVisibility(GONE); // hidden until revealed
        this.addView(answerText);

        // Letter keyboard
        keyboard = new LetterKeyboard(context);
        keyboard.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Every keyboard button shares one internal click listener, which forwards to this
        // callback.
        keyboard.setOnLetterClickListener(view -> WritingQuestionView.this.onLetterClicked(view));
        this.addView(keyboard);

        // Optional listen button
        if (showPlayButton) {
            LinearLayout.LayoutParams playParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            playParams.gravity = Gravity.CENTER_HORIZONTAL;

            VolumeButtonsView volumeButtonsView = new VolumeButtonsView(context);
            volumeButtonsView.setLayoutParams(playParams);
            // The hidden flag from the volume buttons reaches onAnswerResult. WritingScreen uses
            // true to pick the slow 0.4 speech rate.
            volumeButtonsView.setOnListenRequested(isHiden -> WritingQuestionView.this.onListenRequested(isHiden));
            this.addView(volumeButtonsView);
        }
    }

    private void onListenRequested(boolean isHiden) {
        // The listener is null until one is registered, and then the request is dropped.
        if (listener != null)
            listener.onAnswerResult(this.questionItem, isHiden);
    }

    private void onLetterClicked(View view) {
        // The cast holds because LetterKeyboard registers its click listener only on LetterButton
        // instances.
        LetterButton button = (LetterButton) view;
        letterGrid.onLetterTyped(button.getLetter());
    }

    private void onTextChanged(String userText, int cursorIndex, boolean isComplete) {
        // Partial or wrong entries are not reported. The listener hears only when the grid signals
        // completion.
        if (isComplete)
            notifyListener();
    }

    /// <summary>
    /// Populates the view with the current question's target word and prompt.
    /// </summary>
    @Override
    protected void refreshView() {

        // This does nothing before a question item has been set.
        if (questionItem == null) return;

        // An answered question is shown read-only, with its answer revealed.
        setIsEnable(!questionItem.isAnswered());
        // The cast assumes the question item is a WritingQuestion, as WritingScreen always
        // supplies.
        letterGrid.setLetters(((WritingQuestion) questionItem).getCells());
        // setTargetText rebuilds the buttons only when the answer text differs from the previous
        // one, so a repeated word keeps its keyboard.
        keyboard.setTargetText(questionItem.getAnswer());
        answerText.setText(questionItem.getAnswer());
        hintText.setText(questionItem.getQuestion());
    }

    /// <summary>
    /// Toggles between the editable letter grid (active) and the read-only answer display (disabled).
    /// </summary>
    @Override
    protected void setIsEnable(boolean value) {
        // When enabled, the answer is hidden. When disabled, it is shown.
        answerText.setVisibility(value ? GONE : VISIBLE);
        // INVISIBLE rather than GONE keeps the keyboard's height, so the layout does not jump when
        // the answer is revealed.
        keyboard.setVisibility(value ? VISIBLE : INVISIBLE);
        letterGrid.setEnabled(value);
    }

    public void setIsQuestionVisible(boolean bool) {
        hintText.setVisibility(bool ? VISIBLE : GONE);
    }
}
