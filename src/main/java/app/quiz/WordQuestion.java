/*
 * Quiz item for typing one word from its meaning. The constructor turns the word into letter cells
 * and prefills random ones until at most three are left open, and getStatus and getHint read the
 * user's input back from those cells. The TestItem getters map to this class's fields: getScore
 * returns the word id, which TrainingTestView compares to spot repeats; getAttempts returns the
 * value stored by setTimeSpent; getTimeSpent returns the level set through setSelected; and reset
 * marks the item answered.
 */
package app.quiz;

import app.dictionary.Dictionary;

import com.bratenix.dictionarylibrary.test.AnswerState;
import com.bratenix.dictionarylibrary.test.TestItem;
import com.bratenix.dictionarylibrary.writing.LetterCell;

import java.util.ArrayList;

public class WordQuestion implements TestItem {

  // data
  private final String word;
  private final String meaning;
  private final LetterCell[] letters;
  private final int wordId;

  // private vars
  private int score;
  private boolean answered = false;
  private int hintLevel = 0;


  /**
   * @param w:   lower case word.
   * @param m:   Meaning of word.
   * @param uid: unique id used as score.
   */
  public WordQuestion(String w, String m, int uid) {
    word = w;
    meaning = m;
    wordId = uid;
    letters = new LetterCell[w.length()];
    // prefill letters
    int notPrefilledCount = 0;
    for (int i = 0; i < word.length(); i++) {
      letters[i] = new LetterCell(word.charAt(i));
      if (!letters[i].isPrefilled()) notPrefilledCount++;
    }
    // Each pass flips a coin per open cell and stops as soon as three remain, so a six-letter word
    // with no prefilled cells ends with exactly three blanks. Words with three or fewer open cells
    // keep them all.
    while (notPrefilledCount > 3) {
      for (LetterCell letter : letters) {
        int rand = Dictionary.RANDOM.nextInt(2);
        if (!letter.isPrefilled() && rand == 1) {
          letter.setPrefilled(true);
          notPrefilledCount--;
        }
        if (notPrefilledCount < 4) {
          break;
        }
      }
    }
  }

  @Override
  public void setSelected(int level) {
    // Stores the level plus two, so level 0 becomes 2.
    hintLevel = level + 2;
  }

  @Override
  public String getQuestion() {

    return meaning;
  }

  @Override
  public int getAttempts() {
    return score;
  }

  @Override
  public AnswerState getStatus() {
    /*
     *
     *  indicate if answer is wrong, correct or answer is empty
     *
     * */
    boolean hasNotEmpty = false;

    for (LetterCell letter : letters) {

      if (letter.isPrefilled()) {

        continue;
      }

      // A filled open cell that differs from its answer makes the whole answer wrong.
      if (letter.getUserLetter() != (char) 0) {

        hasNotEmpty = true;

        boolean isWrong = letter.getUserLetter() != letter.getAnswer();

        if (isWrong) {

          return AnswerState.Wrong;
        }

      } else if (hasNotEmpty) {
        // an empty letter after a filled one counts as wrong.

        return AnswerState.Wrong;
      }
    }
    // Open cells left blank before the first filled one are skipped; with no filled cells at all
    // the result is Empty.
    if (!hasNotEmpty) {

      return AnswerState.Empty;
    }

    return AnswerState.Correct;
  }

  @Override
  public boolean isAnswered() {

    return answered;
  }

  @Override
  public int getTimeSpent() {

    return hintLevel;
  }

  @Override
  public String getAnswer() {

    return word;
  }

  @Override
  public String getHint() {
    /*
     * send modified word which includes user input,
     * empty letters are shown as '_'
     * --------[s,t,a,g,e]---------
     * display : st_ge
     * */
    char[] mod_word = new char[letters.length];

    for (int i = 0; i < letters.length; i++) {

      // A zero char is the empty marker for a cell.
      if (letters[i].getUserLetter() == (char) 0) {

        mod_word[i] = '_';

      } else {

        mod_word[i] = letters[i].getUserLetter();
      }

    }
    return String.valueOf(mod_word);
  }

  @Override
  public void setTimeSpent(int timeSpent) {
    score = timeSpent;
  }

  @Override
  public void reset() {
    answered = true;
  }

  @Override
  public int getScore() {
    return wordId;
  }


  // local functions
  public LetterCell[] getLetters() {
    return letters;
  }

  /**
   * Collects the answers of the open cells, duplicates included, for building the keyboard.
   */
  public ArrayList getUnrevealedChars() {
    ArrayList<Character> lst = new ArrayList<>();

    for (LetterCell letter : letters) {
      if (!letter.isPrefilled()) {
        lst.add(letter.getAnswer());
      }
    }
    return lst;
  }

}
