package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import com.bratenix.dictionarylibrary.player.PlayerService;
import com.bratenix.ukrengfree.AppsActivity;
import com.bratenix.ukrengfree.MainActivity;

import app.listener.TtsHelper;
import app.util.Prefs;

/**
 * Starts the app as its users do, with Robolectric as the host, and does the host's part that a
 * device would: it answers the text-to-speech engine's start with success and English and Ukrainian
 * voices, and runs the work the app hands to other threads and to the main thread.
 */
public final class AppRunner {
    private AppRunner() {
    }

    private static ActivityController<MainActivity> mainController;

    /** Runs MainActivity with the intent; a first start runs the setup wizard and the seed import. */
    public static MainActivity startMain(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        mainController = controller;
        controller.setup();
        hostSpeechEngine();
        idle();
        return controller.get();
    }

    /** The first start of a new install, brought to its end (import done, wizard closed); then a new process. */
    public static void completeFirstStart() {
        NewProcess.start();
        MainActivity main = startMain(new Intent(Intent.ACTION_MAIN));
        waitFor(Prefs::isTrainingDbInstalled, 60000);
        Prefs.putBooleanPref("isSetupDialogShowedBefore", true);
        main.finish();
        idle();
        NewProcess.start();
    }

    /** The user leaves MainActivity for another screen and comes back to it. */
    public static void returnToMain() {
        mainController.pause().stop().restart().start().resume();
        idle();
    }

    /** Opens the activity that the given one started last (MainActivity's pages open AppsActivity), or null. */
    public static Activity followStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        ActivityController<? extends Activity> controller = next.getComponent() != null
                && next.getComponent().getClassName().equals(AppsActivity.class.getName())
                ? Robolectric.buildActivity(AppsActivity.class, next)
                : Robolectric.buildActivity(MainActivity.class, next);
        controller.setup();
        hostSpeechEngine();
        idle();
        return controller.get();
    }

    /** Registers the player service, created as the system would, for the player page to bind. */
    public static PlayerService hostPlayerService() {
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), PlayerService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                bind.getComponent(), service.onBind(bind));
        return service;
    }

    /** Opens a page as a menu tile does. */
    public static AppsActivity openPage(int pageId, int optionsId) {
        Intent intent = new Intent();
        intent.putExtra("pageId", pageId);
        intent.putExtra("optionsId", optionsId);
        ActivityController<AppsActivity> controller = Robolectric.buildActivity(AppsActivity.class, intent);
        controller.setup();
        hostSpeechEngine();
        idle();
        return controller.get();
    }

    /** The speech engine starts with success and has English and Ukrainian voices, as on a device. */
    public static void hostSpeechEngine() {
        TextToSpeech engine = TtsHelper.getEngine();
        if (engine != null && TtsHelper.getInitState() == 0) {
            for (String code : new String[]{"en", "uk"}) {
                Locale locale = new Locale(code);
                ShadowTextToSpeech.addLanguageAvailability(locale);
                ShadowTextToSpeech.addVoice(new Voice(code + "-voice", locale, Voice.QUALITY_NORMAL,
                        Voice.LATENCY_NORMAL, false, new HashSet<>()));
            }
            shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
    }

    /** Runs what is due on the main thread, letting work on other threads hand back its results. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            sleep(20);
        }
        idle();
    }

    /** The texts of the shown text views of the activity's window, in layout order. */
    public static List<String> screenText(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The views in the tree from root, root included, that are set visible there and pass the test, in layout order. */
    public static List<View> shown(View root, Predicate<View> test) {
        List<View> found = new ArrayList<>();
        collect(root, test, found);
        return found;
    }

    /** The views of that type in the tree from root that are set visible there, in layout order. */
    public static <T> List<T> shown(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (View view : shown(root, type::isInstance)) {
            found.add(type.cast(view));
        }
        return found;
    }

    private static void collect(View view, Predicate<View> test, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (test.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), test, found);
            }
        }
    }

    /** The shown view whose text is exactly the given one, or null. */
    public static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** The shown view in the tree from view whose text is exactly the given one, or null. */
    public static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view, or the nearest of its parents that takes taps, as a finger would. */
    public static void tap(View view) {
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        idle();
    }

    /** Taps the shown view with that text. */
    public static void tapText(Activity activity, String text) {
        TextView view = findText(activity, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on the screen: " + screenText(activity));
        }
        tap(view);
    }

    /** The first shown view with that tag (menu tiles are tagged with their page id), or null. */
    public static View findTag(Activity activity, Object tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
