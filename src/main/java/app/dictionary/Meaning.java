/*
 * One translation of a word within a group of meanings, with how common it is (the record's "p";
 * 0 where none is given).
 */
package app.dictionary;

public class Meaning {
    private final String word;
    private final float frequency;

    public Meaning(String word, float frequency) {
        this.word = word;
        this.frequency = frequency;
    }

    public String word() {
        return word;
    }

    public String getText() {
        return word;
    }

    public float frequency() {
        return frequency;
    }

    public float getScore() {
        return frequency;
    }
}
