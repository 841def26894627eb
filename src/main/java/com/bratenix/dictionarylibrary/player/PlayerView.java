/*
 * Screen that lists the audio files in the app's "sounds" directory, plays or deletes them, and
 * creates new ones through text-to-speech synthesis. It reaches the player service through
 * PlayerConnection; until onPlayerConnected assigns playerManager, item taps and bar clicks are
 * ignored and the list is not pushed into the playlist. refreshSounds rebuilds the list adapter
 * and the playlist and toggles the empty-state hint. The PlayerCallbacks methods keep PlaybackBar
 * in step with the current track. Word and translation metadata for each file is stored as a JSON
 * text file under "soundsdata", named after the sound.
 */
package com.bratenix.dictionarylibrary.player;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.icon.IconView;
import app.icon.Symbol;

import app.base.BaseScreen;
import app.dialog.MessageDialog;
import app.dialog.SlideBanner;
import app.listener.Analytics;
import app.listener.TtsHelper;
import app.setup.EmptyListView;
import app.setup.InadequateStarsView;
import app.setup.PremiumUpsellView;
import app.util.Device;
import app.util.Dimens;
import app.util.Prefs;
import app.util.Strings;
import app.util.Theme;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Locale;

public class PlayerView extends BaseScreen implements PlayerCallbacks {

    /**
     * The action code selects the behaviour: -1 deletes, 0 plays, 1 shows the file's word list.
     * Nothing happens if the file no longer exists on disk.
     */
    private final ItemListAdapter.ItemActionListener itemListener = new ItemListAdapter.ItemActionListener() {

        // Invoked by InadequateStarsView with the number of coins earned. It credits the coins and
        // shows a congratulation banner for 3.5 seconds.
        private void onRewardEarned(int spends) {
            Device.addCoins(spends);
            SlideBanner.showMessageFull(getRootLayout(),
                    Strings.get(appContext, "congratu")+
                            Strings.get(appContext, "rewardedMessa"), Symbol.Like,
                    3500, 1);
        }

        @Override
        public void onItemAction(SoundFile file, int what) {

            // playerManager stays null until the service connects, so taps before then are
            // dropped.
            if (playerManager == null) return;

            if(file.getFile().exists()) {
                if(what == -1) {
                    // The list is refreshed only when the delete succeeded. force=true makes it
                    // re-read the directory instead of reusing the stale playlist.
                    if(file.getFile().delete()) {
                        refreshSounds(true);
                        Analytics.logEvent(appContext, "AU_deleted");
                    }
                }
                else if(what == 0) {

                    if(!playerManager.isPrepared()) {
                        Analytics.logEvent(appContext, "AU_played");
                    }

                    // The sleep timer starts before the coin check, so it is started even when
                    // playback is then refused.
                    playerManager.startSleepTimer(Prefs.getMaxAudioPlayMinutes());

                    // Playing needs at least 6 coins. With 5, the reward offer is shown instead
                    // and the file is not added to the player.
                    if(6 > Device.getTotalCoins()) {
                        new InadequateStarsView(
                                activity, 6, count->onRewardEarned(count))
                                .show2(getRootLayout());
                    }
                    else {
                        playerManager.addFile(file);
                        requestNotificationPermission(); // permission used for using playback notification
                    }


                }
                else if(what == 1) {
                    // The metadata is looked up by the sound's display name, which is the file
                    // name without its last four characters.
                    AudioFileDataInfo data = readSoundInfo(file.getName());
                    if(data != null) {

                        // The popup is created on first use and reused for later files.
                        if(soundPopup == null) {
                            soundPopup = new SoundListPopup(appContext);
                        }

                        soundPopup.showSounds(
                                getContentLayout(), data);
                    }


                }
            }

        }
    };

