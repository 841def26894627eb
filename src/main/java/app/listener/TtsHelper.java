/*
 * Wraps one shared TextToSpeech engine in static state. init creates it asynchronously with the
 * Google engine package, and onInit records success or failure. speak and speakWithRate then
 * choose a locale and speak, returning a SpeechResult that carries error text for the user.
 * Locales per language come from a two-slot in-memory cache backed by "accentFor-" preferences,
 * which rememberLanguage and saveAccent fill from the engine's installed voices. While no engine
 * exists, the voice queries return null and speaking reports NOT_OPENED.
 */
package app.listener;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import app.util.Prefs;
import app.util.StringSanitizer;

public abstract class TtsHelper {

    // -1: initialization failed, 0: not initialized, 1: initialized
    private static int initState = 0;
    /**
     * Null before init, after a failed initialization, and after shutdown or clearEngine.
     */
    private static TextToSpeech engine;
    /**
     * Text of the last speak request, used to turn a repeated request into a stop.
     */
    private static String lastText = "";
    /**
     * Two-slot cache of chosen locales, filled in order by localeFor and saveAccent. Once both
     * slots hold other languages, further languages are resolved on each call without being
     * cached.
     */
    private static final Locale[] locales = new Locale[2];
    /**
     * Lists each installed voice's locale once, deduplicated by display name and skipping voices
     * flagged "notInstalled". Returns null when there is no engine or no voices; if reading the
     * voices throws, the error is logged and the list built so far, or null, is returned.
     */
    public static ArrayList getInstalledLocales() {
        if (null != engine) {
            ArrayList<Locale> Locales = null;
            try {
                Set<Voice> voices = engine.getVoices();

                if (voices != null && voices.size() != 0) {
                    int arrayLen = voices.size();
                    Voice[] voicesArray = new Voice[arrayLen];
                    voices.toArray(voicesArray);

                    ArrayList<String> mVoiceList = new ArrayList<>();
                    Locales = new ArrayList<>();
                    Voice _voice;
                    for (int i = 0; i < arrayLen; i++) {
                        _voice = voicesArray[i];
                        if (!_voice.getFeatures().contains("notInstalled")) {
                            if (!mVoiceList.contains(_voice.getLocale().getDisplayName())) {
                                mVoiceList.add(_voice.getLocale().getDisplayName());
                                Locales.add(_voice.getLocale());
                            }
                        }
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                Analytics.logError("TTSHelper.getInstalledLangs", e);
            }
            return Locales;
        } else {
            return null;
        }
    }

    /**
     * Language codes that isSupported accepts; SpeechResult uses this to choose between a
     * missing-data hint and a not-supported message.
     */
    private static final String[] supportedLanguages = new String[]{"en", "fr", "es", "de", "pt", "it", "ar", "cs", "da", "el", "zh", "bg", "hu", "id", "nl", "no", "nb", "pl", "ru", "ro", "sk", "sv", "tr", "uk", "ko", "fi", "hi", "ms", "lv", "ja", "tl", "fil", "et", "bn", "km", "ne", "si", "th", "vi", "ca", "lt"};

    public static void clearEngine() {
        // Drops the reference without stopping or shutting the engine down; the next init creates
        // a new engine.
        engine = null;
    }

    /**
     * The engine's init callback. On success it applies the locale given to init; otherwise it
     * clears the engine and sets the state to -1, so the next init starts over.
     */
    private static void onInit(Locale locale, int status) {
        try {
            if (status == TextToSpeech.SUCCESS) {
                engine.setLanguage(locale);
                initState = 1;
            } else {
                engine = null;
                initState = -1;
            }
        } catch (Exception e) {
            engine = null;
            initState = -1;
            Analytics.logError("TTSHelper.install", e);
        }
    }

    public static int getInitState() {
        return initState;
    }

    public static TextToSpeech getEngine() {
        return engine;
    }

    public static boolean isAvailable() {
        // Also requires at least one TTS engine on the device.
        return engine != null && engine.getEngines().size() != 0;
    }

    public static void init(final Context ctx, final Locale currentLocale) {
        // A failed earlier attempt is reset so a new engine can be created. An existing engine is
        // otherwise kept, so a pending or finished initialization is not repeated.
        if (initState == -1) {
            initState = 0;
            engine = null;
        }
        if (null == engine) {
            engine = new TextToSpeech(ctx, status -> onInit(currentLocale, status), "com.google.android.tts");
        }
    }

    /**
     * Reports whether any installed voice has language l0 and l1, in result[0] and result[1],
     * stopping once both match. Returns null when there is no engine or no voices; an exception is
     * logged and the partial result returned.
     */
    public static Boolean[] checkVoices(String l0, String l1) {
        if (null == engine) return null;
        Boolean[] result = new Boolean[2];
        result[0] = false;
        result[1] = false;
        try {
            Set<Voice> voices = engine.getVoices();
            if (voices == null || voices.size() == 0) {
                return null;
            }
            int arrayLen = voices.size();
            Voice[] voicesArray = new Voice[arrayLen];
            voices.toArray(voicesArray);
            Voice voice;
            for (int i = 0; i < arrayLen; i++) {
                voice = voicesArray[i];
                if (!voice.getFeatures().contains("notInstalled")) {
                    if (l0.equals(voice.getLocale().getLanguage()) && !result[0])
                        result[0] = true;
                    if (l1.equals(voice.getLocale().getLanguage()) && !result[1])
                        result[1] = true;
                    if (result[0] && result[1]) return result;
                }
            }
        } catch (Exception e) {
            Analytics.logError("TTSHelper.getInstalledLangs", e);
        }
        return result;
    }

    public static boolean isSupported(String lang) {
        for (String l : supportedLanguages) {
            if (l.equals(lang)) return true;
        }
        return false;
    }

    /**
     * Calling again with the same text while the engine is still speaking stops it and reports
     * SUCCESS, so a second tap acts as a stop. Otherwise it sets the rate, switches to the cached
     * or saved locale for lang and speaks, mapping the missing-data and not-supported results of
     * setLanguage to their statuses.
     */
    public static SpeechResult speakWithRate(String field, String lang, float speed) {
        lang = normalizeLanguage(lang);
        if (engine == null) {
            return new SpeechResult(SpeechStatus.NOT_OPENED, lang);
        }
        if (lastText.equals(field) && engine.isSpeaking()) {
            engine.stop();
            return new SpeechResult(SpeechStatus.SUCCESS, lang);
        }
        // Recorded before the language checks, so even a request that fails still counts as the
        // last text.
        lastText = field;
        engine.setSpeechRate(speed);
        SpeechStatus status;
        Locale locale = localeFor(lang);
        int result = engine.setLanguage(locale);
        if (TextToSpeech.LANG_MISSING_DATA == result) {
            status = SpeechStatus.LANG_MISSING_DATA;
        } else if (TextToSpeech.LANG_NOT_SUPPORTED == result) {
            status = SpeechStatus.LANG_NOT_SUPPORTED;
        } else {
            status = speakText(field);
        }
        return new SpeechResult(status, lang);
    }
    public static void shutdown() {
        if (null == engine) return;
        engine.stop();
        engine.shutdown();
        engine = null;
    }

    public enum SpeechStatus {
        NOT_INSTALL,
        NOT_OPENED,
        SUCCESS,
        LANG_MISSING_DATA,
        LANG_NOT_SUPPORTED,
        ERROR
    }

    public static String normalizeLanguage(String language) {
        if ("no".equals(language)) {
            return "nb";
        } else if ("tl".equals(language)) {
            return "fil";
        } else {
            return language;
        }
    }

    /**
     * Looks in the cache first. On a miss it builds the locale from the "accentFor-" preference
     * when that splits on '_' into exactly two parts, for example "en_GB" into language "en" and
     * country "GB", and otherwise from the bare language code. The new locale is then stored in
     * the first empty slot, if any.
     */
    public static Locale localeFor(String language) {
        language = normalizeLanguage(language);
        String languageCode = language;
        Locale toFind = null;
        for (Locale l : locales) {
            if (l != null && languageCode.equals(l.getLanguage())) {
                toFind = l;
                break;
            }
        }
        if (toFind == null) {
            final String[] split = StringSanitizer.splitByChar(Prefs.getStringPref("accentFor-" + language, ""), '_');
            if (split.length == 2) toFind = new Locale(split[0], split[1]);
            else toFind = new Locale(language);

            for (int i = 0; i < locales.length; i++) {
                if (null == locales[i]) {
                    locales[i] = toFind;
                    break;
                }
            }
        }
        return toFind;
    }

    public static void saveAccent(Locale l) {
        // Stored as language_country. The cache slot reused is the first one that is either empty
        // or already holds this language; if neither exists, nothing is cached.
        Prefs.putStringPref("accentFor-" + l.getLanguage(), l.getLanguage() + "_" + l.getCountry());
        for (int i = 0; i < locales.length; i++) {
            if (null == locales[i] || locales[i].getLanguage().equals(l.getLanguage())) {
                locales[i] = l;
                return;
            }
        }
    }

    /**
     * Only when no accent is saved yet for the normalized language, this saves the first installed
     * locale with that language code, so later localeFor calls use its country variant. With no
     * engine or no installed voices it does nothing.
     */
    public static void rememberLanguage(String language) {
        String key = "accentFor-" + normalizeLanguage(language);
        if (Prefs.getStringPref(key, "").isEmpty()) {
            ArrayList<Locale> availableLanguages = getInstalledLocales();
            if (availableLanguages == null || availableLanguages.size() == 0) {
                return;
            }
            language = normalizeLanguage(language);
            for (int i = 0; i < availableLanguages.size(); i++) {
                if (language.equals(availableLanguages.get(i).getLanguage())) {
                    saveAccent(availableLanguages.get(i));
                    break;
                }
            }
        }
    }

    private static SpeechStatus speakText(String text) {
        // QUEUE_FLUSH drops anything still queued or being spoken. SUCCESS here only means the
        // request was accepted; the audio plays afterwards.
        if (TextToSpeech.SUCCESS == engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, null)) {
            return SpeechStatus.SUCCESS;

        } else {
            return SpeechStatus.ERROR;
        }
    }

    public static SpeechResult speak(String text, String lang) {
        return speakWithRate(text, lang, Prefs.getSpeechRate());
    }

    /**
     * Turns a status into a title and message for the user; for SUCCESS both stay null.
     */
    public static class SpeechResult {
        private String message, title;
        private SpeechStatus status;

        public SpeechResult(SpeechStatus status, String language) {
            this.status = status;
            if (status != SpeechStatus.SUCCESS) {
                Locale locale = new Locale(language);
                switch (status) {
                    case ERROR:
                        title = "ERROR!";
                        message = "The text-to-speech engine cannot work.";
                        break;
                    case NOT_INSTALL:
                        title = "NO TTS Engine!";
                        message = "Could not find a text-to-speech engine installed on the device.";
                        break;
                    case LANG_MISSING_DATA:
                        title = "Missing Data!";
                        message = "Please install the language data or connect to the internet. Language: " + locale.getDisplayName();
                        break;
                    case LANG_NOT_SUPPORTED:
                        // LANG_NOT_SUPPORTED is refined by engine state, and the stored status can
                        // change to NOT_OPENED or NOT_INSTALL. A listed language on the Google
                        // engine is reported as missing data; on another engine the message asks
                        // the user to install Google's engine.
                        if (engine == null) {
                            this.status = SpeechStatus.NOT_OPENED;
                            title = "Cannot Connect to Engine!";
                            message = "Cannot connect to the text-to-speech engine.";
                        } else if (engine.getDefaultEngine() == null) {
                            this.status = SpeechStatus.NOT_INSTALL;
                            title = "NO TTS Engine!";
                            message = "Could not find a text-to-speech engine installed on the device.";
                        } else if (isSupported(language)) {
                            if ("com.google.android.tts".equals(engine.getDefaultEngine())) {
                                title = "Missing Data!";
                                message = "Please install the language data or connect to the internet. Language: " + locale.getDisplayName();
                            } else {
                                title = "Language is not Supported!";
                                message = engine.getDefaultEngine() + " text-to-speech engine does not support " + locale.getDisplayName(new Locale("en")) + " language. Please go to Play Store and install Google Text-to-Speech application.";
                            }
                        } else {
                            title = "Language is not Supported!";
                            message = "This language is not supported. Language: " + locale.getDisplayName();
                        }
                        break;
                    case NOT_OPENED:
                        title = "Cannot connect to the text-to-speech engine!";
                        message = "Make sure you have an active text-to-speech engine installed on your device.";
                        break;
                }
            }
        }

        public String getMessage() {
            return message;
        }

        public String getTitle() {
            return title;
        }

        public SpeechStatus getStatus() {
            return status;
        }
    }
}
