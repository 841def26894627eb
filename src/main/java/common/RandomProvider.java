/*
 * The one random number source the tests share, for placing the right answer among the choices
 * and shuffling the words of a sentence.
 */
package common;

import java.util.Random;

public final class RandomProvider {
    public static final Random random = new Random();

    private RandomProvider() {
    }
}
