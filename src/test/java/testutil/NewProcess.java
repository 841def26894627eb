package testutil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.util.Device;
import app.util.Prefs;

/** Puts the app's static caches back to how a newly started process has them. */
public final class NewProcess {
    /** Classes that keep one instance (often holding a Context or database) in a static field "instance". */
    private static final String[] SINGLETONS = {
            "app.util.ConsentChecker", "app.util.ConsentManager", "app.phrase.ui.PhrasesDbHelper",
            "app.config.AppConfig", "app.translate.HistoryStore", "app.listener.PhraseLoader",
            "app.dictionary.WordTypeLabels", "app.dictionary2.FavoritesDatabase", "app.dictionary2.HistoryDatabase",
            "app.lesson.LessonDatabase", "timing.TimeUtils",
            "com.bratenix.dictionarylibrary.training.TrainingRecordDatabase",
            "com.bratenix.dictionarylibrary.training.TrainingDbHelper",
            "com.bratenix.dictionarylibrary.training.WordListManager",
            "com.bratenix.dictionarylibrary.training.QuestionStatsTracker",
            "com.bratenix.dictionarylibrary.test.TestResultsDatabase",
            "com.bratenix.dictionarylibrary.player.PlaylistManager"};

    private NewProcess() {
    }

    public static Context start() {
        for (Field f : Prefs.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
            Class<?> t = f.getType();
            Object initial = null;
            if (t == boolean.class) initial = Boolean.FALSE;
            else if (t == float.class) initial = 0f;
            else if (t == int.class) initial = f.getName().equals("wordWidgetSelectedListId") ? -3 : -1;
            set(f, initial);
        }
        setStatic(Device.class, "totalCoins", -1);
        setStatic(Device.class, "previousTotal", 0);
        for (String name : SINGLETONS) {
            setStatic(name, "instance", null);
        }
        setStatic("app.phrase.ui.PhrasesDbHelper", "rowCount", -1L);
        setStatic("com.bratenix.dictionarylibrary.training.TrainingDbHelper", "rowCount", -1L);
        setStatic("app.listener.TtsHelper", "engine", null);
        setStatic("app.listener.TtsHelper", "initState", 0);
        setStatic("app.listener.ScoreHelper", "lifeTimeScore", -1);
        setStatic("app.base.BaseScreen", "adProvider", null);
        setStatic("app.base.BaseScreen", "interstitialAd", null);
        setStatic("app.dialog.BasePopup", "current", null);
        setStatic("app.setup.SearchBarView", "activeSearch", null);
        setStatic("app.dialog.RatePrompt", "shouldShow", false);
        setStatic("app.dictionary.TranslationEntry", "verbs", null);
        setStatic("app.icon.IconView", "cachedTypeface", null);
        setStatic("app.dictionary.SearchScreen", "lastWord", "");
        setStatic("app.dictionary.SearchScreen", "lastEntry", null);
        setStatic("app.settings.OptionsDialog", "dataChanged", false);
        setStatic("app.settings.OptionsDialog", "reminderChanged", false);
        setStatic("app.settings.OptionsDialog", "settingsChanged", false);
        setStatic("app.phrase.ui.AddWordScreen", "selectedListId", -1);
        setStatic("app.phrase.ui.AddWordScreen", "wordAdded", false);
        Context context = RuntimeEnvironment.getApplication();
        Prefs.init(context);
        try {
            Method apply = app.util.Theme.class.getDeclaredMethod("apply");
            apply.setAccessible(true);
            apply.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return context;
    }

    public static void setStatic(String className, String name, Object value) {
        try {
            setStatic(Class.forName(className), name, value);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            set(type.getDeclaredField(name), value);
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Field f, Object value) {
        try {
            f.setAccessible(true);
            f.set(null, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
