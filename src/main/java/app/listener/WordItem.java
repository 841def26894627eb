/*
 * One word pair asked in the matching and falling-words games: the word shown as the question, its
 * translation as the answer, and the training item's id. It is the test framework's TestItem, so
 * the games hand it to TrainingRecordDatabase.applyAnswer and to the results review. As in the
 * other TestItems, getScore gives the word id, getAttempts the question type (set by the fourth
 * constructor argument or setTimeSpent), getTimeSpent the bonus stored by setSelected, and reset
 * marks the item answered.
 */
package app.listener;

import com.bratenix.dictionarylibrary.test.AnswerState;
import com.bratenix.dictionarylibrary.test.TestItem;

public class WordItem implements TestItem {

    private final String question;
    private final String answer;
    private final int wordId;
    private int questionType;

    private String givenAnswer;
    private AnswerState state = AnswerState.Empty;
    private int bonus = 0;
    private boolean answered = false;

    public WordItem(String question, String answer, int wordId, int questionType) {
        this.question = question;
        this.answer = answer;
        this.wordId = wordId;
        this.questionType = questionType;
    }

    /** The text the user chose for this question; the review lists it as the user's answer. */
    public void setGivenAnswer(String givenAnswer) {
        this.givenAnswer = givenAnswer;
    }

    /** Set by the game once the answer is judged; getStatus returns it. */
    public void setAnswerState(AnswerState state) {
        this.state = state;
    }

    @Override
    public void setSelected(int bonus) {
        this.bonus = bonus;
    }

    @Override
    public String getQuestion() {
        return question;
    }

    @Override
    public int getAttempts() {
        return questionType;
    }

    @Override
    public AnswerState getStatus() {
        return state;
    }

    @Override
    public boolean isAnswered() {
        return answered;
    }

    @Override
    public int getTimeSpent() {
        return bonus;
    }

    @Override
    public String getAnswer() {
        return answer;
    }

    @Override
    public String getHint() {
        return givenAnswer;
    }

    @Override
    public void setTimeSpent(int questionType) {
        this.questionType = questionType;
    }

    @Override
    public void reset() {
        answered = true;
    }

    @Override
    public int getScore() {
        return wordId;
    }
}
