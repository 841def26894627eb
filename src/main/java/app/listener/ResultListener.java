/*
 * Callbacks from a game board to its screen: each judged answer with its item, and the end of the
 * game (all pairs matched, or the falling-words pile full).
 */
package app.listener;

import com.bratenix.dictionarylibrary.test.TestItem;

public interface ResultListener {
    void onAnswered(boolean isCorrect, TestItem item);

    void onCompleted();
}
