/*
 * Keeps a coin balance for users without premium access. The balance is cached in memory and
 * persisted twice, as an encoded token string and as a plain int. Loading prefers the token and
 * falls back to the int, with a default of 1100, and every change rewrites both. previousTotal
 * holds the balance before the latest change or snapshot, so callers can compare the old and new
 * totals. With premium access, changes are ignored and the balance always reads as 1000000.
 */
package app.util;

public abstract class Device {
    private static int totalCoins = -1, previousTotal; // -1 = ?

    /**
     * Math.abs makes the sign of the argument irrelevant. The forced load ensures previousTotal
     * gets the stored balance, not the -1 sentinel.
     */
    public static void addCoins(int coins) {
        if (!Prefs.hasPremiumAccess()) {
            if (totalCoins < 0) {
                getTotalCoins();
            }

            previousTotal = totalCoins;
            totalCoins = getTotalCoins() + Math.abs(coins);
            Prefs.putStringPref("wordlistNamesTokenKey", buildToken());
            Prefs.putIntPref("mUserTotalCoinKey", totalCoins);
        }
    }

    // Decodes the coin count from the stored token; -1 when there is none
    private static int parseToken(String token) {
        // An empty token tells getTotalCoins to fall back to the plain int key.
        if (token.isEmpty()) {
            return -1;
        } else {
            String availableNoises = "ABcdEFghIJklMNopRStuVYzqWXabC";
            var coins = new StringBuilder();
            for (int i = 0; i < token.length(); i++) {
                // Subtracting twice the position from a character's index in the alphabet string
                // recovers one decimal digit. Padding characters sit at offset 10, so they decode
                // to 10 and end the loop.
                int j = availableNoises.indexOf(token.charAt(i)) - (i * 2);
                if (j > 9) {
                    break;
                } else {
                    coins.append(j);
                }
            }
            return Integer.parseInt(coins.toString());
        }
    }

    // Encodes the coin count, padded to at least 8 characters
    private static String buildToken() {
        var coins = String.valueOf(totalCoins);
        String availableNoises = "ABcdEFghIJklMNopRStuVYzqWXabC";
        var token = new StringBuilder();
        for (int i = 0; i < coins.length(); i++) {
            // Digit d at position i is written as the character at index i * 2 + d, so each
            // position draws from its own window of the alphabet string.
            token.append(availableNoises.charAt(i * 2 + Integer.parseInt(String.valueOf(coins.charAt(i)))));
        }

        // Pads the token to 8 characters using index i * 2 + 10, which parseToken treats as the
        // end.
        for (int i = token.length(); i < 8; i++) {
            token.append(availableNoises.charAt(i * 2 + 10));
        }

        return token.toString();
    }

    public static int getPreviousTotal() {
        return previousTotal;
    }

    public static int getTotalCoins() {
        if (Prefs.hasPremiumAccess()) {
            return 1000000;
        } else if (totalCoins == -1) { // =?
            totalCoins = parseToken(Prefs.getStringPref("wordlistNamesTokenKey", ""));
            if (totalCoins == -1) {
                // Falls back to the plain int with a default of 1100 and raises negative values to
                // 0. It then writes the token so the next load reads from the token.
                totalCoins = Prefs.getIntPref("mUserTotalCoinKey", 1100);
                if (totalCoins < 0) {
                    totalCoins = 0;
                }
                Prefs.putStringPref("wordlistNamesTokenKey", buildToken());
            }
            // Setting previousTotal on load means a fresh load reports no change.
            previousTotal = totalCoins;
        }
        return totalCoins;
    }

    public static void snapshotPrevious() {
        // Makes later comparisons against previousTotal show only changes made after this call.
        previousTotal = getTotalCoins();
    }

    public static void spendCoins(int coins) {
        if (!Prefs.hasPremiumAccess()) {
            if (totalCoins < 0) {
                getTotalCoins();
            }

            previousTotal = totalCoins;
            totalCoins = getTotalCoins() - Math.abs(coins);
            // Spending more than the balance leaves 0 instead of a negative value. For example, a
            // balance of 30 with a spend of 50 gives 0.
            if (totalCoins < 0) {
                totalCoins = 0;
            }
            Prefs.putStringPref("wordlistNamesTokenKey", buildToken());
            Prefs.putIntPref("mUserTotalCoinKey", totalCoins);
        }
    }
}
