/*
 * One group of meanings in a dictionary record: the word-type code (the record's "t", such as 8 for
 * a noun; 0 where none is given), its translations, and the type's name once labels are applied.
 */
package app.dictionary;

public class SearchResult {
    private int type;
    private Meaning[] entries;
    private String label;

    public void setMatchCount(int type) {
        this.type = type;
    }

    /** The word-type code. */
    public int getMatchCount() {
        return type;
    }

    public int getType() {
        return type;
    }

    public void setEntries(Meaning[] entries) {
        this.entries = entries;
    }

    public Meaning[] getEntries() {
        return entries;
    }

    public Meaning[] getMeanings() {
        return entries;
    }

    void setQuery(String label) {
        this.label = label;
    }

    /** The name of the word type, set by Content.applyLabels. */
    public String getQuery() {
        return label;
    }

    public String getNote() {
        return label;
    }

    public String getLabel() {
        return label;
    }
}
