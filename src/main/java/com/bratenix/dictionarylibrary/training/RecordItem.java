/*
 * Holds one word's practice history: a separate QuestionCounts for reading, writing, listening and
 * speaking, a learned flag and the time it was last asked. TrainingRecordDatabase builds these
 * either from table rows through the package-private setters or fresh for a first answer, updates
 * the counts, and then inserts or updates the row depending on whether the id is still -1.
 */
package com.bratenix.dictionarylibrary.training;

public class RecordItem
{
    public boolean flag;
    /**
     * Stays -1 until the record is read back from the database; recordAnswer inserts when it is -1
     * and updates otherwise.
     */
    private int id;
    private int wordItemId;
    private QuestionCounts readingCounts;
    private QuestionCounts writingCounts;
    private QuestionCounts listeningCounts;
    private QuestionCounts speakingCounts;
    private boolean learned;
    /**
     * Minutes since the Unix epoch when set by recordAnswer, which keeps the value within int
     * range.
     */
    private int lastAskingTime;

    public int getId() {
        return this.id;
    }

    void setId(final int id) {
        this.id = id;
    }

    public int getWordItemId() {
        return this.wordItemId;
    }

    void setWordItemId(final int wordItemId) {
        this.wordItemId = wordItemId;
    }

    public QuestionCounts getReadingCounts() {
        return this.readingCounts;
    }

    void setReadingCounts(final QuestionCounts readingCounts) {
        this.readingCounts = readingCounts;
    }

    public QuestionCounts getWritingCounts() {
        return this.writingCounts;
    }

    void setWritingCounts(final QuestionCounts writingCounts) {
        this.writingCounts = writingCounts;
    }

    public QuestionCounts getListeningCounts() {
        return this.listeningCounts;
    }

    void setListeningCounts(final QuestionCounts listeningCounts) {
        this.listeningCounts = listeningCounts;
    }

    public QuestionCounts getSpeakingCounts() {
        return this.speakingCounts;
    }

    void setSpeakingCounts(final QuestionCounts speakingCounts) {
        this.speakingCounts = speakingCounts;
    }

    public boolean isLearned() {
        return this.learned;
    }

    void setLearned(final boolean learned) {
        this.learned = learned;
    }

    public int getLastAskingTime() {
        return this.lastAskingTime;
    }

    void setLastAskingTime(final int lastAskingTime) {
        this.lastAskingTime = lastAskingTime;
    }

    /**
     * Used by the database loaders, which fill every counts field through the setters; until then
     * the counts are null.
     */
    RecordItem() {
        this.flag = false;
        this.id = -1;
    }

    /**
     * Starts a record for a word with no stored history, with a new QuestionCounts per skill and
     * id -1 so the first save inserts a row.
     */
    RecordItem(final int wordItemId) {
        this.flag = false;
        this.id = -1;
        this.wordItemId = wordItemId;
        this.readingCounts = new QuestionCounts();
        this.writingCounts = new QuestionCounts();
        this.listeningCounts = new QuestionCounts();
        this.speakingCounts = new QuestionCounts();
    }
}
