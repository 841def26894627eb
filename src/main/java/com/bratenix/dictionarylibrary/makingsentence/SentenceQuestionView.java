/*
 * Shows a sentence exercise with a question line, a hidden sentence for the result, and a WordArea
 * that has an answer row above a row of shuffled word chips. refreshView loads the current
 * SentenceItem's words as chips. Tapping a chip moves it between the rows, and each change to the
 * answer row rewrites the item's user answer from the chips in reading order. When the last chip
 * leaves the word row, the inherited listener is notified, and showResult then tints the answer
 * row and reveals the sentence. In listen mode the question text is hidden and volume buttons
 * forward replay requests.
 */
package com.bratenix.dictionarylibrary.makingsentence;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.VolumeButtonsView;
import com.bratenix.dictionarylibrary.test.AnswerState;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.TestItem;

import java.util.ArrayList;

import common.RandomProvider;
import app.base.BaseScreen;
import app.util.Dimens;
import app.util.Prefs;
import app.util.Theme;

public class SentenceQuestionView extends QuestionView {

    private final TextView questionText;
    private final TextView sentenceText;
    private final WordArea wordArea;
    private final int margin;

    /**
     * Passes the speed flag from the volume buttons, together with the current item, on to the
     * listener's onAnswerResult. It does nothing when no listener is set.
     */
    private void notifyListenRequest(boolean isSlow) {
        if (listener != null) {
            listener.onAnswerResult(questionItem, isSlow);
        }
    }

    @Override
    protected void refreshView() {
        // Undoes what showResult changed (a visible sentence and a tinted answer row) before
        // loading the new words. The casts require the item to be a SentenceItem.
        if (questionItem != null) {
            sentenceText.setVisibility(View.GONE);
            wordArea.answerRow.setBackgroundColor(Theme.cardBackground());
            questionText.setText((questionItem.getQuestion()));
            sentenceText.setText(((SentenceItem) questionItem).getSentence());
            wordArea.loadWords(((SentenceItem) questionItem).getWords());
        }
    }

    public void showResult(TestItem question) {
        // Any status other than Correct, including Empty, gets the wrong color. Both colors use
        // alpha 50.
        if (question.getStatus() == AnswerState.Correct) {
            wordArea.answerRow.setBackgroundColor(Theme.withAlpha(50, Theme.CORRECT));
        } else
            wordArea.answerRow.setBackgroundColor(Theme.withAlpha(50, Theme.WRONG));
        sentenceText.setVisibility(View.VISIBLE);
    }

    public SentenceQuestionView(Context context, boolean ListenMode) {
        super(context);
        margin = Dimens.dpToPx(context, 5);

        //question area
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The same params object is given to both the question text and the sentence text, so they
        // share the 340dp width and these margins.
        params.setMargins(margin, margin, margin, margin * 2);
        params.width = Dimens.dpToPx(context, 340);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        questionText = new TextView(context);
        questionText.setTextSize(Prefs.getFontSize());
        questionText.setTextColor(Theme.textColor());
        questionText.setTypeface(null, Typeface.NORMAL);
        questionText.setLayoutParams(params);
        questionText.setGravity(Gravity.CENTER_HORIZONTAL);
        // In listen mode the question is not shown, and the volume buttons added at the bottom are
        // the way to get the sentence.
        if (ListenMode)
            questionText.setVisibility(GONE);
        addView(questionText);

        sentenceText = new TextView(context);
        sentenceText.setTextSize(Prefs.getFontSize() - 1);
        sentenceText.setTextColor(Theme.textColor());
        sentenceText.setTypeface(null, Typeface.NORMAL);
        sentenceText.setLayoutParams(params);
        sentenceText.setGravity(Gravity.CENTER_HORIZONTAL);
        sentenceText.setVisibility(GONE);
        addView(sentenceText);

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        wordArea = new WordArea();
        wordArea.setLayoutParams(params);
        addView(wordArea);
        if (ListenMode) {
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            VolumeButtonsView buttons = new VolumeButtonsView(context);
            buttons.setLayoutParams(params);
            buttons.setOnListenRequested(this::notifyListenRequest);
            addView(buttons);
        }
    }

