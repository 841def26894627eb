/*
 * Process-wide cache of settings kept in a private SharedPreferences file named app_settings. init
 * must run before any read or write. Until then every getter returns its default and every put is
 * dropped. Each setting has a static field holding a not-loaded sentinel (-1, -3, 0.0 or false).
 * The getter loads the stored value once and keeps it, and the setter updates the field and the
 * store together. apply writes to disk asynchronously. The two premium flags are stored twice, as
 * a plain 0/1 and as a paired marker value under another key, and the marker is checked first.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class Prefs {
    /**
     * Only a true value stays cached. While a flag is false, its getter reads the store again on
     * every call.
     */
    private static boolean trainingDbInstalled = false, phrasesDbInstalled = false;
    /**
     * 0 is the not-loaded sentinel, so a stored 0 would be read back from the store on every call.
     */
    private static float fontSize = 0.0F, speechRate = 0.0F; // 0=null
    /**
     * wordWidgetSelectedListId uses -3 as its sentinel because its stored default is -1, which
     * must stay cacheable.
     */
    private static int firstLangCount = -1, secondLangCount = -1, userLevel = -1, maxAudioPlayMinutes = -1, playingSoundMinutes = -1, wordWidgetSelectedListId = -3, widgetWordContentCount = -1;
    // -1=?; -3=null
    private static int randomPhraseStatus = -1, randomWordStatus = -1, startDictionary = -1, repeatPlaylist = -1, hasLangButton = -1,
            sortFavorites = -1, autoChangeKeyboardLang = -1, showNotification = -1, vibrate = -1, playSound = -1, premium = -1, hasPreSub = -1;
    // -1=?; 0=false; 1=true
    private static SharedPreferences prefs = null;

    public static boolean isPhrasesDbInstalled() {
        if (!phrasesDbInstalled) {
            phrasesDbInstalled = getBooleanPref("isphrasesdbinstalled", false);
        }
        return phrasesDbInstalled;
    }

    public static boolean hasPremiumAccess() {
        // The marker key decides whenever it holds 997 (on) or 58 (off). Any other value,
        // including an absent key read as -1, falls back to appIsPremium with default 0.
        if (Prefs.premium == -1) {
            int i = Prefs.getIntPref("menuColorChangeIndexKey", -1);

            if (i == 997) {
                Prefs.premium = 1;} // true
            else if (i == 58) {
                Prefs.premium = 0;} // false

            if (Prefs.premium == -1) {
                Prefs.premium = Prefs.getIntPref("appIsPremium", 0); // or default false
                // Writes the marker that matches the loaded value, so later loads resolve from the
                // marker alone. For example, appIsPremium 1 stores marker 997.
                Prefs.putIntPref("menuColorChangeIndexKey", (Prefs.premium == 1) ? 997 : 58);
            }
        }

        // Applies the same scheme to the second flag, with markers 189 (on) and 51 (off) and
        // appHasPreSub as the plain key.
        if (Prefs.hasPreSub == -1) {
            int i = Prefs.getIntPref("dialogPanelOpenedCountKey", -1);

            if (i == 189) {
                Prefs.hasPreSub = 1;} // true
            else if (i == 51) {
                Prefs.hasPreSub = 0;} // false
            if (Prefs.hasPreSub == -1) {
                Prefs.hasPreSub = Prefs.getIntPref("appHasPreSub", 0); // or default false
                Prefs.putIntPref("dialogPanelOpenedCountKey", (Prefs.hasPreSub == 1) ? 189 : 51);
            }
        }

        // Either flag grants access, and both stay cached for the rest of the process once loaded.
        return Prefs.premium == 1 || Prefs.hasPreSub == 1;
    }

    public static boolean isSortFavorites() {
        if (Prefs.sortFavorites == -1) {
            Prefs.sortFavorites = Prefs.getIntPref("isSortFavsKey", 0); // or default false
        }

        return Prefs.sortFavorites == 1; // true
    }

    public static boolean isTrainingDbInstalled() {
        if (!trainingDbInstalled) {
            trainingDbInstalled = getBooleanPref("istrainingdbinstalled", false);
        }

        return trainingDbInstalled;
    }

    /**
     * Boolean settings are stored as ints 0 and 1, so in memory they can share the -1 not-loaded
     * sentinel.
     */
    public static void setAutoChangeKeyboardLang(boolean canAutoChangeKeyboardLang) {
        autoChangeKeyboardLang = canAutoChangeKeyboardLang ? 1 : 0;
        putIntPref("canAutoChangeKeyboardLang", autoChangeKeyboardLang);
    }

    /**
     * Without init the write is dropped, not queued. With init, apply saves asynchronously.
     */
    public static void putBooleanPref(String key, boolean value) {
        if (prefs != null) { prefs.edit().putBoolean(key, value).apply(); }
    }

    public static void setPlaySound(boolean canPlaySound) {
        playSound = canPlaySound ? 1 : 0;
        putIntPref("canPlaySound", playSound);
    }

    public static void setVibrate(boolean canVibrate) {
        vibrate = canVibrate ? 1 : 0;
        putIntPref("canVibrate", vibrate);
    }

    public static void putFloatPref(String key, float value) {
        if (prefs != null) { prefs.edit().putFloat(key, value).apply(); }
    }

    public static void setFontSize(float fontSize2) {
        fontSize = fontSize2;
        putFloatPref("fontSize", fontSize2);
    }

    public static void setHasLangButton(boolean hasLangButton2) {
        hasLangButton = hasLangButton2 ? 1 : 0;
        putIntPref("hasLangButtonKey", hasLangButton);
    }

    /**
     * Writes only when the value differs from the cached flag. A flag not loaded yet (-1) always
     * differs, so the first call always writes. The marker is written before the plain key.
     */
    public static void setHasPreSub(boolean str) {
        if (Prefs.hasPreSub != (str ? 1 : 0)) { // otherwise return
            Prefs.hasPreSub = str ? 1 : 0;
            Prefs.putIntPref("dialogPanelOpenedCountKey", str ? 189 : 51);
            Prefs.putIntPref("appHasPreSub", Prefs.hasPreSub);
        }
    }

    public static void putIntPref(String key, int value) {
        if (prefs != null) { prefs.edit().putInt(key, value).apply(); }
    }

    public static void setPhrasesDbInstalled(boolean phrasesDbInstalled2) {
        phrasesDbInstalled = phrasesDbInstalled2;
        putBooleanPref("isphrasesdbinstalled", phrasesDbInstalled);
    }

    public static void setPremium(boolean str) {
        // Follows the same rule as setHasPreSub, using markers 997 and 58 and the plain key
        // appIsPremium.
        if (Prefs.premium != (str ? 1 : 0)) { // otherwise return
            Prefs.premium = str ? 1 : 0;
            Prefs.putIntPref("menuColorChangeIndexKey", str ? 997 : 58);
            Prefs.putIntPref("appIsPremium", Prefs.premium);
        }
    }

    public static void setSortFavorites(boolean sortFavorites2) {
        sortFavorites = sortFavorites2 ? 1 : 0;
        putIntPref("isSortFavsKey", sortFavorites);
    }

    public static void setTrainingDbInstalled(boolean trainingDbInstalled2) {
        trainingDbInstalled = trainingDbInstalled2;
        putBooleanPref("istrainingdbinstalled", trainingDbInstalled);
    }

    public static void putLongPref(String str, long j) {
        if (prefs != null) {
            prefs.edit().putLong(str, j).apply();
        }
    }

    /**
     * Clamps to the range 10..999 before storing, so 5 becomes 10 and 1500 becomes 999.
     */
    public static void setMaxAudioPlayMinutes(int maxMin) {
        maxAudioPlayMinutes = maxMin;
        if (maxMin > 999) {
            maxAudioPlayMinutes = 999;
        } else if (maxMin < 10) {
            maxAudioPlayMinutes = 10;
        }

        putIntPref("maxAudioPlayMinute", maxAudioPlayMinutes);
    }

    /**
     * Stores the value as given, with no range check.
     */
    public static void setPlayingSoundMinutes(int playingSoundMinutes2) {
        playingSoundMinutes = playingSoundMinutes2;
        putIntPref("playingSoundMinutesForFB", playingSoundMinutes2);
    }

    public static void setRandomPhraseStatus(int randomPhraseStatus2) {
        randomPhraseStatus = randomPhraseStatus2;
        putIntPref("randomPhraseStatu", randomPhraseStatus2);
    }

    public static void setRandomWordStatus(int status) {
        randomWordStatus = status;
        putIntPref("randomWordStatu", status);
    }

    public static void setRepeatPlaylist(boolean repeatPlaylist2) {
        repeatPlaylist = repeatPlaylist2 ? 1 : 0;
        putIntPref("canRepeatPlaylist", repeatPlaylist2 ? 1 : 0);
    }

    public static void setShowNotification(boolean showNotification2) {
        int i = showNotification2 ? 1 : 0;
        showNotification = i;
        putIntPref("canShowNotification", i);
    }

    /**
     * Clamps to the range 0.2..2.0, so 0 is never stored and the 0.0 sentinel in getSpeechRate
     * stays distinct from a real rate.
     */
    public static void setSpeechRate(float speechRate2) {
        if (speechRate2 < 0.2f) {
            speechRate2 = 0.2f;
        } else if (speechRate2 > 2.0f) {
            speechRate2 = 2.0f;
        }
        speechRate = speechRate2;
        putFloatPref("SpeechRate", speechRate2);
    }

    public static void setStartDictionary(boolean startDictionary2) {
        startDictionary = startDictionary2 ? 1 : 0;
        putIntPref("canStartDictionary", startDictionary2 ? 1 : 0);
    }

    public static void incrementFirstLangCount() {
        // Loads the persisted count first, so increments continue from the stored value instead of
        // from 0.
        if (firstLangCount < 0) {
            firstLangCount = getIntPref("firstLangCount", 0);
        }
        int i = firstLangCount + 1;
        firstLangCount = i;
        putIntPref("firstLangCount", i);
    }

    public static void putStringPref(String key, String value) {
        if (prefs != null) { prefs.edit().putString(key, value).apply(); }
    }

    public static void incrementSecondLangCount() {
        if (secondLangCount < 0) {
            secondLangCount = getIntPref("SecondLangCount", 0);
        }
        int i = secondLangCount + 1;
        secondLangCount = i;
        putIntPref("SecondLangCount", i);
    }

    /**
     * Out-of-range values wrap instead of clamping: 5 becomes 1 and 0 becomes 4. getUserLevel, by
     * contrast, clamps a stored value into 1..4.
     */
    public static void setUserLevel(int userLevelMenu) {
        userLevel = userLevelMenu;
        if (userLevelMenu > 4) {
            userLevel = 1;
        } else if (userLevelMenu < 1) {
            userLevel = 4;
        }
        putIntPref("userLevelKey", userLevel);
    }

    public static boolean isAutoChangeKeyboardLang() {
        if (autoChangeKeyboardLang == -1) {
            // Defaults to true when nothing is stored. Play sound, repeat playlist and show
            // notification also default to true. Start dictionary, vibrate, sort favorites and the
            // lang button default to false.
            autoChangeKeyboardLang = getIntPref("canAutoChangeKeyboardLang", 1); // true
        }

        return autoChangeKeyboardLang == 1; // true
    }

    public static void setWidgetWordContentCount(int nextClickedWord) {
        widgetWordContentCount = nextClickedWord;
        putIntPref("widgetSetWordContentCount", nextClickedWord);
    }

    public static boolean isPlaySound() {
        if (playSound == -1) {
            playSound = getIntPref("canPlaySound", 1); // true
        }

        return playSound == 1; // true
    }

    public static void setWordWidgetSelectedListId(int showWordListID) {
        putIntPref("wordWidgetSelectedListID", showWordListID);
        wordWidgetSelectedListId = showWordListID;
    }

    public static boolean isRepeatPlaylist() {
        if (repeatPlaylist == -1) {
            repeatPlaylist = getIntPref("canRepeatPlaylist", 1); // true
        }

        return repeatPlaylist == 1; // true
    }

    public static boolean isShowNotification() {
        if (showNotification == -1) {
            showNotification = getIntPref("canShowNotification", 1); // true
        }

        return showNotification == 1; // true
    }

    public static boolean isStartDictionary() {
        if (startDictionary == -1) {
            startDictionary = getIntPref("canStartDictionary", 0); // false
        }

        return startDictionary == 1; // true
    }

    public static boolean isVibrate() {
        if (vibrate == -1) {
            vibrate = getIntPref("canVibrate", 0); // false
        }

        return vibrate == 1; // true
    }

    /**
     * These raw helpers return the passed default when init has not run and never touch the cached
     * fields.
     */
    public static boolean getBooleanPref(String str, boolean z) {
        return prefs == null ? z : prefs.getBoolean(str, z);
    }

    public static int getFirstLangCount() {
        if (firstLangCount < 0) {
            firstLangCount = getIntPref("firstLangCount", 0);
        }
        return firstLangCount;
    }

    public static float getFloatPref(String key, float defaultValue) {
        return prefs == null ? defaultValue : prefs.getFloat(key, defaultValue);
    }

    public static float getFontSize() {
        if (fontSize == 0.0F) {
            // Defaults to 19 when nothing is stored. Because 0 is the sentinel, a stored 0 is read
            // again on every call.
            fontSize = getFloatPref("fontSize", 19.0F); // defaultFontSize = 19f;
        }
        return fontSize;
    }

    public static int getIntPref(String key, int value) {
        return prefs == null ? value : prefs.getInt(key, value);
    }

    public static long getLongPref(String str, long j) {
        return prefs == null ? j : prefs.getLong(str, j);
    }

    public static int getMaxAudioPlayMinutes() {
        if (maxAudioPlayMinutes == -1) {
            // Defaults to 180 when nothing is stored. Clamping runs on every read, so an
            // out-of-range stored value is corrected in memory but not written back.
            maxAudioPlayMinutes = getIntPref("maxAudioPlayMinute", 180); // defaultMaxAudioPlayTime = 180
        }

        if (maxAudioPlayMinutes > 999) {
            maxAudioPlayMinutes = 999;
        } else if (maxAudioPlayMinutes < 10) {
            maxAudioPlayMinutes = 10;
        }

        return maxAudioPlayMinutes;
    }

    public static int getPlayingSoundMinutes() {
        if (playingSoundMinutes == -1) {
            playingSoundMinutes = getIntPref("playingSoundMinutesForFB", 0);
        }
        return playingSoundMinutes;
    }

    public static int getRandomPhraseStatus() {
        if (randomPhraseStatus == -1) {
            randomPhraseStatus = getIntPref("randomPhraseStatu", 0);
        }
        return randomPhraseStatus;
    }

    public static int getRandomWordStatus() {
        if (randomWordStatus == -1) {
            // Defaults to 1, whereas randomPhraseStatus defaults to 0.
            randomWordStatus = getIntPref("randomWordStatu", 1);
        }
        return randomWordStatus;
    }

    public static int getSecondLangCount() {
        if (secondLangCount < 0) {
            secondLangCount = getIntPref("SecondLangCount", 0);
        }
        return secondLangCount;
    }

    public static float getSpeechRate() {
        if (speechRate == 0.0F) {
            speechRate = getFloatPref("SpeechRate", 1.0F);
        }
        return speechRate;
    }

    public static String getStringPref(String key, String value) {
        return prefs == null ? value : prefs.getString(key, value);
    }

    public static int getUserLevel() {
        // Clamps only when loading, and defaults to level 1.
        if (userLevel == -1) {
            userLevel = getIntPref("userLevelKey", 1);
            if (userLevel > 4) {
                userLevel = 4;
            } else if (userLevel < 1) {
                userLevel = 1;
            }
        }
        return userLevel;
    }

    public static int getWidgetWordContentCount() {
        if (widgetWordContentCount == -1) {
            widgetWordContentCount = getIntPref("widgetSetWordContentCount", 0);
        }
        return widgetWordContentCount;
    }

    public static int getWordWidgetSelectedListId() {
        if (wordWidgetSelectedListId == -3) {
            // A stored -1 differs from the -3 sentinel, so it is cached after the first read.
            wordWidgetSelectedListId = getIntPref("wordWidgetSelectedListID", -1);
        }
        return wordWidgetSelectedListId;
    }

    public static boolean hasLangButton() {
        if (hasLangButton == -1) {
            hasLangButton = getIntPref("hasLangButtonKey", 0);
        }
        return hasLangButton == 1;
    }

    /**
     * Only the first call opens the file. Later calls, even with another context, are ignored.
     */
    public static void init(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        }
    }
}
