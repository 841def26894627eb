/*
 * The icons of the Lists tab's tiles.
 */
package graphics;

import com.bratenix.ukrengfree.R;

public final class MenuIcons {
    public static final int dictionary = R.drawable.menu_dictionary;
    public static final int translator = R.drawable.menu_translator;
    public static final int favorites = R.drawable.menu_favorites;
    public static final int history = R.drawable.menu_history;
    public static final int phrases = R.drawable.menu_phrases;
    public static final int verbs = R.drawable.menu_verbs;
    public static final int audioPlayer = R.drawable.menu_audio_player;
    public static final int exportData = R.drawable.menu_export;
    public static final int wordLists = R.drawable.menu_word_lists;

    private MenuIcons() {
    }
}
