/*
 * Hosts playback as an Android Service that owns the media session and the PlayerManager and
 * routes system media controls and hardware media keys to that manager. onCreate builds the wake
 * lock and the media session. The first onBind creates the PlayerManager, then the notification
 * helper, then registers the broadcast receiver, and PlayerManager reads the helper back through
 * getNotificationHelper on each state update. onDestroy unregisters the receiver, releases the
 * player and the session, and drops both references.
 */
package com.bratenix.dictionarylibrary.player;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

public class PlayerService extends Service {
    private MediaSessionCompat mediaSession; // Manages media session for system controls
    private PlayerManager playerManager; // Handles playback logic
    private PowerManager.WakeLock wakeLock;
    private final IBinder binder = new ServiceBinder(); // Binder for client communication
    private PlayerNotification notificationHelper;
    /**
     * Session callbacks map directly onto PlayerManager calls and assume onBind has created it.
     */
    private final MediaSessionCompat.Callback mediaCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onSkipToPrevious() {
            playerManager.skipPrevious();
        }

        @Override
        public void onStop() {
            playerManager.pausePlayback();
        }

        @Override
        public void onFastForward() {
            // Defers to the library default; fast forward gets no custom handling.
            super.onFastForward();
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            return handleMediaButton(mediaButtonEvent);
        }

        @Override
        public void onPause() {
            playerManager.pausePlayback();
        }

        @Override
        public void onPlay() {
            // Only toggles when not playing, so a play request never pauses a track that is
            // already playing.
            if (!playerManager.isPlaying()) playerManager.togglePlayPause();
        }

        @Override
        public void onRewind() {
            playerManager.seekTo(0);
        }

        @Override
        public void onSeekTo(long pos) {
            playerManager.seekTo((int) pos);
        }

        @Override
        public void onSkipToNext() {
            playerManager.skipNext();
        }
    };

    // Initializes the media session for handling playback actions
    private void createMediaSession() {
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // Media button events are addressed to NotificationReceiver, with an immutable broadcast
        // PendingIntent for ACTION_MEDIA_BUTTON.
        ComponentName mediaButtonReceiver = new ComponentName(this, PlayerManager.NotificationReceiver.class);
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE);
        mediaSession = new MediaSessionCompat(this, "com.bratenix.dictionarylibrary.MediaSession", mediaButtonReceiver, mediaPendingIntent);
        mediaSession.setActive(true);
        mediaSession.setCallback(mediaCallback);
        mediaSession.setMediaButtonReceiver(mediaPendingIntent);
    }

    // Processes media button events for playback control
    private boolean handleMediaButton(Intent mediaButtonEvent) {
        if (mediaButtonEvent == null) return false;

        KeyEvent keyEvent = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (keyEvent == null) return false;

        boolean handled = false;
        // Only key-down events act, so a press and its release do not trigger twice; other events
        // return false and are left unhandled.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    mediaCallback.onPlay();
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    mediaCallback.onPause();
                    handled = true;
                    break;
                // Headset hook and play/pause both toggle, whereas KEYCODE_MEDIA_PLAY goes through
                // onPlay and never pauses.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    playerManager.togglePlayPause();
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    playerManager.skipNext();
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    playerManager.skipPrevious();
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    playerManager.seekTo(0);
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    // Not implemented
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                case KeyEvent.KEYCODE_MEDIA_CLOSE:
                    playerManager.pausePlayback();
                    handled = true;
                    break;
            }
        }
        return handled;
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    public PlayerNotification getNotificationHelper() {
        return notificationHelper;
    }

    public PlayerManager getPlayerManager() {
        return playerManager;
    }

    // Provides a binder for client services
    @Override
    public IBinder onBind(Intent intent) {
        // Only the first bind builds the manager; the manager is constructed before the
        // notification helper, which it fetches from this service later.
        if (playerManager == null) {
            playerManager = new PlayerManager(this);
            notificationHelper = new PlayerNotification(this);
            playerManager.registerActionsReceiver();
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            // Without reference counting, one release call frees the lock however many times it
            // was acquired.
            wakeLock.setReferenceCounted(false); // Disable reference counting
        }

        // Note: startForeground is deferred to PlayerManager.onPrepared
        createMediaSession();
    }

    // Cleans up resources when service is destroyed
    @Override
    public void onDestroy() {
        if (playerManager != null) {
            // The receiver is unregistered before release, so no broadcast reaches a released
            // player.
            playerManager.unregisterActionsReceiver();
            playerManager.release();
        }
        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.release();
        }
        notificationHelper = null;
        // Cleared so that a later onBind on this instance builds a new manager.
        playerManager = null;
        super.onDestroy();
    }

    // Returns to the foreground while playing; not recreated if killed
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (playerManager != null && playerManager.isPlaying()) {
            playerManager.startForegroundNotification();
        }
        return START_NOT_STICKY;
    }

    // Binder class for client communication
    class ServiceBinder extends Binder {
        /**
         * Lets clients bound in the same process call the service directly.
         */
        public PlayerService getService() {
            return PlayerService.this;
        }
    }
}
