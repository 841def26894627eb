/*
 * Holds one word pair with its language codes and training counters, as TrainingDbHelper reads it
 * from and writes it to the training table. The answered flag lives only in memory, because no
 * column stores it, and it can only be switched on.
 */
package com.bratenix.dictionarylibrary.training;

public class TrainingItem
{
    /**
     * Row key assigned by the database on insert; only code in this package can set it.
     */
    private int id;
    private String word1;
    private String word2;
    private String langCode1;
    private String langCode2;
    private int askingCount;
    private int correctCount;
    private boolean memorized;
    private boolean bookmarked;
    private boolean answered = false;

    public int getId() { return this.id; }
    public boolean isAnswered() { return this.answered; }
    public String getLangCode1() { return this.langCode1; }
    public String getLangCode2() { return this.langCode2; }
    int getAskingCount(){ return this.askingCount; }
    int getCorrectCount(){ return this.correctCount; }
    public String getWord1() { return this.word1; }
    public String getWord2() { return this.word2; }
    public boolean isBookmarked() { return this.bookmarked; }
    public boolean isMemorized(){ return this.memorized; }

    public void setBookmarked(boolean bookmarked) { this.bookmarked = bookmarked;}
    void setId(int id) { this.id = id; }
    /**
     * A one-way switch: nothing here sets answered back to false.
     */
    public void markAnswered() { this.answered = true; }
    public void setMemorized(boolean flag) { this.memorized = flag; }
    public void setLangCode1(String code) { this.langCode1 = code; }
    public void setLangCode2(String code) { this.langCode2 = code; }
    public void setAskingCount(int count) { this.askingCount = count; }
    void setCorrectCount(int count) { this.correctCount = count; }
    public void setWord1(String word) { this.word1 = word; }
    public void setWord2(String word) { this.word2 = word; }
}