    @Override
    protected void setIsEnable(boolean isEnabled) {
        super.setIsEnable(isEnabled);
    }

    /**
     * Owns the two flow rows. Each chip's location field records which row holds it, so toggleChip
     * knows which row to take it from and which to put it in.
     */
    private class WordArea extends LinearLayout {
        private final WordFlowLayout answerRow;
        private final WordFlowLayout wordRow;

        private void moveToWordRow(WordChip ms) {
            wordRow.addChip(ms);
        }

        private void moveToAnswerRow(WordChip ms) {
            answerRow.addChip(ms);
            syncUserAnswer();
            // Completion is signalled only when the word row is empty, meaning every chip is in
            // the answer row. A partial answer never notifies.
            if (wordRow.getMSCount() == 0) {
                SentenceQuestionView.this.notifyListener();
            }
        }

        private final OnClickListener clickListener = this::toggleChip;

        // location 1 means the chip is in the answer row, -1 means it is in the word row
        private void toggleChip(View view) {
            // Taps are ignored when no item is loaded or when the item reports itself answered.
            if (questionItem != null && !questionItem.isAnswered()) {
                if (view instanceof WordChip) {
                    WordChip ms = (WordChip) view;
                    if (ms.getLocation() == 1) {
                        // The chip is removed before it is added to the other row. An Android view
                        // that still has a parent cannot be added to another one.
                        removeFromAnswerRow(ms);
                        moveToWordRow(ms);
                        ms.setLocation(-1);
                    } else {
                        removeFromWordRow(ms);
                        moveToAnswerRow(ms);
                        ms.setLocation(1);
                    }
                }
            }
        }

        private void removeFromWordRow(WordChip ms) {
            wordRow.removeChip(ms);
        }

        private void removeFromAnswerRow(WordChip ms) {
            answerRow.removeChip(ms);
            syncUserAnswer();
        }

        /**
         * Rebuilds the whole answer on each change. It reads chips through getChipAt, so
         * right-to-left rows still give the words in the order they were placed. Example: tapping
         * "the" then "cat" gives "the cat".
         */
        private void syncUserAnswer() {
            if (questionItem != null) {
                StringBuilder answer = new StringBuilder();
                for (int i = 0; i < answerRow.getMSCount(); i++) {
                    answer.append(answerRow.getChipAt(i).getText());
                    if (i < answerRow.getMSCount() - 1) answer.append(" ");
                }
                ((SentenceItem) questionItem).setUserAnswer(answer.toString());
            }
        }

        private void loadWords(String[] words) {
            // Clearing both rows removes their row layouts too. addChip creates a fresh first row
            // when it finds none.
            answerRow.removeAllViews();
            wordRow.removeAllViews();
            ArrayList<String> mixedWords = new ArrayList<>();
            for (String word : words) {
                // Inserting each word at a random index from 0 to the current size shuffles the
                // list. For a, b, c: a gives [a], b lands at 0 or 1, and c lands at 0, 1 or 2, so
                // all six orders can occur. Repeated words get separate chips.
                mixedWords.add(RandomProvider.random.nextInt(mixedWords.size() + 1), word);
            }
            for (String word : mixedWords) {
                WordChip chip = new WordChip(context);
                chip.setText(word);
                chip.setLocation(-1);
                chip.setElevation(margin / 2.0f);
                chip.setOnClickListener(clickListener);
                wordRow.addChip(chip);
            }
        }

        private WordArea() {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, margin * 2);
            params.width = Dimens.dpToPx(context, 340);
            answerRow = new WordFlowLayout(context);
            answerRow.setLayoutParams(params);
            answerRow.setMinimumHeight(Dimens.dpToPx(context, 80));
            answerRow.setBackgroundColor(Theme.cardBackground());
            addView(answerRow);

            wordRow = new WordFlowLayout(context);
            wordRow.setLayoutParams(params);
            wordRow.setMinimumHeight(Dimens.dpToPx(context, 80));
            wordRow.setBackgroundColor(Theme.cardBackground());
            addView(wordRow);
            // Arabic is laid out right to left
            if ("ar".equals(BaseScreen.getAdProvider().getLanguage().getCode())) {
                answerRow.setDirection(1);
                wordRow.setDirection(1);
            }
        }
    }
}
