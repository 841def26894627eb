/*
 * Parses one asset row of the form verb|meaning; a row splitting into fewer than two parts throws
 * on parts[1].
 */
package app.dictionary3;

import app.util.StringSanitizer;

class PhrasalVerb {
    private final String verb;
    private final String meaning;

    PhrasalVerb(String row) {
        String[] parts = StringSanitizer.splitByChar(row, '|');

        verb = parts[0];
        meaning = parts[1];
    }

    // GET

    public String getMeaning() {
        return meaning;
    }

    public String getVerb() {
        return verb;
    }
}
