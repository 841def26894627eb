/*
 * Lays out a writing question: the meaning on top, a row of letter cells, the revealed answer, and
 * a letter keyboard at the bottom. Tapping a key disables it and types its letter into the row.
 * When the row reports a change at index -1, the keyboard is re-synced so one button per filled
 * letter stays disabled. When the row reports the word complete, the listener is notified.
 * refreshView rebuilds the row and keyboard from the current WordQuestion, and setIsEnable
 * switches between input mode and showing the answer. questionItem is always cast to WordQuestion,
 * so only WordQuestion items may be set on this view.
 */
package app.quiz;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.writing.LetterButton;
import com.bratenix.dictionarylibrary.writing.LetterCell;
import com.bratenix.dictionarylibrary.writing.LetterInputView;
import com.bratenix.dictionarylibrary.writing.LetterKeyboard;

import java.util.ArrayList;

import app.util.Dimens;
import app.util.Prefs;
import app.util.Theme;

public class WritingQuestionView extends QuestionView {


  //ui
  private final LetterInputView letterRow;
  private final LetterKeyboard keyboard;
  private final TextView answerView;
  private final TextView meaningView;

  // other
  private boolean showMeaning = false;

  public WritingQuestionView(Context context, String langCode) {
    super(context);

    // add local stuff
    int smallSpaceX = Dimens.dpToPx(context, 5.0F);


    // add relative panel first
    LinearLayout.LayoutParams rl_param = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT
    );
    // Weight 1 lets the question panel take the space the keyboard leaves.
    rl_param.weight = 1;

    RelativeLayout rl_layout = new RelativeLayout(context);
    rl_layout.setLayoutParams(rl_param);
    addView(rl_layout);


    // add center parent
    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    );
    // Centers the meaning, letter row and answer vertically inside that panel.
    param.addRule(RelativeLayout.CENTER_VERTICAL);
    LinearLayout v_layout = new LinearLayout(context);
    v_layout.setOrientation(LinearLayout.VERTICAL);
    v_layout.setLayoutParams(param);
    rl_layout.addView(v_layout);


    LinearLayout.LayoutParams question_param = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    );
    question_param.gravity = Gravity.CENTER_HORIZONTAL;
    meaningView = new TextView(context);
    meaningView.setTextColor(Theme.getTextColor());
    meaningView.setTextSize(Prefs.getFontSize() + 6.0F);
    meaningView.setText(" ");
    meaningView.setLayoutParams(question_param);
    v_layout.addView(meaningView);



    LinearLayout.LayoutParams input_param = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    );
    input_param.setMargins(0, smallSpaceX, 0, smallSpaceX);

    letterRow = new LetterInputView(context);
    letterRow.setLayoutParams(input_param);
    v_layout.addView(letterRow);

    // Language code "ar" gets setDirection(1) on the letter row.
    if ("ar".equals(langCode)) {

      letterRow.setDirection(1);
    }


    LinearLayout.LayoutParams answer_param = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    );
    answer_param.gravity = Gravity.CENTER_HORIZONTAL;
    answerView = new TextView(context);
    answerView.setTextColor(Theme.accentColor);
    answerView.setTextSize(Prefs.getFontSize() + 8.0F);
    answerView.setTypeface(null, Typeface.BOLD);
    answerView.setText(" ");
    answerView.setLayoutParams(answer_param);
    v_layout.addView(answerView);


    // keyboard
    keyboard = new LetterKeyboard(context);
    keyboard.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    ));
    // The keyboard is added to this view below the panel, not inside the centered column.
    addView(keyboard);


    // on text changed
    letterRow.setOnTextChangedListener((text, index, is_complete) -> onTextChanged(text, index, is_complete));
    keyboard.setOnLetterClickListener(view -> onLetterClicked(view));
  }

  private void onTextChanged(String text, int index, boolean isComlete) {
    /*
      keeps the keyboard buttons in sync with the entered letters
      and notifies the listener once the word is complete
    */

    // update keyboard state
    if (-1 == index) {
      // update keyboard letters
      for (int i = 0; i < keyboard.getButtonsCount(); i++) {

        LetterButton letterButton = keyboard.getButtonAt(i);
        letterButton.setEnabled(true);
      }
      for (LetterCell letter : ((WordQuestion) questionItem).getLetters()) {

        if (letter.isPrefilled()) {

          continue;
        }
        if (letter.getUserLetter() == (char) 0) {

          continue;
        }

        for (int i = 0; i < keyboard.getButtonsCount(); i++) {

          LetterButton letterButton = keyboard.getButtonAt(i);
          if (letterButton.isEnabled() && letterButton.getLetter() == letter.getUserLetter()) {

            letterButton.setEnabled(false);
            break;
          }
        }
      }
    }
    // notify listener
    if (isComlete) {

      notifyListener();
    }
  }

  private void onLetterClicked(View view) {
    /*
      print letter on input field.
    */

    // get clicked Object
    LetterButton letterButton = null;

    // Clicks from anything other than a LetterButton are ignored.
    if (view instanceof LetterButton) {

      letterButton = (LetterButton) view;
    }

    if (letterButton == null) {

      return;
    }

    // inactive button
    letterButton.setEnabled(false);

    letterRow.onLetterTyped(letterButton.getLetter());
  }

  // protected stuff

  @Override
  protected void refreshView() {
    /*  update answerbox and keyboard */

    if (questionItem == null) {

      answerView.setText(" ");
      meaningView.setText(" ");
      letterRow.setLetters(null);
      keyboard.setChars(new ArrayList<>());

      // With no item the whole view is disabled and the row and keyboard are emptied.
      setEnabled(false);
      return;
    }


    // update answer box
    setIsEnable(!questionItem.isAnswered());
    // update question
    if (showMeaning) {

      meaningView.setText(questionItem.getQuestion());
    }

    // letter row
    letterRow.setLetters(((WordQuestion) questionItem).getLetters());

    // update keyboard
    keyboard.setChars(((WordQuestion) questionItem).getUnrevealedChars());

    for (LetterCell letter : ((WordQuestion) questionItem).getLetters()) {

      if (letter.isPrefilled()) {

        continue;
      }
      if (letter.getUserLetter() == (char) 0) {

        continue;
      }

      for (int i = 0; i < keyboard.getButtonsCount(); i++) {

        LetterButton letterButton = keyboard.getButtonAt(i);
        if (letterButton.isEnabled() && letterButton.getLetter() == letter.getUserLetter()) {

          letterButton.setEnabled(false);
          break;
        }
      }
    }




  }

  // public functions

  public void setShowMeaning(boolean show) {

    showMeaning = show;
  }

  @Override
  public void setIsEnable(boolean is_enable) {
    // control child elements
    keyboard.setVisibility(is_enable ? View.VISIBLE : View.INVISIBLE);

    // manage letter buttons.
    letterRow.setEnabled(is_enable);

    // update texts.
    if (questionItem != null) {

      // The answer is shown only outside input mode; the meaning is always shown when showMeaning
      // is on, otherwise only together with the answer.
      this.answerView.setText(is_enable ? " " : questionItem.getAnswer());
      if (!showMeaning) {

        this.meaningView.setText(is_enable ? " " : questionItem.getQuestion());
      } else {

        this.meaningView.setText(questionItem.getQuestion());
      }
    }
  }


}
