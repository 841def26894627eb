/*
 * Holds one sentence-building exercise. The constructor splits the sentence on spaces, strips
 * punctuation from each piece and lowercases it with the given locale. It keeps the pieces as the
 * word list for the chips, then joins them with single spaces into the expected answer. The view
 * stores the user's arranged string through setUserAnswer, and getStatus compares that string with
 * the expected answer.
 */
package com.bratenix.dictionarylibrary.makingsentence;

import com.bratenix.dictionarylibrary.test.AnswerState;
import com.bratenix.dictionarylibrary.test.TestItem;

import java.util.ArrayList;
import java.util.Locale;

import app.util.StringSanitizer;

public class SentenceItem implements TestItem {
    private final String question, sentence;
    private final String[] words;
    private final String answer;
    private final int position;
    private String userAnswer;
    private int score;
    private boolean finished = false;
    private int hintState = 0;

    @Override
    public void setSelected(int selected) {
        this.hintState = selected;
    }

    @Override
    public String getQuestion() {
        return question;
    }

    @Override
    public int getAttempts() {
        return score;
    }

    @Override
    public AnswerState getStatus() {
        // An exact, case-sensitive match is required. The view builds the user answer from these
        // same lowercased words joined by single spaces, so placing every chip in order yields an
        // equal string.
        if (userAnswer == null || userAnswer.isEmpty()) return AnswerState.Empty;
        else if (userAnswer.equals(answer)) return AnswerState.Correct;
        else return AnswerState.Wrong;
    }

    @Override
    public boolean isAnswered() {
        return finished;
    }

    @Override
    public int getTimeSpent() {
        return hintState;
    }

    @Override
    public String getAnswer() {
        return answer;
    }

    @Override
    public String getHint() {
        return userAnswer;
    }

    @Override
    public void setTimeSpent(int timeSpent) {
        this.score = timeSpent;
    }

    @Override
    public void reset() {
        finished = true;
    }

    @Override
    public int getScore() {
        return position;
    }

    public String getSentence() {
        return sentence;
    }

    String[] getWords() {
        return words;
    }

    public void setUserAnswer(String answer) {
        this.userAnswer = answer;
    }

    public SentenceItem(String question, String sentence, Locale languageCode) {
        this.question = question;
        this.sentence = sentence;
        String[] arr = StringSanitizer.splitByChar(sentence, ' ');
        ArrayList<String> lst = new ArrayList<>();
        for (String word : arr) {
            word = StringSanitizer.trimDelimiters(word, StringSanitizer.punctuationChars);
            // A piece that was only punctuation is empty after trimming and is dropped, so it gets
            // no chip and no place in the answer.
            if (word.length() > 0) {
                lst.add(word.toLowerCase(languageCode));
            }
        }
        words = lst.toArray(new String[0]);
        StringBuilder answer = new StringBuilder();
        // Example: words ["the", "cat"] give "the cat" with no trailing space. An empty word list
        // gives an empty answer, and getStatus never reports that as Correct, because an empty
        // user answer returns Empty first.
        for (int i = 0; i < words.length; i++) {
            answer.append(words[i]);
            if (i < words.length - 1) answer.append(" ");
        }
        this.answer = answer.toString();
        position = -1;
    }
}
