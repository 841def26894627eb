/*
 * Stand-in for the game-achievement service (the Play Games achievements a finished game checks
 * the player's lifetime score against), which can't be had here: each check is written to the
 * Android log with the lifetime score it would be judged on.
 */
package app.game;

import android.app.Activity;
import android.util.Log;

import app.listener.ScoreHelper;

public final class AchievementChecker {
    private static final String TAG = "Achievements";

    private AchievementChecker() {
    }

    public static void check(Activity activity) {
        Log.i(TAG, "check, lifetime score " + ScoreHelper.getLifeTimeScore());
    }
}
