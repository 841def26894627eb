/*
 * The icons of the Practice tab's tests and games.
 */
package app.icons;

import com.bratenix.ukrengfree.R;

public final class Icons {
    public static final int test = R.drawable.test_choice;
    public static final int writingTest = R.drawable.test_writing;
    public static final int wordFilling = R.drawable.test_word_filling;
    public static final int listeningTest = R.drawable.test_listening;
    public static final int listeningWriting = R.drawable.test_listen_write;
    public static final int speakingTest = R.drawable.test_speaking;
    public static final int dualGame = R.drawable.game_dual;
    public static final int matchingGame = R.drawable.game_matching;
    public static final int trueOrFalse = R.drawable.game_true_false;
    public static final int fallingGame = R.drawable.game_falling;
    public static final int findWord = R.drawable.game_find_word;
    public static final int gapFilling = R.drawable.game_gap_filling;
    public static final int flashcard = R.drawable.game_flashcard;
    public static final int sentence = R.drawable.test_sentence;

    private Icons() {
    }
}
