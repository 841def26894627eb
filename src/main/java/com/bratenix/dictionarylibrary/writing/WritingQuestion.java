package com.bratenix.dictionarylibrary.writing;

import com.bratenix.dictionarylibrary.test.AnswerState;
import com.bratenix.dictionarylibrary.test.TestItem;
import com.bratenix.dictionarylibrary.training.TrainingItem;

import java.util.Locale;

import app.lesson.Sentence;

/// <summary>
/// Represents a single writing-practice question.
/// The user sees a prompt and must type the answer letter by letter.
/// Implements TestItem so it can be used by the shared question-view framework.
/// </summary>
public class WritingQuestion implements TestItem {

    private final String prompt;
    private final String answer;
    private final int wordId;
    private final LetterCell[] cells;

    private boolean solved = false;
    private int hintPenalty = 0;
    private int score;

    /// <summary>
    /// Creates a WritingQuestion from explicit prompt and answer strings.
    /// Each character of the answer becomes a LetterCell.
    /// </summary>
    private WritingQuestion(String prompt, String answer, int wordId) {
        this.prompt = prompt;
        this.answer = answer;
        this.wordId = wordId;

        char[] letters = answer.toCharArray();
        cells = new LetterCell[letters.length];
        for (int i = 0; i < letters.length; i++) {
            cells[i] = new LetterCell(letters[i]);
        }
    }

    public LetterCell[] getCells() {
        return cells;
    }

    @Override
    public void setSelected(int proficiency) {
        // Penalty grows with the word's character count
        hintPenalty = cells.length / 2 + 1 + proficiency;
    }

    /// <summary>
    /// The prompt shown to the user.
    /// </summary>
    @Override
    public String getQuestion() {
        return prompt;
    }

    @Override
    public int getAttempts() {
        return score;
    }

    /// <summary>
    /// Current state of the user's input (Empty / Wrong / Correct).
    /// </summary>
    @Override
    public AnswerState getStatus() {
        boolean hasAppeared = false;

        for (LetterCell c : cells) {
            if (c.isPrefilled()) continue;

            if (c.getUserLetter() != '\0') {
                if (c.getUserLetter() != c.getAnswer()) {
                    return AnswerState.Wrong;
                }
                hasAppeared = true;
            } else {
                if (hasAppeared) {
                    return AnswerState.Wrong; // gap in the middle means incomplete
                }
            }
        }

        if (!hasAppeared) return AnswerState.Empty;
        return AnswerState.Correct;
    }

    /// <summary>
    /// True once the question has been marked as answered.
    /// </summary>
    @Override
    public boolean isAnswered() {
        return solved;
    }

    /// <summary>
    /// Penalty computed by setSelected.
    /// </summary>
    @Override
    public int getTimeSpent() {
        return hintPenalty;
    }

    /// <summary>
    /// The word the user has to type.
    /// </summary>
    @Override
    public String getAnswer() {
        return answer;
    }

    @Override
    public String getHint() {
        char[] word = new char[cells.length];
        for (int i = 0; i < cells.length; i++) {
            if (cells[i].getUserLetter() == '\0') {
                word[i] = '_'; // placeholder for unfilled letters
            } else {
                word[i] = cells[i].getUserLetter();
            }
        }
        return String.valueOf(word);
    }

    @Override
    public void setTimeSpent(int value) {
        score = value;
    }

    @Override
    public void reset() {
        solved = true;
    }

    @Override
    public int getScore() {
        return wordId;
    }

    /// <summary>
    /// Factory for creating WritingQuestion instances from training data.
    /// Uses the given language code to choose and lower-case the answer.
    /// </summary>
    public static class WritingQuestionFactory {

        private final String language;

        public WritingQuestionFactory(String language) {
            this.language = language;
        }

        /// <summary>
        /// Creates a writing question from a TrainingItem.
        /// If the language matches Word1's language, Word1 is the answer;
        /// otherwise Word2 is the answer.
        /// </summary>
        public WritingQuestion createFromTraining(TrainingItem trainingItem) {
            String answerText;
            String promptText;

            if (language.equals(trainingItem.getLangCode1())) {
                answerText = trainingItem.getWord1().toLowerCase(new Locale(language));
                promptText = trainingItem.getWord2();
            } else {
                answerText = trainingItem.getWord2().toLowerCase(new Locale(language));
                promptText = trainingItem.getWord1();
            }
            return new WritingQuestion(promptText, answerText, trainingItem.getId());
        }

        /// <summary>
        /// Creates a writing question from a sentence.
        /// The first text becomes the answer; the second text is the prompt.
        /// </summary>
        public WritingQuestion createFromWord(Sentence item, int sentenceId) {
            return new WritingQuestion(item.getSecondText(), item.getFirstText(), sentenceId);
        }
    }
}
