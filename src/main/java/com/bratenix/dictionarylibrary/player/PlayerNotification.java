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

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.media.app.c_2;

import app.util.Theme;

public class PlayerNotification {

    public static Class activityClass;

    /**
     * The media style for the notification.
     */
    private final c_2 mediaStyle;
    private final PlayerService service;
    private final NotificationManager notificationManager;
    public final NotificationManager getNotificationManager(){ return notificationManager; }
    PlayerNotification(PlayerService service){
        this.service = service;

        mediaStyle = new c_2()
                .h(0, 1, 2);

        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void createChannel(){
        String channelId = "Playing_Audio";
        if (notificationManager.getNotificationChannel(channelId) == null){
            NotificationChannel channel = new NotificationChannel(channelId, "Audio Playback",NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Audio Playback");
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private androidx.core.app.k_2.d_2 builder;
    private androidx.core.app.k_2.a_2 buildAction(String _action){
        int icon;
        switch (_action){
            case "com.bratenix.dictionarylibrary.PLAYPAUSE":
                icon = service.getPlayerManager().isPlaying() ?  n1.Icons.pause : n1.Icons.play;
                break;
            case "com.bratenix.dictionarylibrary.NEXT":
                icon = n1.Icons.next;
                break;
            case "com.bratenix.dictionarylibrary.PREV":
                icon = n1.Icons.previous;
                break;
            default:
                icon = -1;
        }

        return new androidx.core.app.k_2.a_2.a_3(icon,
                _action,
                createActionIntent(_action)).a();
    }
    private PendingIntent createActionIntent(String _action){
        Intent _intent = new Intent();
        _intent.setAction(_action);

        return PendingIntent.getBroadcast(service, 100,
                _intent, PendingIntent.FLAG_IMMUTABLE);
    }
    /**
     * Build the notification object for the current state.
     */
    public Notification buildNotification() {

        Intent _intent = new Intent(service, activityClass);
        _intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        _intent.putExtra("pageId", 33);
        PendingIntent _nextIntent = PendingIntent.getActivity(service, 100,
                _intent, PendingIntent.FLAG_IMMUTABLE);

        if (builder == null) {
            builder = new androidx.core.app.k_2.d_2(service, "Playing_Audio");

            builder.v(false)
                    .x(n1.Icons.smallIcon)
                    .l(true)
                    .k(Theme.getAccentColor())
                    .i("transport")
                    .m(_nextIntent)
                    .h(true)
                    .A(1)
                    .y(mediaStyle);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            createChannel();
        }

        SoundFile _soundFile = service.getPlayerManager().getCurrentSoundFile();

        builder.o(_soundFile.getName());
        builder.d();

        builder.b(buildAction("com.bratenix.dictionarylibrary.PREV"))
                .b(buildAction("com.bratenix.dictionarylibrary.PLAYPAUSE"))
                .b(buildAction("com.bratenix.dictionarylibrary.NEXT"));

        return builder.c();
    }
    public void updateNotification() {

        if(builder == null){
            return;
        }

        if(service.getPlayerManager() == null){
            return;
        }

        builder.t(service.getPlayerManager().isPlaying());
        builder.d();

        builder.b(buildAction("com.bratenix.dictionarylibrary.PREV"))
                .b(buildAction("com.bratenix.dictionarylibrary.PLAYPAUSE"))
                .b(buildAction("com.bratenix.dictionarylibrary.NEXT"));

        SoundFile _soundFile = service.getPlayerManager().getCurrentSoundFile();
        builder.o(_soundFile == null ? " " : _soundFile.getName());

        if(ContextCompat.checkSelfPermission(service, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        NotificationManagerCompat.from(service).notify(101, builder.c());
    }
}
