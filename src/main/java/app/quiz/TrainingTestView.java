/*
 * Runs a writing test that shows a meaning and asks for the word in the current language. The
 * constructor builds a WritingQuestionView, routes its callbacks to the base screen's handlers,
 * attaches it and only then calls startTest. loadNextQuestion asks pickNewWord for an item, which
 * takes candidates from pickValidWord and turns the first long enough one into a WordQuestion.
 * Every shown item is kept in questionItems, which pickValidWord scans by id to avoid repeats.
 */
package app.quiz;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.test.AbstractTestScreen;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.TestItem;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.training.WordListManager;

import java.util.ArrayList;
import java.util.Locale;

import app.base.BaseScreen;
import app.util.Prefs;

public class TrainingTestView extends AbstractTestScreen {

  private final String languageCode;

  public TrainingTestView(Activity activity) {
    super(
        activity,
        8
    );

    languageCode = BaseScreen.getAdProvider().getLanguage().getCode();

    questionView = new WritingQuestionView(appContext, BaseScreen.getAdProvider().getLanguage().getCode());
    questionView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

    // onAnswerResult is ignored; the other three callbacks go to the base screen's matching
    // handlers.
    questionView.setOnQPActionListener(new QuestionView.QuestionListener() {

      @Override
      public void onAnswerResult(TestItem answer, boolean result) {
      }

      @Override
      public void onQuestionSet(TestItem sQuestionItem) {

        TrainingTestView.this.onQuestionAnswered(sQuestionItem);
      }

      @Override
      public void onQuestionRequest(TestItem sQuestionItem) {

        TrainingTestView.this.showAnswerBar();
      }

      @Override
      public void onAnswerSubmitted(TestItem sQuestionItem) {
        TrainingTestView.this.onAnswerFeedback(sQuestionItem);
      }


    });
    contentLayout2.addView(questionView, 0);


    startTest();
  }

  @Override
  protected void loadNextQuestion() {

    // The list is created on first use because pickValidWord iterates it and needs it non-null.
    if (questionItems == null) {

      questionItems = new ArrayList<>();
    }

    // load new questionItem
    TestItem item = pickNewWord();
    // refresh View
    if (item != null) {

      // For a WordQuestion this sets the value that getAttempts returns to 1.
      item.setTimeSpent(1);
      questionItems.add(item);
      questionView.setQuestionItem(item);
    }

  }

  private WordQuestion pickNewWord() {
    /*
      try up to 5 words and return the first one whose answer is longer than 3 letters
      a: the TrainingItem is converted to a WordQuestion before returning
    */

    TrainingItem word_item;

    // Up to five candidates, each taking up to three trainer calls, so at most fifteen getNextItem
    // calls before giving up with null.
    for (int i = 0; i < 5; i++) {

      word_item = pickValidWord();

      if (word_item != null) {

        // Whichever side is in the current language becomes the word to type, lowercased with that
        // language's locale, and the other side becomes the meaning; a three-letter word such as
        // "cat" is rejected.
        if (languageCode.equals(word_item.getLangCode1())) {

          if (word_item.getWord1().length() > 3) {
            return new WordQuestion(
                word_item.getWord1().toLowerCase(new Locale(languageCode)),
                word_item.getWord2(),
                word_item.getId()
            );
          }
        } else {

          if (word_item.getWord2().length() > 3) {
            return new WordQuestion(
                word_item.getWord2().toLowerCase(new Locale(languageCode)),
                word_item.getWord1(),
                word_item.getId()
            );
          }
        }

      }
    }
    return null;
  }

  private TrainingItem pickValidWord() {
    /*
      keep trying until we find a word that is not used yet
      currently we try 3 times.
      a: its okay if this function returns null
    */


    TrainingItem wq_item = null;
    // The loop stops at the first item whose id is not already in questionItems; if all three are
    // repeats the last one is still returned, and null comes back when the final call returned
    // null.
    for (int i = 0; i < 3; i++) {

      wq_item = trainer.getRandomItemFiltered(
          WordListManager.getInstance().getSelectedList().getListId(),
          WordListManager.getInstance().isMemorizedTest(),
          Prefs.getUserLevel()
      );
      if (wq_item != null) {

        boolean is_used = false;
        for (TestItem item : (ArrayList<TestItem>) questionItems) {
          if (item.getScore() == wq_item.getId()) {

            is_used = true;
            break;
          }
        }
        if (!is_used) {

          break;
        }
      }
    }
    return wq_item;
  }


}
