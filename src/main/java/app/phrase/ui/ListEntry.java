/*
 * Holds one word list's id, item index and language pair as plain mutable state filled in through
 * setters.
 */
package app.phrase.ui;

public class ListEntry {

    private int itemIndex;
    private String targetLanguage;
    private String sourceLanguage;
    private int listId;

    /**
     * Package-private, and leaves listId at 0 and both languages null until the setters run.
     */
    ListEntry() {
    }

    public int getListId() {
        return this.listId;
    }

    public String getTargetLanguage() {
        return this.targetLanguage;
    }

    public String getSourceLanguage() {
        return this.sourceLanguage;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public void setTargetLanguage(String targetLanguage) {
        this.targetLanguage = targetLanguage;
    }

    public void setSourceLanguage(String sourceLanguage) {
        this.sourceLanguage = sourceLanguage;
    }
}
