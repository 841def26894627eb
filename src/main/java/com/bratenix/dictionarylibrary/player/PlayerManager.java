/*
 * Drives one MediaPlayer for a playback service, playing the tracks held by a PlaylistManager and
 * mirroring each state change to the callbacks, the notification and the service's media session.
 * addFile, skipNext, skipPrevious and togglePlayPause go through prepareMediaPlayer, which
 * requests audio focus, sets the data source and prepares asynchronously. onPrepared then starts
 * playback and moves the service to the foreground, and onCompletion either advances or pauses at
 * the end of the list. Notification button, headset and Bluetooth broadcasts reach handleAction
 * through NotificationReceiver, and audio focus changes adjust the volume or pause. A sleep timer
 * counts played time in ten-second ticks, and release tears everything down and records the
 * minutes listened.
 */
package com.bratenix.dictionarylibrary.player;

import android.app.ForegroundServiceStartNotAllowedException;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.ArrayList;

import app.listener.Analytics;
import app.util.Device;
import app.util.Prefs;

public class PlayerManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private static final int NOTIFICATION_ID = 101;
    private static final String ACTION_PREV = "com.bratenix.dictionarylibrary.PREV";
    private static final String ACTION_PLAY_PAUSE = "com.bratenix.dictionarylibrary.PLAYPAUSE";
    private static final String ACTION_NEXT = "com.bratenix.dictionarylibrary.NEXT";

    private final Context appContext;
    private final PlayerService service;
    private final AudioManager audioManager;
    private final PlaylistManager playlistManager;
    private PlayerCallbacks playbackListener;
    private MediaPlayer mediaPlayer;
    private PlayerNotification notificationHelper;
    private NotificationReceiver notificationReceiver;
    private int playbackState;
    private int audioFocusState = 0; // 0 = no focus, 1 = ducked, 2 = full focus
    /**
     * Set on a transient focus loss so that the next focus change that is not a full loss resumes
     * playback in updateVolume; cleared after that resume.
     */
    private boolean resumeOnFocus;
    /**
     * Once set by onPlayerError, makes onCompletion stop at the last track even when playlist
     * repeat is on.
     */
    private boolean hadError = false;
    private CountDownTimer sleepTimer;
    public boolean sleepTimerActive;
    /**
     * Created lazily on the first sleep timer tick, so it is null until a timer has ticked; holds
     * the remaining milliseconds.
     */
    public androidx.lifecycle.MutableLiveData<Long> remainingTimeData;
    /**
     * Counts the ten-second sleep timer ticks during which audio was playing; release converts
     * them to minutes by dividing by 6.
     */
    private int playedTicks;

    // Handles audio focus changes
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    audioFocusState = 2; // Full focus
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    audioFocusState = 0; // No focus
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    audioFocusState = 0; // No focus
                    // Playback resumes later if audio was playing, or if the stored state is still
                    // STATE_NONE, which prepareMediaPlayer sets while an asynchronous prepare is
                    // pending, so that track starts once focus returns.
                    resumeOnFocus = (isPrepared() && playbackState == PlaybackStateCompat.STATE_PLAYING) || playbackState == PlaybackStateCompat.STATE_NONE;// Will resume on focus
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Lost focus for a short time, but it's OK to keep playing quietly
                    audioFocusState = 1;
                    break;
            }

            // updateVolume calls setVolume on the player, so it only runs once a player exists.
            if (mediaPlayer != null) {
                updateVolume();
            }
        }
    };

    /**
     * Stores the raw state, forwards it to the callbacks and refreshes the notification. The media
     * session instead gets playing or paused derived from isPlaying(), plus the current position,
     * so it can differ from newState while a prepare is pending. Needs the service's notification
     * helper, which PlayerService creates in onBind.
     */
    private void updatePlaybackState(int newState) {
        playbackState = newState;

        if (playbackListener != null) {
            playbackListener.updatePlayState(newState);
        }

        service.getNotificationHelper().updateNotification();

        int state = isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;

        int position = mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
        PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_PLAY_PAUSE)
                .setState(state, position, 0f)
                .build();
        service.getMediaSession().setPlaybackState(playbackState);
    }

    // Requests audio focus
    private void requestFocus() {
        // Request audio focus for playback
        int result = audioManager.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // Only a granted request counts as full focus; any other result leaves state 0, so the
        // next updateVolume would pause.
        audioFocusState = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? 2 : 0;
    }

    // Updates volume based on audio focus state
    private void updateVolume() {
        // With no focus the track is paused. Ducked focus drops the volume to 0.2 and full focus
        // restores 1.0, and a pending resume from a transient loss is carried out once.
        if (audioFocusState == 0) {
            pausePlayback();
        } else {
            float duckVolume = audioFocusState == 1 ? 0.2f : 1.0f;
            mediaPlayer.setVolume(duckVolume, duckVolume);
            if (resumeOnFocus) {
                resumePlayback();
                resumeOnFocus = false;
            }
        }
    }

    // Initializes MediaPlayer
    private void prepareMediaPlayer() {
        // An existing player is reset and reused, keeping the listeners, wake mode and audio
        // attributes set when it was first created.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        } else {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            // A partial wake lock keeps the CPU running during playback while the screen is off.
            mediaPlayer.setWakeMode(appContext, PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            mediaPlayer.setOnErrorListener(this::onPlayerError);
            // The notification helper is captured only here, so startForegroundNotification and
            // resumePlayback depend on a player having been created once.
            notificationHelper = service.getNotificationHelper();
        }

        // Focus is requested for every new track, before the data source is set.
        requestFocus();
        SoundFile current = playlistManager.getCurrent();
        // With no current track the player is left reset and idle, and no state update is sent.
        if (current != null) {
            try {
                mediaPlayer.setDataSource(current.getPath());
                mediaPlayer.prepareAsync(); // Async prevents blocking the main thread
                // Playback itself begins in onPrepared; if setDataSource or prepareAsync fails,
                // the error is logged and the state update is skipped.
                updatePlaybackState(PlaybackStateCompat.STATE_NONE);
            } catch (Exception ex) {
                Analytics.log("PlayerManager.initMediaPlayer", ex);
            }
        }
    }

    private boolean onPlayerError(MediaPlayer mediaPlayer, int what, int extra) {
        Analytics.log("PlayerManager.initMediaPlayer", new Exception("what:" + what + "\t-\textra:" + extra));
        hadError = true;
        // Returning false tells MediaPlayer the error was not handled, so it goes on to call
        // onCompletion, where hadError applies.
        return false;
    }

    // Handles notification actions
    private void handleAction(String action, int state) {
        // Every action is ignored while the playlist has no current track, including headset and
        // Bluetooth events.
        if (action == null || playlistManager.getCurrent() == null) {
            return;
        }

        switch (action) {
            case ACTION_PLAY_PAUSE:
                togglePlayPause();
                break;
            case ACTION_NEXT:
                skipNext();
                break;
            case ACTION_PREV:
                skipPrevious();
                break;
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                // Resume if not already playing
                if (!isPlaying()) {
                    resumePlayback();
                }
                break;
            case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                if (isPlaying()) {
                    pausePlayback();
                }
                break;
            case Intent.ACTION_HEADSET_PLUG:
                // state is the broadcast's "state" int extra, -1 when absent; any value other than
                // 1 or 0 does nothing.
                switch (state) {
                    case 1: // Headphones plugged in
                        // Resume if not already playing
                        if (!isPlaying()) {
                            resumePlayback();
                        }
                        break;
                    case 0: // Headphones removed
                        pausePlayback();
                        break;
                }
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                pausePlayback();
                break;
        }
    }

    /**
     * Starts a one-item playlist if none exists; otherwise passes sf to
     * playlistManager.selectItem. Either way the current track is then prepared and starts playing
     * in onPrepared.
     */
    public void addFile(SoundFile sf) {
        if (playlistManager.getItems() == null) {
            ArrayList<SoundFile> playlist = new ArrayList<>();
            playlist.add(sf);
            playlistManager.setItems(playlist);
        } else {
            playlistManager.selectItem(sf);
        }

        prepareMediaPlayer(); // Initialize player with the first item
    }

    public void setCallbacks(PlayerCallbacks callbacks) {
        playbackListener = callbacks;
        // A newly attached listener is told at once that the player is connected.
        if (playbackListener != null) {
            playbackListener.onPlayerConnected();
        }
    }

    /**
     * Ignored while a timer is already running. Example: 30 minutes gives 1,800,000 ms with a tick
     * every 10,000 ms, about 180 ticks, after which onFinish releases the player.
     */
    public void startSleepTimer(int minutes) {
        if (!sleepTimerActive) {
            sleepTimerActive = true;
            final long totalCount = 1000L * (minutes * 60);
            sleepTimer = new CountDownTimer(totalCount, 1000L * 10L) {
                @Override
                public void onTick(long l) {
                    if (remainingTimeData == null) {
                        remainingTimeData = new androidx.lifecycle.MutableLiveData<>();
                    }

                    remainingTimeData.setValue(l);

                    // Only ticks during playback are counted, and each costs one coin; once the
                    // total falls below 6, release stops playback early.
                    if(isPlaying()){
                        playedTicks++;
                        Device.spendCoins(1);

                        if(6 > Device.getTotalCoins()) {
                            release();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // The flag is cleared first, so the cancelSleepTimer call inside release does
                    // not cancel the finished timer.
                    sleepTimerActive = false;
                    release();
                }
            }.start();
        }
    }

    public void unregisterActionsReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is logged instead of propagated.
        if (service != null && notificationReceiver != null) {
            try {
                service.unregisterReceiver(notificationReceiver);
            } catch (IllegalArgumentException ex) {
                Analytics.log("PlayerManager.unregisterActionsReceiver", ex);
            }
        }
    }

    // Starts foreground notification
    public void startForegroundNotification() {
        // Does nothing until prepareMediaPlayer has captured the notification helper.
        if (notificationHelper == null) {
            return;
        }

        try {
            // From Android Q the media playback service type is passed; the exception class is
            // checked only from S, where it exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                service.startForeground(NOTIFICATION_ID, notificationHelper.buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                service.startForeground(NOTIFICATION_ID, notificationHelper.buildNotification());
            }
        } catch (Exception ex) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ex instanceof ForegroundServiceStartNotAllowedException) {
                // App not in a valid state to start foreground service (e.g started from bg)
            } else {
                Analytics.log("PlayerManager.resumeMediaPlayer", ex);
            }
        }
    }

    public void cancelSleepTimer() {
        if (sleepTimerActive && sleepTimer != null) {
            // The flag is cleared before cancel, and a cancelled CountDownTimer does not call
            // onFinish, so release is not triggered.
            sleepTimerActive = false;
            sleepTimer.cancel();
        }
    }

    // Gets the current track
    public SoundFile getCurrentTrack() {
        return playlistManager.getCurrent();
    }

    public PlaylistManager getPlaylistManager() {
        return playlistManager;
    }

    /**
     * True as soon as a player object exists, including while its asynchronous prepare is still
     * pending or after a prepare failed.
     */
    public boolean isPrepared() {
        return mediaPlayer != null;
    }

    // Checks if media is playing
    public boolean isPlaying() {
        return isPrepared() && mediaPlayer.isPlaying();
    }

    // Pauses playback
    public void pausePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }

        updatePlaybackState(1);

        int flag = 101;
        // stopForeground(false) keeps the notification, and re-posting it under 101, the same id
        // as NOTIFICATION_ID, refreshes it with the paused state.
        service.stopForeground(false);
        service.getNotificationHelper().getNotificationManager().notify(flag, service.getNotificationHelper().buildNotification());

    }

    // Skips to the next track
    public void skipNext() {
        // Advancing replaces the data source, and the new track plays once onPrepared fires.
        playlistManager.next();
        prepareMediaPlayer();
    }

    // Toggles play/pause
    public void togglePlayPause() {
        int state;
        if (isPlaying()) {
            mediaPlayer.pause();
            state = 1;
        } else {
            // Without a player the current track is prepared and starts in onPrepared; otherwise
            // the paused player resumes directly.
            if (mediaPlayer == null) {
                prepareMediaPlayer();
            } else {
                mediaPlayer.start();
            }
            state = 0;
        }

        updatePlaybackState(state);
    }

    // Skips to the previous track
    public void skipPrevious() {
        playlistManager.previous();
        prepareMediaPlayer();
    }

    // Registers broadcast receiver for actions
    public void registerActionsReceiver() {
        // Each call replaces the stored receiver, which is the one unregisterActionsReceiver later
        // removes.
        notificationReceiver = new NotificationReceiver();
        notificationReceiver.setActionListener(this::handleAction);
        // Covers the notification buttons and the headset, noisy-audio and Bluetooth broadcasts,
        // all routed to handleAction.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PREV);
        intentFilter.addAction(ACTION_PLAY_PAUSE);
        intentFilter.addAction(ACTION_NEXT);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Use RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED
            service.registerReceiver(notificationReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else { // Default for older versions
            service.registerReceiver(notificationReceiver, intentFilter);
        }
    }

    // Releases all resources
    public void release() {
        if (service != null) {
            // Passing true removes the notification as the service leaves the foreground.
            service.stopForeground(true);
            service.stopSelf();
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the field makes isPrepared false, so later play requests build a new player.
            mediaPlayer = null;
        }
        if (playbackListener != null) {
            playbackListener.hidePlayback();
        }

        cancelSleepTimer();

        // Each tick is ten seconds, so 20 ticks add 3 minutes; integer division drops any
        // remainder of fewer than 6 ticks when the counter resets.
        if(playedTicks != 0){
            Prefs.setPlayingSoundMinutes(Prefs.getPlayingSoundMinutes() + (playedTicks /6));
            playedTicks = 0;
        }

    }

    // Resumes playback
    public void resumePlayback() {
        if (!isPlaying()) {
            try {
                // Unlike onPrepared, this call passes no foreground service type. It needs the
                // notification helper captured by prepareMediaPlayer; before that the call fails
                // inside the try and the error is logged.
                service.startForeground(NOTIFICATION_ID, notificationHelper.buildNotification());
                notificationHelper.updateNotification();

                if (mediaPlayer == null) {
                    prepareMediaPlayer();
                } else {
                    mediaPlayer.start();
                }
                updatePlaybackState(0);
            } catch (Exception ex) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ex instanceof ForegroundServiceStartNotAllowedException) {
                    // App not in a valid state to start foreground service (e.g started from bg)
                } else {
                    Analytics.log("PlayerManager.resumeMediaPlayer", ex);
                }
            }
        }
    }

    // Seeks to a position
    public void seekTo(int position) {
        // Dereferences mediaPlayer directly, so a player must already exist.
        mediaPlayer.seekTo(position);
    }

    // Interface for handling actions
    interface ActionListener {
        void onAction(String action, int state);
    }

    // Handles notification actions via BroadcastReceiver
    public static class NotificationReceiver extends BroadcastReceiver {
        private ActionListener actionListener;

        void setActionListener(ActionListener listener) {
            this.actionListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (actionListener != null) {
                // -1 is the default when the broadcast carries no "state" extra.
                actionListener.onAction(intent.getAction(), intent.getIntExtra("state", -1));
            }
        }
    }

    public PlayerManager(PlayerService playerService) {
        service = playerService;
        appContext = service.getApplicationContext();
        // The playlist comes from PlaylistManager.getInstance() rather than being created here;
        // the player itself is built lazily on the first prepare.
        playlistManager = PlaylistManager.getInstance();
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playbackListener != null) {
            playbackListener.onPlaybackStopped();
        }

        // Example: with repeat off and five items, finishing index 4 pauses instead of skipping.
        // At any other index, or with repeat on and no error, skipNext advances.
        if (!Prefs.isRepeatPlaylist() || hadError) {

            if (playlistManager.getItems() != null && playlistManager.getIndex() == playlistManager.getItems().size() - 1) {
                pausePlayback();
                return;
            }

        }

        skipNext();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback starts before the foreground call, so it begins even when the system refuses a
        // foreground start, which is caught below.
        mediaPlayer.start();
        updatePlaybackState(0);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                service.startForeground(NOTIFICATION_ID, notificationHelper.buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                service.startForeground(NOTIFICATION_ID, notificationHelper.buildNotification());
            }
        } catch (Exception ex) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ex instanceof ForegroundServiceStartNotAllowedException) {
                // App not in a valid state to start foreground service (e.g started from bg)
            } else {
                Analytics.log("PlayerManager.resumeMediaPlayer", ex);
            }
        }

        if (playbackListener != null) {
            // Listeners receive the track that was just prepared.
            playbackListener.showPlayback(playlistManager.getCurrent());
        }
    }
}
