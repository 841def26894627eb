/*
 * One phrase of the phrases book: a row of PhrasesDB.phrasesItems (PhrasesDbHelper), the two texts
 * with their language codes, its category, and the user's bookmark/known marks. The screens reach
 * the same fields under the names of their own view of it (word/meaning, source/target, ...).
 */
package app.phrase.ui;

public class Phrase {
    /** Set on a row that was deleted or no longer matches the list's filter; the list skips it. */
    public boolean hidden;

    private int id;
    private String sentence1;
    private String sentence2;
    private String langCode1;
    private String langCode2;
    private int categoryId;
    private boolean bookmark;
    private boolean byUser;
    private boolean known;

    public Phrase() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    // The first text, in langCode1

    public String getSentence1() {
        return sentence1;
    }

    public void setSentence1(String sentence1) {
        this.sentence1 = sentence1;
    }

    public String getWord() {
        return sentence1;
    }

    public void setWord(String word) {
        this.sentence1 = word;
    }

    public String getSourceText() {
        return sentence1;
    }

    public void setSourceText(String text) {
        this.sentence1 = text;
    }

    public String getText() {
        return sentence1;
    }

    public String getFirstText() {
        return sentence1;
    }

    // The second text, in langCode2

    public String getSentence2() {
        return sentence2;
    }

    public void setSentence2(String sentence2) {
        this.sentence2 = sentence2;
    }

    public String getMeaning() {
        return sentence2;
    }

    public void setMeaning(String meaning) {
        this.sentence2 = meaning;
    }

    public String getTargetText() {
        return sentence2;
    }

    public void setTargetText(String text) {
        this.sentence2 = text;
    }

    public String getTranslation() {
        return sentence2;
    }

    public String getSecondText() {
        return sentence2;
    }

    // The language codes of the two texts

    public String getLangCode1() {
        return langCode1;
    }

    public void setLangCode1(String langCode1) {
        this.langCode1 = langCode1;
    }

    public String getFirstLang() {
        return langCode1;
    }

    public String getLangCode() {
        return langCode1;
    }

    public String getLanguage() {
        return langCode1;
    }

    public void setSourceLanguage(String code) {
        this.langCode1 = code;
    }

    public String getLangCode2() {
        return langCode2;
    }

    public void setLangCode2(String langCode2) {
        this.langCode2 = langCode2;
    }

    public String getSecondLang() {
        return langCode2;
    }

    public void setTargetLanguage(String code) {
        this.langCode2 = code;
    }

    // The category (0..5, see PhrasesDbHelper.insertCategories)

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCategory() {
        return categoryId;
    }

    public void setCategory(int category) {
        this.categoryId = category;
    }

    public void setListId(int listId) {
        this.categoryId = listId;
    }

    // Marks

    public boolean hasBookmark() {
        return bookmark;
    }

    public void setBookmark(boolean bookmark) {
        this.bookmark = bookmark;
    }

    public boolean isBookmarked() {
        return bookmark;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmark = bookmarked;
    }

    public boolean isKnown() {
        return known;
    }

    public void setKnown(boolean known) {
        this.known = known;
    }

    /** The heart on a row marks the phrase as known. */
    public boolean isHeart() {
        return known;
    }

    public void setHeart(boolean heart) {
        this.known = heart;
    }

    /** True once the user has written or changed the texts. */
    public boolean isByUser() {
        return byUser;
    }

    public void setByUser(boolean byUser) {
        this.byUser = byUser;
    }

    public void setCustom(boolean custom) {
        this.byUser = custom;
    }
}
