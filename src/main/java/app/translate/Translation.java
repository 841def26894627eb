/*
 * Holds one translation record: source text, both languages, the translated text, and the bookmark
 * and deleted flags the popup toggles. The translated text starts empty and grows through
 * appendTranslation, while setTranslation replaces it outright.
 */
package app.translate;

import app.language.Language;

public class Translation {

    private Language sourceLanguage;
    private String text;
    private int count;
    private Language targetLanguage;
    private boolean deleted = false;

    private String translation = "";
    private boolean bookmarked;

    /**
     * Replaces three HTML character references with an apostrophe, a double quote and a newline,
     * then adds a newline separator only when text already exists, so appending "a" and then
     * "b&quot;" gives "a", a newline and "b" followed by a quote.
     */
    void appendTranslation(String translatedText) {

        translatedText = translatedText
                .replace("&#39;", "'")
                .replace("&quot;", "\"")
                .replace("&#10;", "\n");

        if (!translation.isEmpty())
            translation += "\n";

        translation += translatedText;
    }

    public Language getSourceLanguage() {
        return sourceLanguage;
    }

    public String getText() {
        return text;
    }

    public int getCount() {
        return count;
    }

    public Language getTargetLanguage() {
        return targetLanguage;
    }

    public String getTranslation() {
        return translation;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setSourceLanguage(Language sourceLanguage) {
        this.sourceLanguage = sourceLanguage;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTargetLanguage(Language targetLanguage) {
        this.targetLanguage = targetLanguage;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }
}
