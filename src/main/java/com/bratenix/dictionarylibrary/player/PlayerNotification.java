/*
 * Builds and refreshes the media-style notification for a PlayerService. buildNotification creates
 * the shared builder on its first call with fixed styling and a content intent for activityClass.
 * On Android O and later it makes sure the "Playing_Audio" channel exists, then sets the title
 * from the current track and adds previous, play/pause and next actions. updateNotification reuses
 * that builder, so it does nothing until buildNotification has run; it refreshes the ongoing flag,
 * actions and title, and posts the result under id 101 only when notification permission is
 * granted.
 */
package com.bratenix.dictionarylibrary.player;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import app.res.NotificationIcons;
import app.util.Theme;

public class PlayerNotification {

    /**
     * Must be set before buildNotification, because the content intent is built from it.
     */
    public static Class activityClass;

    /**
     * The media style for the notification.
     */
    private final MediaStyle mediaStyle;
    private final PlayerService service;
    private final NotificationManager notificationManager;
    public final NotificationManager getNotificationManager(){ return notificationManager; }
    PlayerNotification(PlayerService service){
        this.service = service;

        mediaStyle = new MediaStyle()
                .setShowActionsInCompactView(0, 1, 2);

        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void createChannel(){
        String channelId = "Playing_Audio";
        // An existing channel is left as it is; low importance means the channel makes no sound.
        if (notificationManager.getNotificationChannel(channelId) == null){
            NotificationChannel channel = new NotificationChannel(channelId, "Audio Playback",NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Audio Playback");
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private NotificationCompat.Builder builder;
    private NotificationCompat.Action buildAction(String _action){
        int icon;
        switch (_action){
            case "com.bratenix.dictionarylibrary.PLAYPAUSE":
                // The play/pause icon is fixed at build time from isPlaying, so the actions must
                // be rebuilt whenever playback state changes.
                icon = service.getPlayerManager().isPlaying() ?  NotificationIcons.pause : NotificationIcons.play;
                break;
            case "com.bratenix.dictionarylibrary.NEXT":
                icon = NotificationIcons.next;
                break;
            case "com.bratenix.dictionarylibrary.PREV":
                icon = NotificationIcons.previous;
                break;
            default:
                icon = -1;
        }

        return new NotificationCompat.Action.Builder(icon,
                _action,
                createActionIntent(_action)).build();
    }
    private PendingIntent createActionIntent(String _action){
        Intent _intent = new Intent();
        _intent.setAction(_action);

        // All three actions share request code 100, but PendingIntent matching compares the intent
        // action, so each action string gets its own PendingIntent.
        return PendingIntent.getBroadcast(service, 100,
                _intent, PendingIntent.FLAG_IMMUTABLE);
    }
    /**
     * Build the notification object for the current state.
     */
    public Notification buildNotification() {

        Intent _intent = new Intent(service, activityClass);
        // CLEAR_TOP with SINGLE_TOP brings an existing activity instance forward instead of
        // stacking a new one.
        _intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        _intent.putExtra("pageId", 33);
        PendingIntent _nextIntent = PendingIntent.getActivity(service, 100,
                _intent, PendingIntent.FLAG_IMMUTABLE);

        // Styling is applied only when the builder is first created, so a later accent colour
        // change does not reach it.
        if (builder == null) {
            builder = new NotificationCompat.Builder(service, "Playing_Audio");

            builder.setShowWhen(false)
                    .setSmallIcon(NotificationIcons.small)
                    .setColorized(true)
                    .setColor(Theme.getAccentColor())
                    .setCategory("transport")
                    .setContentIntent(_nextIntent)
                    .setAutoCancel(true)
                    .setVisibility(1)
                    .setStyle(mediaStyle);
        }

        // NotificationChannel exists only from API 26, and the channel is checked again on each
        // build.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            createChannel();
        }

        SoundFile _soundFile = service.getPlayerManager().getCurrentTrack();

        builder.setContentTitle(_soundFile.getName());
        // Clearing first keeps exactly three actions; without it each rebuild would append three
        // more.
        builder.clearActions();

        builder.addAction(buildAction("com.bratenix.dictionarylibrary.PREV"))
                .addAction(buildAction("com.bratenix.dictionarylibrary.PLAYPAUSE"))
                .addAction(buildAction("com.bratenix.dictionarylibrary.NEXT"));

        return builder.build();
    }
    public void updateNotification() {

        // Nothing exists to update until buildNotification has created the builder.
        if(builder == null){
            return;
        }

        if(service.getPlayerManager() == null){
            return;
        }

        // Ongoing only while playing, so a paused notification can be swiped away.
        builder.setOngoing(service.getPlayerManager().isPlaying());
        builder.clearActions();

        builder.addAction(buildAction("com.bratenix.dictionarylibrary.PREV"))
                .addAction(buildAction("com.bratenix.dictionarylibrary.PLAYPAUSE"))
                .addAction(buildAction("com.bratenix.dictionarylibrary.NEXT"));

        SoundFile _soundFile = service.getPlayerManager().getCurrentTrack();
        builder.setContentTitle(_soundFile == null ? " " : _soundFile.getName());

        // The builder is still updated without permission; only posting is skipped.
        if(ContextCompat.checkSelfPermission(service, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Posting under the fixed id 101 replaces the earlier notification with that id rather
        // than adding another.
        NotificationManagerCompat.from(service).notify(101, builder.build());
    }
}
