/*
 * A "key#text" line, such as a sample sentence "s1#This is my house.", split at its first '#'.
 */
package app.dictionary;

public class DelimitedPair {
    private final String value;

    public DelimitedPair(String line) {
        int i = line.indexOf('#');
        value = i < 0 ? "" : line.substring(i + 1);
    }

    /** The text after the first '#'. */
    public String getValue() {
        return value;
    }
}
