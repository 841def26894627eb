/*
 * Holds one dictionary word with its translation, the serialized source and target languages, the
 * row id it has in a store, a source marker and a deleted flag. Objects are built either from a
 * translation result or field by field through the setters when a database row is read.
 */
package app.dictionary2;

import app.dictionary.TranslationResult;

import app.language.Language;

public class DictionaryEntry {
    private String word;
    private String toLanguage;
    private String fromLanguage;
    /**
     * Set to -1 for rows loaded from favorites and 1 for rows loaded from history; it stays 0
     * otherwise, as in fromResult.
     */
    private int source;
    private String translation;
    private int entryId;
    /**
     * Set once the row is removed from its table, so a list card bound to this entry hides itself
     * on its next bind.
     */
    public boolean deleted = false;

    /**
     * Copies the word, the translation and both languages in serialized form from the result;
     * returns null for a null result, and entryId and source stay 0.
     */
    public static DictionaryEntry fromResult(TranslationResult result) {
        if (result == null)
            return null;

        DictionaryEntry entry = new DictionaryEntry();
        entry.word = result.getWord();
        entry.fromLanguage = Language.serialize(result.getFromLanguage());
        entry.toLanguage = Language.serialize(result.getToLanguage());
        entry.translation = result.getTranslation();
        return entry;
    }

    public int getSource() { return source; }
    public String getFromLanguage() {
        return fromLanguage;
    }
    public int getEntryId() {
        return entryId;
    }
    public String getTranslation() {
        return translation;
    }
    public String getToLanguage() {
        return toLanguage;
    }
    public String getWord() {
        return word;
    }
    public void setSource(int source) { this.source = source; }
    public void setFromLanguage(String fromLanguage) {
        this.fromLanguage = fromLanguage;
    }
    public void setEntryId(int entryId) {
        this.entryId = entryId;
    }
    public void setTranslation(String translation) {
        this.translation = translation;
    }
    public void setToLanguage(String toLanguage) {
        this.toLanguage = toLanguage;
    }
    public void setWord(String word) {
        this.word = word;
    }
    @Override
    public String toString() {
        // Without a translation only the word is shown; otherwise the translation follows on a new
        // line after a tab.
        if (translation == null)
            return word;
        return word + "\r\n\t" + translation;
    }
}
