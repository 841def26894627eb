/*
 * The app's language pair and the settings that go with it: English and Ukrainian, in that fixed
 * order, and which of the two is the user's native language (chosen in the setup wizard and the
 * options, stored in Prefs as "nativeLangCode"). The other one is the language being learned.
 * Screens reach the one instance through BaseScreen.getAdProvider(), which also gives the ad unit ids.
 */
package app.config;

import android.content.Context;

import java.util.Locale;

import app.language.Language;
import app.util.Prefs;

public class AppConfig {
    private static final String NATIVE_KEY = "nativeLangCode";
    private static AppConfig instance;

    private final Language first = new Language("en");
    private final Language second = new Language("uk");
    private Language nativeLanguage;

    private AppConfig() {
        setNativeLanguage(Prefs.getStringPref(NATIVE_KEY, second.getCode()));
    }

    public static AppConfig getInstance(Context context) {
        Prefs.init(context);
        return getInstance();
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /** Makes the language with this code of the pair the native one; the caller stores the choice. */
    public void setNativeLanguage(String code) {
        nativeLanguage = second.getCode().equals(code) ? second : first;
    }

    // The pair in its fixed order

    public Language getLanguage1() {
        return first;
    }

    public Language getLanguage2() {
        return second;
    }

    public Language getFirstLanguage() {
        return first;
    }

    public Language getSecondLanguage() {
        return second;
    }

    public Language getFirst() {
        return first;
    }

    public Language getSecond() {
        return second;
    }

    public Language getFromLanguage() {
        return first;
    }

    public Language getToLanguage() {
        return second;
    }

    public Language getFrom() {
        return first;
    }

    public Language getTo() {
        return second;
    }

    // The user's native language

    public Language getNativeLanguage() {
        return nativeLanguage;
    }

    public Language getLanguage() {
        return nativeLanguage;
    }

    public Language getSourceLanguage() {
        return nativeLanguage;
    }

    public Language getSource() {
        return nativeLanguage;
    }

    public Language getUiLanguage() {
        return nativeLanguage;
    }

    public Language getBaseLanguage() {
        return nativeLanguage;
    }

    public Language getAppLanguage() {
        return nativeLanguage;
    }

    // The language being learned

    public Language getTargetLanguage() {
        return nativeLanguage == first ? second : first;
    }

    public Language getTarget() {
        return getTargetLanguage();
    }

    public Language getForeignLanguage() {
        return getTargetLanguage();
    }

    public Language getNextLanguage() {
        return getTargetLanguage();
    }

    public Language getDefaultLanguage() {
        return getTargetLanguage();
    }

    public Locale getLocale() {
        return getTargetLanguage().getLocale();
    }

    /** The pair has bundled phrases and verb lists. */
    public boolean hasPhrases() {
        return true;
    }

    public boolean hasVerbs() {
        return true;
    }

    // Ad units, served by the ads stand-in

    public String bannerAdUnitId() {
        return "banner";
    }

    public String interstitialAdUnitId() {
        return "interstitial";
    }

    public String getAdUnitId() {
        return "rewarded";
    }
}
