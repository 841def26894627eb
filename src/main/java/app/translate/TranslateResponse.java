/*
 * Holds the outcome of one request to the translation service (RemoteTranslator): the text sent
 * (translatedText), the service's JSON answers, one per line (alternatives), source and target
 * languages, the error that stopped it if any, and whether the caller may still retry (success),
 * all set once in the constructor.
 */
package app.translate;

import app.language.Language;

class TranslateResponse {
    private final Language fromLanguage;
    private final Language toLanguage;
    private final String translatedText;
    private final String[] alternatives;
    private final boolean success;
    private final Exception error;

    /**
     * Arguments come in a different order from the field declarations, with error before success,
     * so callers must match this order.
     */
    TranslateResponse(String translatedText, String[] alternatives, Language fromLanguage, Language toLanguage, Exception error, boolean success) {
        this.translatedText = translatedText;
        this.alternatives = alternatives;
        this.fromLanguage = fromLanguage;
        this.toLanguage = toLanguage;
        this.error = error;
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public Exception getError() {
        return error;
    }

    public Language getFromLanguage() {
        return fromLanguage;
    }

    String[] getAlternatives() {
        // Returns the same array the constructor received, so changes to it are seen by every
        // holder.
        return alternatives;
    }

    public String getTranslatedText() {
        return translatedText;
    }

    public Language getToLanguage() {
        return toLanguage;
    }
}
