/*
 * A word's dictionary record (JsonHelper.deserializeContent): its groups of meanings ("m"), related
 * words to look up the other way ("s"), the keys of its sample sentences ("y"), and the header it
 * was found by.
 */
package app.dictionary;

public class Content {
    private SearchResult[] results = new SearchResult[0];
    private String[] synonyms;
    private String[] examples;
    private TranslationResult source;

    public void setResults(SearchResult[] results) {
        this.results = results;
    }

    public void setSynonyms(String[] synonyms) {
        this.synonyms = synonyms;
    }

    public void setExamples(String[] examples) {
        this.examples = examples;
    }

    public void setSource(TranslationResult source) {
        this.source = source;
    }

    /** The header the record was found by: the word, its direction and its short translation. */
    public TranslationResult getResult() {
        return source;
    }

    public TranslationResult getFirstResult() {
        return source;
    }

    public TranslationResult getTranslation() {
        return source;
    }

    public TranslationResult translation() {
        return source;
    }

    public TranslationResult getDictionary() {
        return source;
    }

    public TranslationResult getPair() {
        return source;
    }

    /** The groups of meanings, by word type. */
    public SearchResult[] results() {
        return results;
    }

    public SearchResult[] getResults() {
        return results;
    }

    public SearchResult[] getGroups() {
        return results;
    }

    /** Related words, looked up in the other direction. */
    public String[] suggestions() {
        return synonyms;
    }

    /** The keys of the sample sentences (Dictionary.getSentence). */
    public String[] samples() {
        return examples;
    }

    public String[] getSentences() {
        return examples;
    }

    /** Names each group's word type. */
    public void applyLabels(WordTypeLabels labels) {
        if (results == null)
            return;
        for (SearchResult result : results) {
            if (result != null)
                result.setQuery(labels.getLabel(result.getMatchCount()));
        }
    }

    public void applyTypeLabels(WordTypeLabels labels) {
        applyLabels(labels);
    }
}
