package start;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.util.Prefs;
import app.util.Theme;
import testutil.AppRunner;
import testutil.NewProcess;
import translator.TranslationServer;

/**
 * Starts the program as a user does, under Robolectric: MainActivity with the chosen launch
 * intent, then the page it opens. Prints the text on the screen and writes a screenshot.
 * Run through build/start.sh, which sets the start.* properties.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("start.first")) {
            NewProcess.start();
        } else {
            AppRunner.completeFirstStart();
        }
        // The light theme instead of the dark one, as chosen in the settings
        if (Boolean.getBoolean("start.light")) Theme.setLightTheme(true);
        // The system's part for the audio player page: the player service is there to bind, as on a device
        AppRunner.hostPlayerService();
        // The translation service's stand-in, on a free port unless start.translatorPort gives one
        TranslationServer translator = TranslationServer.start(Integer.getInteger("start.translatorPort", 0),
                RuntimeEnvironment.getApplication().getAssets().open("Database/trai.mer"));
        Prefs.putStringPref("translatorUrl", translator.getUrl());
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String word = System.getProperty("start.word", "");
        if (!word.isEmpty()) intent.putExtra("word", word);
        int pageId = Integer.getInteger("start.pageId", -1);
        if (pageId != -1) intent.putExtra("pageId", pageId);
        int menuId = Integer.getInteger("start.menuId", -1);
        if (menuId != -1) intent.putExtra("menuId", menuId);

        Activity shown = AppRunner.startMain(intent);
        int optionsId = Integer.getInteger("start.optionsId", -1);
        Activity page = AppRunner.followStarted(shown);
        if (page != null) {
            shown = page;
        } else if (optionsId != -1 && pageId == -1) {
            shown = AppRunner.openPage(32, optionsId);
        }

        System.out.println("=== " + shown.getClass().getSimpleName() + " ===");
        for (String text : AppRunner.screenText(shown)) {
            System.out.println(text);
        }
        File png = new File(System.getProperty("start.screenshot", "target/start.png")).getAbsoluteFile();
        AppRunner.screenshot(shown, png);
        translator.stop();
        System.out.println("=== screenshot: " + png + " ===");
    }
}
