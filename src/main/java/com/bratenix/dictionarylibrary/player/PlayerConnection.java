/*
 * Connects a screen to PlayerService. It binds to the service and also starts it, so the service
 * keeps running after unbind under Android's started-service rules. Once the binder arrives, the
 * service's PlayerManager is stored and given the listener as callbacks. The constructor binds at
 * once, but getManager returns null until onServiceConnected has run.
 */
package com.bratenix.dictionarylibrary.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class PlayerConnection {

    private PlayerService service;
    private PlayerManager manager;

    public PlayerManager getManager() {
        return manager;
    }

    private final PlayerCallbacks listener;

    private final Context context;

    public void bind() {

        Intent intent = new Intent(context, PlayerService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        context.startService(new Intent(context, PlayerService.class));

    }

    public void unbind() {
        // Callbacks are detached before unbinding so the manager no longer calls into a screen
        // that is closing.
        if (manager != null) manager.setCallbacks(null);
        context.unbindService(connection);
    }

    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((PlayerService.ServiceBinder) binder).getService();
            // From here on getManager returns a non-null manager.
            manager = service.getPlayerManager();
            if (listener != null) {
                manager.setCallbacks(listener);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the service reference is cleared on disconnect; the manager field keeps its
            // last value.
            service = null;
        }
    };

    public PlayerConnection(Context context, PlayerCallbacks listener) {

        this.context = context;
        this.listener = listener;

        bind();

    }

}
