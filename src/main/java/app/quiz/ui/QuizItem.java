/*
 * Holds one spoken-answer question: the word to say, the prompt shown with it, the word id, the
 * recognized text and its lazily computed status. Several TestItem methods map onto these fields:
 * getQuestion and getAnswer both return the word to say, getHint returns the recognized text,
 * getScore returns the word id, and setTimeSpent and getAttempts share the score field.
 */
package app.quiz.ui;

import app.config.AppConfig;

import app.util.StringSanitizer;

import com.bratenix.dictionarylibrary.test.AnswerState;
import com.bratenix.dictionarylibrary.test.TestItem;

import java.util.ArrayList;
import java.util.Locale;

public class QuizItem implements TestItem {
    private final String answer;
    private final String prompt;
    private final int wordId;
    private int delay = 0;
    private String userAnswer;
    private int score;
    private AnswerState result;
    private boolean revealed = false;

    public QuizItem(String answer, String prompt, int wordId) {
        this.answer = answer;
        this.prompt = prompt;
        this.wordId = wordId;
    }

    /**
     * Compares lower-cased text in the app locale after trimming delimiters; input equal to or
     * containing the answer counts as correct. Example: answer "Hund", input "der Hund" gives
     * "hund" inside "der hund", so the result is Correct and userAnswer becomes "Hund".
     */
    private boolean checkAnswer(String input) {
        Locale locale = AppConfig.getInstance().getLanguage().getLocale();
        String inputLower = input.toLowerCase(locale);
        String answerLower = answer.toLowerCase(locale);

        String sanitizedAnswer = StringSanitizer.trimDelimiters(answerLower, StringSanitizer.punctuationChars);
        String sanitizedInput = StringSanitizer.trimDelimiters(inputLower, StringSanitizer.punctuationChars);

        if (sanitizedAnswer.equals(sanitizedInput) || sanitizedInput.contains(sanitizedAnswer)) {
            result = AnswerState.Correct;
            userAnswer = answer;
        } else {
            result = AnswerState.Wrong;
        }
        return result == AnswerState.Correct;
    }

    // Implementation of the TestItem interface methods...
    @Override public void setSelected(int delay) { this.delay = delay + 5; }
    @Override public String getQuestion() { return answer; }
    @Override public int getAttempts() { return score; }
    @Override public AnswerState getStatus() {
        if (userAnswer == null) return AnswerState.Empty;
        // Status is worked out once from userAnswer and cached in result.
        if (result == null) checkAnswer(userAnswer);
        return result;
    }

    @Override public boolean isAnswered() { return revealed; }
    @Override public int getTimeSpent() { return delay; }
    @Override public String getAnswer() { return answer; }
    @Override public String getHint() { return userAnswer; }
    @Override public void setTimeSpent(int attempts) { this.score = attempts; }
    /**
     * revealed only ever becomes true here, and isAnswered reports it.
     */
    @Override public void reset() { this.revealed = true; }
    @Override public int getScore() { return wordId; }
    /**
     * @return the prompt
     */
    public String getPrompt() {
        return prompt;
    }

    /**
     * The first candidate is always kept, and then candidates are tried in order until one
     * matches. Example: ["hello", "hallo"] against "Hallo" keeps "hello", fails, then matches and
     * stores "Hallo". An empty list leaves userAnswer and result as they were.
     */
    public void checkAnswers(ArrayList<String> words) {
        for (int i = 0; i < words.size(); i++) {
            if(i == 0) userAnswer = words.get(i);
            if(checkAnswer(words.get(i))) {
                break;
            }
        }
    }
}
