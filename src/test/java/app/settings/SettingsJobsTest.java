package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import com.bratenix.dictionarylibrary.training.ListSpinner;
import com.bratenix.ukrengfree.AppsActivity;
import com.bratenix.ukrengfree.MainActivity;

import app.dictionary2.DictionaryEntry;
import app.dictionary2.FavoritesDatabase;
import app.icon.Symbol;
import app.listener.TtsHelper;
import app.util.Device;
import app.util.Prefs;
import app.util.Theme;
import testutil.AppRunner;
import ui.widgets.RateBar;

/**
 * Settings (23), options (32, sections 0..7), export (31) and the daily-word reminder run from the
 * start; the reminder is fired as the host fires an alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    @Test
    public void savedReminderIsScheduledAndPostsTheDailyWordThatOpensTheDictionaryAndAddsToFavourites() throws Exception {
        AppRunner.completeFirstStart();
        Context context = RuntimeEnvironment.getApplication();
        AppRunner.startMain(new Intent(Intent.ACTION_MAIN));
        AppsActivity page = AppRunner.openPage(32, 6);
        AppRunner.tapText(page, "19:35");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        find(page.getWindow().getDecorView(), ListSpinner.class, null).setSelectedIndex(1);
        AppRunner.tapText(page, Symbol.VolumeOff.text);
        AppRunner.tapText(page, "Save");
        page.finish();
        AppRunner.returnToMain();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(-1, fired.getIntExtra("listID", -9));
        assertFalse(fired.getBooleanExtra("silent", true));

        alarms.fireAlarm(alarm);
        AppRunner.idle();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("daily_word", posted.getChannelId());
        assertEquals(Notification.GROUP_ALERT_ALL, posted.getGroupAlertBehavior());
        String word = posted.extras.getString(Notification.EXTRA_TITLE);
        String meaning = posted.extras.getString(Notification.EXTRA_TEXT);

        posted.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity opened = AppRunner.startMain(tap);
        AppsActivity dictionary = (AppsActivity) AppRunner.followStarted(opened);
        assertEquals(1, dictionary.getIntent().getIntExtra("pageId", -1));
        assertTrue(AppRunner.screenText(dictionary).contains(word));

        posted.actions[1].actionIntent.send();
        AppRunner.idle();
        DictionaryEntry saved = FavoritesDatabase.getInstance(context).getRandomEntry();
        assertNotNull(saved);
        assertEquals(word, saved.getWord());
        assertEquals(meaning, saved.getTranslation());
        assertEquals(0, shadowOf(nm).size());

        page = AppRunner.openPage(32, 6);
        AppRunner.tapText(page, "Daily word notification");
        page.finish();
        AppRunner.returnToMain();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void reminderFromTheFavouritesPostsAFavouriteWithoutTheAddAction() {
        AppRunner.completeFirstStart();
        Context context = RuntimeEnvironment.getApplication();
        addFavourite(context, "дім", "home", "uk", "en");
        AppsActivity page = AppRunner.openPage(32, 6);
        find(page.getWindow().getDecorView(), ListSpinner.class, null).setSelectedIndex(0);
        AppRunner.tapText(page, "Save");
        AppRunner.startMain(new Intent(Intent.ACTION_MAIN));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(-2, shadowOf(alarm.operation).getSavedIntent().getIntExtra("listID", 0));
        alarms.fireAlarm(alarm);
        AppRunner.idle();
        Notification posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("home", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("дім", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, posted.actions.length);
        assertEquals(Notification.GROUP_ALERT_SUMMARY, posted.getGroupAlertBehavior());
    }

    @Test
    public void settingsListOpensEachOptionsSectionAndItsButtonsShareRateAndShowTheVersion() {
        AppRunner.completeFirstStart();
        AppRunner.startMain(new Intent(Intent.ACTION_MAIN));
        AppsActivity page = AppRunner.openPage(23, 0);
        String[] rows = {"Premium", "Language and level", "Display", "Functions", "Speech", "Widget", "Notification", "Audio player"};
        for (int i = 0; i < rows.length; i++) {
            AppRunner.tapText(page, rows[i]);
            Intent next = shadowOf(page).getNextStartedActivity();
            assertEquals(32, next.getIntExtra("pageId", -1));
            assertEquals(i, next.getIntExtra("optionsId", -1));
        }
        AppRunner.tapText(page, "Share the app");
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.bratenix.ukrengfree"));
        AppRunner.tapText(page, "Rate it");
        assertEquals("market://details?id=com.bratenix.ukrengfree", shadowOf(page).getNextStartedActivity().getDataString());
        String text = String.join("|", AppRunner.screenText(page));
        assertFalse(text.contains("Consent form"));
        assertTrue(text.contains("Version : 1.0"));

        Prefs.setPremium(true);
        page = AppRunner.openPage(23, 0);
        assertTrue(AppRunner.screenText(page).contains("Thank you for going premium!"));
        assertNull(AppRunner.findTag(page, 0));
        assertNotNull(AppRunner.findTag(page, 1));
    }

    @Test
    public void premiumSectionAnswersUnpaidAndTheRewardedVideoAddsStars() {
        AppRunner.completeFirstStart();
        AppsActivity page = AppRunner.openPage(32, 0);
        assertTrue(AppRunner.screenText(page).contains("Connection failed. Please check your internet connection."));
        int coins = Device.getTotalCoins();
        AppRunner.tapText(page, "Watch a video");
        assertEquals(coins + 1000, Device.getTotalCoins());
        assertTrue(AppRunner.screenText(page).contains("Congratulations!You earned stars!"));
        assertFalse(Prefs.hasPremiumAccess());
    }

    @Test
    public void languageLevelAndDisplaySectionsStoreTheChoices() {
        AppRunner.completeFirstStart();
        AppsActivity page = AppRunner.openPage(32, 1);
        AppRunner.tapText(page, "Ukrainian");
        assertEquals("en", Prefs.getStringPref("nativeLangCode", ""));
        assertNotNull(AppRunner.findText(page, "English"));
        AppRunner.tapText(page, "1\t\tBeginner");
        assertEquals(2, Prefs.getUserLevel());
        assertTrue(OptionsDialog.dataChanged);

        page = AppRunner.openPage(32, 2);
        AppRunner.tap(find(page.getWindow().getDecorView(), RateBar.class, null).getChildAt(19));
        assertEquals(30f, Prefs.getFontSize(), 0f);
        AppRunner.tapText(page, "Tile");
        assertEquals(2, Prefs.getIntPref("MainMenuMode", 1));
        assertNotNull(AppRunner.findText(page, "Flat"));
        pickRed(page, "Theme colour", 10);
        assertEquals(10, Color.red(Theme.accentColor()));
        AppRunner.tapText(page, "Light theme");
        assertTrue(Theme.isLightTheme());
    }

    @Test
    public void functionWidgetAndPlaylistSectionsStoreTheirValues() {
        AppRunner.completeFirstStart();
        AppsActivity page = AppRunner.openPage(32, 3);
        for (String toggle : new String[]{"Show a random word", "Show a random phrase", "Play sounds", "Vibrate",
                "Show the language button", "Start with the dictionary", "Change the keyboard language automatically"}) {
            AppRunner.tapText(page, toggle);
        }
        assertEquals(0, Prefs.getRandomWordStatus());
        assertEquals(1, Prefs.getRandomPhraseStatus());
        assertFalse(Prefs.isPlaySound());
        assertTrue(Prefs.isVibrate() && Prefs.hasLangButton() && Prefs.isStartDictionary());
        assertFalse(Prefs.isAutoChangeKeyboardLang());

        page = AppRunner.openPage(32, 5);
        pickRed(page, "Widget background colour", 10);
        assertEquals(10, Color.red(Prefs.getIntPref("widgetBackColor", 0)));
        find(page.getWindow().getDecorView(), ListSpinner.class, null).setSelectedIndex(2);
        AppRunner.idle();
        assertEquals(0, Prefs.getWordWidgetSelectedListId());

        page = AppRunner.openPage(32, 7);
        AppRunner.tapText(page, "Repeat the playlist");
        AppRunner.tapText(page, Symbol.Plus.text);
        assertFalse(Prefs.isRepeatPlaylist());
        assertEquals(280, Prefs.getMaxAudioPlayMinutes());
    }

    @Test
    public void speechSectionSetsTheRateSpeaksASampleAndChoosesAVoicePerLanguage() {
        AppRunner.completeFirstStart();
        AppRunner.startMain(new Intent(Intent.ACTION_MAIN));
        AppsActivity page = AppRunner.openPage(32, 4);
        AppRunner.tap(find(page.getWindow().getDecorView(), RateBar.class, null).getChildAt(9));
        assertEquals(2f, Prefs.getSpeechRate(), 0f);
        AppRunner.tapText(page, "Listen");
        TextToSpeech engine = TtsHelper.getEngine();
        assertNotNull(shadowOf(engine).getLastSpokenText());
        assertEquals("en", shadowOf(engine).getCurrentLanguage().getLanguage());
        AppRunner.tapText(page, "Install voice data");
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(page).getNextStartedActivity().getAction());

        ShadowTextToSpeech.addVoice(new Voice("uk-UA", new Locale("uk", "UA"), Voice.QUALITY_NORMAL,
                Voice.LATENCY_NORMAL, false, new HashSet<>()));
        AppRunner.tapText(page, "Ukrainian");
        AppRunner.tapText(page, "Ukrainian (Ukraine)");
        assertEquals("uk_UA", Prefs.getStringPref("accentFor-uk", ""));
    }

    @Test
    public void exportShowsTheUpsellToUnpaidUsers() {
        AppRunner.completeFirstStart();
        AppsActivity page = AppRunner.openPage(31, 0);
        assertTrue(AppRunner.screenText(page).contains("This is a premium feature."));
        AppRunner.tapText(page, "Premium");
        Intent upgrade = shadowOf(page).getNextStartedActivity();
        assertEquals(32, upgrade.getIntExtra("pageId", -1));
        assertEquals(0, upgrade.getIntExtra("optionsId", -1));
        AppRunner.tapText(page, "Leave");
        assertTrue(page.isFinishing());
    }

    @Test
    public void paidExportWritesTheFavouritesInEachFormatAndEncodingAndSharesTheFile() throws Exception {
        AppRunner.completeFirstStart();
        Prefs.setPremium(true);
        Context context = RuntimeEnvironment.getApplication();
        addFavourite(context, "hello, friend", "привіт", "en", "uk");
        addFavourite(context, "дім", "home", "uk", "en");
        AppsActivity page = AppRunner.openPage(31, 0);
        assertFalse(AppRunner.screenText(page).contains("This is a premium feature."));
        String[][] cases = {
                {"0", "0", ".csv", "UTF-8", "English,Ukrainian\r\n\"hello, friend\",привіт\r\nhome,дім\r\n"},
                {"1", "1", ".txt", "UTF-16", "English\t\t\tUkrainian\r\nhello, friend\t\t\tпривіт\r\nhome\t\t\tдім\r\n"},
                {"2", "4", ".xml", "US-ASCII", "<?xml version=\"1.0\" encoding=\"US-ASCII\"?>\r\n<wordsList>\r\n<word\r\n"
                        + "English=\"hello, friend\"\r\nUkrainian=\"??????\"/>\r\n<word\r\nEnglish=\"home\"\r\nUkrainian=\"???\"/>\r\n</wordsList>"},
                {"3", "2", ".html", "UTF-32", "<th>home</th>\n<th>дім</th>\n</tr>\n</table>\n</body>\n</html>"}};
        for (String[] c : cases) {
            List<Spinner> spinners = new ArrayList<>();
            collect(page.getWindow().getDecorView(), spinners);
            spinners.get(1).setSelection(Integer.parseInt(c[0]));
            spinners.get(2).setSelection(Integer.parseInt(c[1]));
            AppRunner.tapText(page, "Send");
            Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content://com.bratenix.ukrengfree.provider/files/Favourites" + c[2], uri.toString());
            assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            String written = new String(Files.readAllBytes(
                    new File(context.getFilesDir(), "Favourites" + c[2]).toPath()), c[3]);
            assertTrue(written, written.endsWith(c[4]));
        }
    }

    private static void addFavourite(Context context, String word, String meaning, String from, String to) {
        DictionaryEntry entry = new DictionaryEntry();
        entry.setWord(word);
        entry.setTranslation(meaning);
        entry.setFromLanguage(from);
        entry.setToLanguage(to);
        FavoritesDatabase.getInstance(context).addEntry(entry);
    }

    private static void collect(View view, List<Spinner> found) {
        if (view instanceof Spinner) found.add((Spinner) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    private static <T extends View> T find(View view, Class<T> type, Object tag) {
        if (type.isInstance(view) && (tag == null || tag.equals(view.getTag()))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, tag);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void pickRed(AppsActivity page, String label, int red) {
        View labelView = AppRunner.findText(page, label);
        ViewGroup card = (ViewGroup) labelView.getParent();
        AppRunner.tap(card.getChildAt(card.indexOfChild(labelView) + 1));
        find(page.getWindow().getDecorView(), SeekBar.class, "red").setProgress(red);
        AppRunner.tapText(page, "OK");
    }
}
