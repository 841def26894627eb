package com.bratenix.dictionarylibrary.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.media.session.MediaSessionManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.bratenix.ukrengfree.AppsActivity;

import app.base.BaseScreen;
import app.icon.Symbol;
import app.util.Device;
import app.util.Prefs;
import app.util.Theme;
import testutil.AppRunner;
import testutil.EspeakTextToSpeech;
import ui.widgets.PercentBar;

/** The audio player page (33): its list, generating a sound, playback, notification, timer, info and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EspeakTextToSpeech.class)
public class PlayerJobsTest {
    private PlayerService service;

    @Test
    public void thePageListsTheSoundFilesAndAnUnpaidUserGetsTheFirst() {
        AppRunner.completeFirstStart();
        AppsActivity page = openPlayer("Animals-1", "Colours-2");
        assertEquals(1, shownSounds(page, "Animals-1", "Colours-2").size());
        assertEquals(1, service.getPlayerManager().getPlaylistManager().getItems().size());
        page.finish(); // leaving the page releases its binding to the service
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());

        testutil.NewProcess.start();
        Prefs.setPremium(true);
        page = openPlayer();
        assertEquals(2, shownSounds(page, "Animals-1", "Colours-2").size());
    }

    @Test
    public void generateSpeaksTheListIntoOneWavWithSilencesAndSavesItsInfo() throws Exception {
        AppRunner.completeFirstStart();
        AppsActivity page = openPlayer();
        AppRunner.tapText(page, Symbol.Plus.text);
        AppRunner.hostSpeechEngine();
        AppRunner.tapText(page, "Save");
        PercentBar progress = find(page.getWindow().getDecorView(), PercentBar.class);
        File infoDir = new File(page.getFilesDir(), "soundsdata");
        AppRunner.waitFor(() -> infoDir.list() != null && infoDir.list().length == 1, 60000);

        String name = infoDir.list()[0].replace(".txt", "");
        assertTrue(name.startsWith("Default List-"));
        AudioFileDataInfo info = AudioFileDataInfo.fromJson(read(new File(infoDir, name + ".txt")));
        int n = info.getItems().size();
        assertTrue(n >= 20 && n <= 40);
        assertEquals(0, info.getWordCount());
        assertEquals("100%", label(progress));

        // the joined file: each word normal, slow and translated, each followed by its silence
        String src = BaseScreen.getAdProvider().getSourceLanguage().getCode();
        String tgt = BaseScreen.getAdProvider().getTargetLanguage().getCode();
        long data = 0;
        for (int i = 0; i < n; i++) {
            for (String part : new String[]{src + i, src + "s" + i, tgt + i}) {
                File spoken = new File(page.getCacheDir(), part + ".wav");
                assertEquals("RIFF", new String(Files.readAllBytes(spoken.toPath()), 0, 4, StandardCharsets.US_ASCII));
                data += spoken.length() - 44;
            }
            data += 25000 + 25000 + 120000;
        }
        assertTrue(new File(page.getCacheDir(), src + "s0.wav").length() > new File(page.getCacheDir(), src + "0.wav").length());
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(page.getFilesDir(), "sounds/" + name + ".wav").toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44 + data, wav.capacity());
        assertEquals(22050, wav.getInt(24));
        assertEquals(data, wav.getInt(40));
        assertEquals(1, shownSounds(page, name).size());
    }

    @Test
    public void playPauseResumeAndStopThroughThePlaybackBar() {
        AppRunner.completeFirstStart();
        AppsActivity page = openPlayer("Animals-1");
        AppRunner.tapText(page, Symbol.Play.text);
        PlaybackBar bar = find(page.getWindow().getDecorView(), PlaybackBar.class);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Animals-1", ((TextView) bar.getChildAt(0)).getText().toString());
        assertPlaying(bar, true);

        AppRunner.tapText(page, "OK"); // the notification permission is asked for once
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);

        AppRunner.tap(bar.getChildAt(1));
        assertPlaying(bar, false);
        AppRunner.tap(bar.getChildAt(1));
        assertPlaying(bar, true);
        AppRunner.tap(bar.getChildAt(2));
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertFalse(service.getPlayerManager().isPrepared());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theMediaSessionPlaysPausesAndSkips() {
        AppRunner.completeFirstStart();
        Prefs.setPremium(true);
        AppsActivity page = openPlayer("Animals-1", "Colours-2");
        PlaybackBar bar = find(page.getWindow().getDecorView(), PlaybackBar.class);
        String first = ((SoundFile) service.getPlayerManager().getPlaylistManager().getItems().get(0)).getName();
        String second = ((SoundFile) service.getPlayerManager().getPlaylistManager().getItems().get(1)).getName();
        MediaControllerCompat controller = service.getMediaSession().getController();

        fromSystem("dispatchPlay");
        assertPlaying(bar, true);
        fromSystem("dispatchPlay");
        assertPlaying(bar, true);
        fromSystem("dispatchPause");
        assertPlaying(bar, false);
        fromSystem("dispatchPause");
        assertPlaying(bar, false);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getPlaybackState().getState());
        fromSystem("dispatchStop");
        assertPlaying(bar, false);
        mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertPlaying(bar, false);

        mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(second, service.getPlayerManager().getCurrentTrack().getName());
        assertPlaying(bar, true);
        assertEquals(second, ((TextView) bar.getChildAt(0)).getText().toString());
        mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(first, service.getPlayerManager().getCurrentTrack().getName());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertPlaying(bar, true);
    }

    @Test
    public void theNotificationsActionsControlPlaybackAndItsTapOpensThePlayer() throws Exception {
        AppRunner.completeFirstStart();
        AppsActivity page = openPlayer("Animals-1");
        AppRunner.tapText(page, Symbol.Play.text);
        PlaybackBar bar = find(page.getWindow().getDecorView(), PlaybackBar.class);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Animals-1", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(3, notification.actions.length);

        notification.actions[1].actionIntent.send();
        AppRunner.idle();
        assertPlaying(bar, false);
        notification.actions[1].actionIntent.send();
        AppRunner.idle();
        assertPlaying(bar, true);

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Activity opened = AppRunner.followStarted(AppRunner.startMain(tap));
        assertEquals(33, ((AppsActivity) opened).getIntent().getIntExtra("pageId", -1));
    }

    @Test
    public void theSleepTimerSpendsACreditEachTenSecondsOfPlayAndStopsAtItsEnd() {
        AppRunner.completeFirstStart();
        Prefs.putIntPref("maxAudioPlayMinute", 10);
        AppsActivity page = openPlayer("Animals-1");
        int credits = Device.getTotalCoins();
        AppRunner.tapText(page, Symbol.Play.text);
        PlaybackBar bar = find(page.getWindow().getDecorView(), PlaybackBar.class);
        ShadowLooper.idleMainLooper(599, TimeUnit.SECONDS);
        assertPlaying(bar, true);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertFalse(service.getPlayerManager().isPrepared());
        assertEquals(credits - 59, Device.getTotalCoins()); // a tick each 10 s while playing, from 10 to 590 s
        assertEquals(9, Prefs.getPlayingSoundMinutes());
    }

    @Test
    public void playNeedsSixCreditsAndStopsWhenTheyFallBelowSix() {
        AppRunner.completeFirstStart();
        AppsActivity page = openPlayer("Animals-1");
        Device.spendCoins(Device.getTotalCoins() - 5);
        AppRunner.tapText(page, Symbol.Play.text);
        assertFalse(service.getPlayerManager().isPrepared());
        assertNotNull(AppRunner.findText(page, "Not enough stars"));

        Device.addCoins(2);
        AppRunner.tapText(page, Symbol.Play.text);
        PlaybackBar bar = find(page.getWindow().getDecorView(), PlaybackBar.class);
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(6, Device.getTotalCoins());
        assertPlaying(bar, true);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(5, Device.getTotalCoins());
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void infoShowsTheWordPairsTheSoundWasMadeOf() throws Exception {
        AppRunner.completeFirstStart();
        AppsActivity page = openPlayer("Animals-1");
        com.bratenix.dictionarylibrary.training.TrainingItem item =
                com.bratenix.dictionarylibrary.training.TrainingDbHelper.getInstance(page).getItemById(1);
        File infoDir = new File(page.getFilesDir(), "soundsdata");
        infoDir.mkdirs();
        Files.write(new File(infoDir, "Animals-1.txt").toPath(),
                "{\"vr\":1,\"fn\":\"Animals-1\",\"gt\":1,\"wd\":0,\"li\":0,\"ids\":[1]}".getBytes(StandardCharsets.UTF_8));

        AppRunner.tapText(page, Symbol.Info.text);
        List<String> text = AppRunner.screenText(page);
        assertTrue(text.toString(), text.contains(item.getWord1()) && text.contains(item.getWord2()));
    }

    @Test
    public void deleteTakesTwoTapsInTheLightThemeToo() {
        AppRunner.completeFirstStart();
        Theme.setLightTheme(true);
        AppsActivity page = openPlayer("Animals-1");
        TextView trash = AppRunner.findText(page, Symbol.TrashBold.text);
        assertTrue(trash.isEnabled());
        AppRunner.tap(trash);
        assertTrue(new File(page.getFilesDir(), "sounds/Animals-1.wav").exists());
        AppRunner.tap(AppRunner.findText(page, Symbol.Check.text));
        assertFalse(new File(page.getFilesDir(), "sounds/Animals-1.wav").exists());
        assertTrue(shownSounds(page, "Animals-1").isEmpty());
    }

    @Test
    public void bluetoothHeadphonesPauseOnDisconnectAndResumeOnConnect() {
        AppRunner.completeFirstStart();
        AppsActivity page = openPlayer("Animals-1");
        page.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)); // before anything played
        AppRunner.idle();
        AppRunner.tapText(page, Symbol.Play.text);
        PlaybackBar bar = find(page.getWindow().getDecorView(), PlaybackBar.class);
        page.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        AppRunner.idle();
        assertPlaying(bar, false);
        page.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        AppRunner.idle();
        assertPlaying(bar, true);
    }

    /** Puts the named sound files in place (with their media for the player) and opens page 33. */
    private AppsActivity openPlayer(String... names) {
        service = AppRunner.hostPlayerService();
        for (String name : names) {
            sound(name);
        }
        Intent menuTile = new Intent(Intent.ACTION_MAIN).putExtra("pageId", 33);
        return (AppsActivity) AppRunner.followStarted(AppRunner.startMain(menuTile));
    }

    private static void sound(String name) {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sounds");
        dir.mkdirs();
        File file = new File(dir, name + ".wav");
        try {
            Files.write(file.toPath(), new byte[4096]);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    /** The system's media session service hands a controller's command to the session, as on a device. */
    private void fromSystem(String dispatch, Object... args) {
        Object[] all = new Object[args.length + 1];
        all[0] = new MediaSessionManager.RemoteUserInfo("com.android.systemui", 1, 1000);
        System.arraycopy(args, 0, all, 1, args.length);
        ReflectionHelpers.ClassParameter<?>[] params = new ReflectionHelpers.ClassParameter<?>[all.length];
        for (int i = 0; i < all.length; i++) {
            params[i] = new ReflectionHelpers.ClassParameter(all[i].getClass(), all[i]);
        }
        ReflectionHelpers.callInstanceMethod(service.getMediaSession().getMediaSession(), dispatch, params);
        AppRunner.idle();
    }

    private void mediaButton(int keyCode) {
        fromSystem("dispatchMediaButton", new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
    }

    private void assertPlaying(PlaybackBar bar, boolean playing) {
        assertEquals(playing, service.getPlayerManager().isPlaying());
        assertEquals((playing ? Symbol.Pause : Symbol.Play).text, ((TextView) bar.getChildAt(1)).getText().toString());
    }

    private static List<String> shownSounds(Activity page, String... names) {
        List<String> shown = new ArrayList<>();
        for (String name : names) {
            if (AppRunner.screenText(page).contains(name)) shown.add(name);
        }
        return shown;
    }

    private static String label(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) return ((TextView) group.getChildAt(i)).getText().toString();
        }
        return null;
    }

    private static String read(File file) throws java.io.IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
