/*
 * Static scoring helpers: a lazily loaded lifetime score kept in preferences, plus formulas for
 * per-round deltas and streak bonuses.
 */
package app.listener;

import app.util.Prefs;

public abstract class ScoreHelper {
    /**
     * The value -1 means the score has not yet been read from preferences.
     */
    private static int lifeTimeScore = -1;

    public static void addLifeTimeScore(int points) {
        lifeTimeScore = getLifeTimeScore();
        lifeTimeScore += points;
        Prefs.putIntPref("mUserLifeTimeScoreKey", lifeTimeScore);
    }

    public static int computeClampedDelta(int reactAverage, int avgCorrect, int avgMistake, int elapsedTime) {
        // The result falls as user level and elapsedTime/reactAverage rise (integer division, so
        // reactAverage must not be 0), clamped to -5..5. For example, level 4, elapsed 3000 and
        // average 1000 give 35-20-3=12, which is clamped to 5.
        int maxDelta = Math.min(Math.max(-5, 35 - Prefs.getUserLevel() * 5 - elapsedTime / reactAverage), 5);
        return Math.max((avgCorrect - avgMistake) * maxDelta, 0);
    }

    public static int computeRatingDelta(int reactAverage, int avgCorrect, int avgMistake, int elapsedTime) {
        // The same clamp shifted by 10, so each correct answer is worth 5 to 15 and each mistake
        // costs 10.
        int maxDelta = Math.min(Math.max(-5, 35 - Prefs.getUserLevel() * 5 - elapsedTime / reactAverage), 5) + 10;
        return avgCorrect * maxDelta + avgMistake * -10;
    }

    public static int computeStreakBonus(int combo, boolean gotAllCorrect) {
        // For example, combo 23 gives 23/5+10 = 14.
        if (gotAllCorrect) return combo / 5 + 10;
        else return -10;
    }

    public static int getLifeTimeScore() {
        if (lifeTimeScore == -1) lifeTimeScore = Prefs.getIntPref("mUserLifeTimeScoreKey", 0);
        return lifeTimeScore;
    }
}
