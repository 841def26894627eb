package com.bratenix.dictionarylibrary.writing;

/// <summary>
/// Represents a single answer cell in a word.
/// Stores the correct letter, the user's entry, and whether the cell is pre-filled.
/// </summary>
public class LetterCell {

    private final char answer;
    private char userLetter = '\0';
    private boolean prefilled;

    public LetterCell(char answer) {
        this.answer = answer;
        this.prefilled = (answer == ' '); // Spaces are always pre-filled
        if (this.prefilled) {
            userLetter = answer;
        }
    }

    /// <summary>
    /// The correct letter for this cell.
    /// </summary>
    public char getAnswer() {
        return answer;
    }

    /// <summary>
    /// The letter entered by the user.
    /// </summary>
    public char getUserLetter() {
        return userLetter;
    }

    /// <summary>
    /// True if this cell is filled in advance (such as a space) and is skipped by the cursor.
    /// </summary>
    public boolean isPrefilled() {
        return prefilled;
    }

    public void setPrefilled(boolean value) {
        prefilled = value;

        // A prefilled cell shows its answer
        if (value) {
            userLetter = answer;
        }
    }

    public void setUserLetter(char userLetter) {
        this.userLetter = userLetter;
    }
}
