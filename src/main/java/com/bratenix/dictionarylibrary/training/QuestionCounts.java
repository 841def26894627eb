/*
 * Answer counts for one skill (reading, writing, listening or speaking): questions asked, correct
 * and wrong answers, and the current run of correct answers. Stored as "total|correct|wrong|streak".
 */
package com.bratenix.dictionarylibrary.training;

import app.util.StringSanitizer;

public class QuestionCounts {
    private int total;
    private int correct;
    private int wrong;
    private int streak;

    public QuestionCounts() {
    }

    /** Reads the stored form "t|c|w|s"; missing or unreadable fields stay 0. */
    public QuestionCounts(String stored) {
        if (stored == null) {
            return;
        }
        String[] parts = StringSanitizer.splitByChar(stored, '|');
        this.total = parseField(parts, 0);
        this.correct = parseField(parts, 1);
        this.wrong = parseField(parts, 2);
        this.streak = parseField(parts, 3);
    }

    private static int parseField(String[] parts, int index) {
        if (parts == null || index >= parts.length || parts[index] == null) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[index].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public int getWrong() {
        return wrong;
    }

    public void setWrong(int wrong) {
        this.wrong = wrong;
    }

    public int getStreak() {
        return streak;
    }

    public void setStreak(int streak) {
        this.streak = streak;
    }

    @Override
    public String toString() {
        return total + "|" + correct + "|" + wrong + "|" + streak;
    }
}