    /**
     * The user is asked at most once. The preference is set to 1 as soon as the dialog is shown,
     * whatever the user answers; its default of -1 means never asked.
     */
    private void requestNotificationPermission() {
        if(Prefs.getIntPref("notificationPermissionRequested", -1) != 1 &&
        ContextCompat.checkSelfPermission(appContext, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {

            MessageDialog dialog = new MessageDialog(appContext);
            dialog.setTitle("Notification permission is required");
            dialog.setMessage(
                    "To be able to control the media player from outside the app, please allow notifications in settings.");
            dialog.setResultListener((popup, result)->{
                if(result == MessageDialog.Result.OK) {
                    // From API 33, POST_NOTIFICATIONS is a runtime permission and can be requested
                    // directly. On older versions the app's system settings page is opened
                    // instead.
                    if (Build.VERSION.SDK_INT >= 33) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                    }
                    else {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + appContext.getPackageName()));
                        activity.startActivity(intent);
                    }
                }
            });

            dialog.show2(getRootLayout());

            Prefs.putIntPref("notificationPermissionRequested", 1);

        }
    }

    /**
     * OK launches the system activity for installing TTS voice data. If no activity handles it,
     * startActivity throws and an error dialog is shown instead.
     */
    private void onTtsDialogResult(MessageDialog dialog, MessageDialog.Result result) {
        if(result == MessageDialog.Result.OK) {
            try {
                Intent installIntent = new Intent();
                installIntent.setAction(
                        TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                activity.startActivity(installIntent);
            }
            catch (Exception ex) {
                MessageDialog.showMessage(getRootLayout(), "Error!", "Text-to-speech engine settings cannot open.");
                Analytics.logError("Settings.btnTtsSettings", ex);
            }
        }

    }

    /**
     * Ignored while a synthesis is running. Both the source and target languages must be supported
     * by TtsHelper. If the list adapter exists, the first sound requires both voices to be
     * installed, and any later sound requires premium access. If the adapter is null, both checks
     * are skipped and the panel opens directly.
     */
    private void onAddClick(View v) {

        if(AudioSynthesizer.isSynthesizing()) return;

        if(TtsHelper.isSupported(BaseScreen.getAdProvider().getSourceLanguage().getCode())
                &&
                TtsHelper.isSupported(BaseScreen.getAdProvider().getTargetLanguage().getCode())) {

            // initialize TTS engine if its not
            if(TtsHelper.getEngine() == null || TtsHelper.getInitState() != 1) {
                TtsHelper.init(appContext,
                        TtsHelper.localeFor(BaseScreen.getAdProvider().getSourceLanguage().getCode()));
            }

            // check voices for the first sound, further sounds need premium
            if(soundList.getAdapter() != null){
                if(soundList.getAdapter().getCount() == 0) {
                    // check if voices are installed
                    String nativeCode = TtsHelper.normalizeLanguage(BaseScreen.getAdProvider().getSourceLanguage().getCode());
                    String targetCode = TtsHelper.normalizeLanguage(BaseScreen.getAdProvider().getTargetLanguage().getCode());
                    Boolean[] installed = TtsHelper.checkVoices(nativeCode, targetCode);
                    // A null result is treated like both voices being present. Index 0 is the
                    // source voice and index 1 the target voice. The message names the source
                    // language if that voice is missing, otherwise the target. For example, source
                    // installed and target missing names the target language.
                    if(installed != null && (!installed[0] || !installed[1])) {

                        MessageDialog dialog = new MessageDialog(appContext, 1);
                        dialog.setTitle(Strings.get(appContext, "missingVoiceData"));
                        dialog.setMessage(Strings.get(appContext, "missingVoiceDataMessage") +
                                (!installed[0] ?
                                        new Locale(nativeCode).getDisplayName()
                                        : new Locale(targetCode).getDisplayName()));

                        dialog.setOkText(Strings.get(appContext, "installVoiceData"));
                        dialog.setOkIcon(Symbol.Download);

                        dialog.setResultListener((p, result)->{
                            onTtsDialogResult(p, result);
                        });
                        dialog.show2(getRootLayout());

                        return;
                    }
                    else {
                        // The target language is remembered only after both voices are confirmed.
                        TtsHelper.rememberLanguage(BaseScreen.getAdProvider().getTargetLanguage().getCode());
                    }
                }
                else if(!Prefs.hasPremiumAccess()){
                    new PremiumUpsellView(activity, activity.getClass())
                            .attachTo(getRootLayout());
                    return;
                }
            }

            //show synthesis panel
            if(listeningPanel == null) {
                // The panel and its listener are built once. onStart2 disables the add button, and
                // onReady, onFailed and onDone2 re-enable it.
                listeningPanel = new ListeningPagePanel(activity,
                        new AudioSynthesizer.SynthesisListener() {
                            @Override
                            public void onProgress(int written) {

                            }

                            @Override
                            public void onReady(AudioFileDataInfo sound) {
                                SlideBanner.showMessageFull(
                                        getContentLayout(), "Generating is done.",
                                        Symbol.Check, 3500, 1);

                                // Metadata is saved before the refresh, so the new file's word
                                // list is on disk before it appears in the list.
                                saveSoundInfo(sound);

                                addButton.setEnabled(true);
                                refreshSounds(true);
                            }

                            @Override
                            public void onFailed(TtsHelper.SpeechStatus status, String error) {
                                addButton.setEnabled(true);
                            }

                            @Override
                            public void onDone2() {
                                addButton.setEnabled(true);
                            }

                            @Override
                            public void onStart2() {
                                addButton.setEnabled(false);
                            }
                        });
            }
            listeningPanel.show2(getRootLayout());

        }
        else {
            MessageDialog.showMessage(getRootLayout(),
                    "Language is not Supported!",
                    "This language is not supported. Language: "
                            + BaseScreen.getAdProvider().getTargetLanguage()
                            .getLocale().getDisplayName());
        }

    }

    /**
     * Both bar buttons arrive here and are dispatched by tag. Play/pause runs only when the
     * playlist has been set; stop releases the player.
     */
    private void onPlaybackClick(View v) {
        if(v.getTag() == null || playerManager == null) return;

        if("play".equals(v.getTag().toString()) && playerManager.getPlaylistManager().getItems() != null) {
            playerManager.togglePlayPause();
        }
        else if("stop".equals(v.getTag().toString())) {
            playerManager.release();
        }

    }

    final IconView addButton;
    private final PlaybackBar playbackBar;
    private final ListView soundList;
    /**
     * Directory holding the generated audio files; each file becomes one list row.
     */
    private final File soundsDir;
    private final PlayerConnection connection;
    /**
     * Null until onPlayerConnected; methods that use it check for null first, except hidePlayback.
     */
    private PlayerManager playerManager;
    private EmptyListView loadingView;
    private ListeningPagePanel listeningPanel;
    private SoundListPopup soundPopup;

    private LinearLayout listeningHint;

    /**
     * Returns null if the data directory is missing or if reading or parsing fails; a missing file
     * also lands in the catch. Each line is added with a leading newline, so the text passed to
     * fromJson starts with "\n".
     */
    private AudioFileDataInfo readSoundInfo(String fileName) {
        String dest = appContext.getFilesDir()+"/soundsdata";
        File dir = new File(dest);
        if(!dir.exists()) return null;

        try {
            File readFile = new File(dest, fileName + ".txt");

            InputStream stream = new FileInputStream(readFile);
            InputStreamReader reader = new InputStreamReader(stream);
            BufferedReader br = new BufferedReader(reader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append("\n").append(line);
            }
            stream.close();
            return AudioFileDataInfo.fromJson(sb.toString());
        } catch (Exception ex) {
            Analytics.logError("readAudioFileDataInfo", ex);
            return null;
        }

    }

    /**
     * Writes info.getFileName() + ".txt", replacing any earlier file. It returns silently if the
     * directory cannot be created or toJson returns null. Write errors are logged, not thrown.
     */
    final void saveSoundInfo(AudioFileDataInfo info) {
        // create soundsdata dir if not exists
        String dest = appContext.getFilesDir()+"/soundsdata";
        File dir = new File(dest);
        if(!dir.exists() && !dir.mkdir()) return;
        String serialized = info.toJson();
        if(serialized == null) return;

        try {
            File saveFile = new File(dest, info.getFileName() + ".txt");

            try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(saveFile))) {
                writer.write(serialized);
            }

        } catch (Exception ex) {
            Analytics.logError("saveAudioFileDataInfo", ex);
        }
    }

    /**
     * Without force, a non-empty playlist from the service is shown as is and the directory is not
     * read. Otherwise the directory is listed, and the result becomes both the list and, once
     * connected, the playlist.
     */
    final void refreshSounds(final boolean force) {

        if(!force && playerManager != null &&
                playerManager.getPlaylistManager().getItems() != null &&
                playerManager.getPlaylistManager().getItems().size() != 0) {

            soundList.setAdapter(new ItemListAdapter(appContext,
                    playerManager.getPlaylistManager().getItems(), itemListener));
            return;
        }
        final File[] files = soundsDir.listFiles();

        if (files != null) {

            // The hint shows only when the directory is empty.
            setListeningHintVisible(files.length == 0);

            // At 100 files or more the add button is disabled; this method never enables it again.
            if(files.length > 99) {
                addButton.setEnabled(false);
            }
            final ArrayList<SoundFile> sounds = new ArrayList<>();
            for (final File file : files) {

                // Without premium the loop stops after the first file, so three files on disk give
                // a one-item list. File.listFiles does not guarantee an order, so which file comes
                // first is not fixed.
                if(!Prefs.hasPremiumAccess() && sounds.size() > 0) break;

                sounds.add(new SoundFile(file));
            }

            if(playerManager != null ) { // null until the player service is connected
                // set playlist
                playerManager.getPlaylistManager().setItems(sounds);
            }

            soundList.setAdapter(new ItemListAdapter(appContext,
                    sounds, itemListener));
        }
        else {
            // A null from listFiles, from a missing directory or an I/O error, is treated as an
            // empty directory.
            setListeningHintVisible(true);
        }

    }

    /**
     * The hint is built once and kept until hidden: a message plus an up-arrow icon that slides up
     * 60dp over 850ms, repeated 7 more times for 8 runs in all. The empty-list page is shown on
     * every visible=true call.
     */
    private void setListeningHintVisible(boolean visible) {
        if (visible) {

            // add background page view
            if (listeningHint == null) {

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT
                        , RelativeLayout.LayoutParams.WRAP_CONTENT
                );

                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.setMargins(Dimens.dpToPx(appContext, 15),
                        Dimens.dpToPx(appContext, 10), Dimens.dpToPx(appContext, 11), 0);

                listeningHint = new LinearLayout(appContext);
                listeningHint.setOrientation(LinearLayout.HORIZONTAL);
                listeningHint.setLayoutParams(layoutParams);

                getContentLayout().addView(listeningHint);

                LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT
                        , LinearLayout.LayoutParams.WRAP_CONTENT
                );
                textLayoutParams.weight = 1;

                TextView messageText = new TextView(appContext);
                messageText.setTextSize(21);
                messageText.setText(Strings
                        .get(appContext, "bgListeningPageMessage"));
                messageText.setTextColor(Theme.textColor());
                messageText.setLayoutParams(textLayoutParams);

                listeningHint.addView(messageText);

                // add arrow icon
                LinearLayout.LayoutParams arrowLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT
                        , LinearLayout.LayoutParams.WRAP_CONTENT
                );

                arrowLayoutParams.setMargins(Dimens.dpToPx(appContext, 10), 0, 0, 0);

                TextView arrowIcon = new TextView(appContext);
                arrowIcon.setTypeface(IconView.loadTypeface(appContext));
                arrowIcon.setTextSize(27);
                arrowIcon.setText(Symbol.ArrowUp.text);
                arrowIcon.setTextColor(Theme.accentColor());
                arrowIcon.setLayoutParams(arrowLayoutParams);

                ObjectAnimator animator = ObjectAnimator.ofFloat(arrowIcon,"translationY",
                        Dimens.dpToPx(appContext, 60), 0);
                animator.setDuration(850);
                animator.setRepeatCount(7);
                animator.start();

                listeningHint.addView(arrowIcon);

            }
            // show page
            if(loadingView == null) {
                loadingView = new EmptyListView(appContext);
            }
            loadingView.show2(getRootLayout());
        }
        else {
            // The hint is removed only when loadingView exists. It is then nulled, so the next
            // show rebuilds it with a fresh animation.
            if(loadingView != null) {
                loadingView.dismiss();
                if (listeningHint != null && listeningHint.getParent() != null) {
                    getContentLayout().removeView(listeningHint);
                    listeningHint = null;
                }
            }
        }
    }

    @Override
    public void hidePlayback() {
        // INVISIBLE keeps the bar's space in the layout. This dereferences playerManager, so it
        // assumes the service has connected.
        playbackBar.setVisibility(View.INVISIBLE);
        soundList.setItemChecked(playerManager.getPlaylistManager().getIndex(), false);
    }

    @Override
    public void showPlayback(SoundFile track) {
        if(track != null) {
            playbackBar.setText(track.getName());

            // Play state 0 shows the Pause icon and checks the current playlist row. A paused
            // track shows Play and leaves the row selection unchanged.
            if(playerManager != null && playerManager.isPlaying()) {
                playbackBar.setPlayState(0);
                soundList.setItemChecked(playerManager.getPlaylistManager().getIndex(), true);
            }
            else
                playbackBar.setPlayState(1);

            playbackBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updatePlayState(int state) {
        playbackBar.setPlayState(state);
    }

    @Override
    public void onClose() {
        // Unbinding first clears the manager's callbacks before the base screen tears down.
        connection.unbind();
        super.onClose();
    }

    @Override
    public void onPlaybackStopped() {

    }

    @Override
    public void onPlayerConnected() {

        // The manager becomes available to the rest of the screen here.
        playerManager = connection.getManager();

        // refresh the list to set playlist
        refreshSounds(false);

        // if a sound is playing
        if(playerManager.isPrepared()) {
            // Mirrors showPlayback so the bar reappears for a track that was already loaded when
            // the screen connected.
            SoundFile currentTrack = playerManager.getCurrentTrack();

            if(currentTrack != null) {
                playbackBar.setText(currentTrack.getName());

                if(playerManager != null && playerManager.isPlaying()) {
                    playbackBar.setPlayState(0);
                    soundList.setItemChecked(playerManager.getPlaylistManager().getIndex(), true);
                }
                else
                    playbackBar.setPlayState(1);

                playbackBar.setVisibility(View.VISIBLE);
            }

        }

    }

    public PlayerView(Activity activity) {
        super(activity, false, false, false);

        // Created on first use; if mkdir fails, listFiles later returns null and the list shows as
        // empty.
        soundsDir = new File(appContext.getFilesDir()+"/sounds");
        if(!soundsDir.exists()) soundsDir.mkdir();

        int padding = Dimens.dpToPx(appContext, 10);
        int bottomSize = Dimens.dpToPx(appContext, 70);

        soundList = new ListView(appContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.MATCH_PARENT);

        soundList.setLayoutParams(layoutParams);
        soundList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        soundList.setDividerHeight(0);
        // The 70dp bottom padding matches the playback bar's height, and clipToPadding(false) lets
        // the last rows scroll out from under the bar.
        soundList.setPadding(0,0,0, bottomSize);
        soundList.setClipToPadding(false);

        getContentLayout().addView(soundList);

        // add sound
        addButton = createIconButton(Symbol.Plus);
        // The button starts disabled if a synthesis is still running when the screen opens.
        addButton.setEnabled(!AudioSynthesizer.isSynthesizing());
        addButton.setOnClickListener((v)->onAddClick(v));

        // add playerbar
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(padding, 0, padding,0);
        // The bar is fixed at 70dp tall, aligned to the bottom, and hidden until a track is shown.
        layoutParams.height = bottomSize;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        playbackBar = new PlaybackBar(appContext, (v)->onPlaybackClick(v));
        playbackBar.setLayoutParams(layoutParams);
        playbackBar.setVisibility(View.INVISIBLE);
        getContentLayout().addView(playbackBar);


        // The connection is created last, so soundList, playbackBar and addButton are all assigned
        // before any callback can use them.
        connection = new PlayerConnection(appContext, this);

        // Accumulated playback minutes are reported once they reach 5, then reset to 0 so the same
        // time is not reported again.
        if(Prefs.getPlayingSoundMinutes() >= 5) {
            Bundle b = new Bundle();
            b.putDouble("value", Prefs.getPlayingSoundMinutes());
            Analytics.logEventWithParams(appContext, "AU_play_minutes", b);
            Prefs.setPlayingSoundMinutes(0);
        }

    }

}
