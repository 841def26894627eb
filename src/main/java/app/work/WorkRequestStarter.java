/*
 * Declares starting a ForegroundInfo work request under a UUID for a context, returning a ListenableFuture.
 */
package app.work;

import android.content.Context;

import java.util.UUID;

import androidx.work.ForegroundInfo;

import com.google.common.util.concurrent.ListenableFuture;

public interface WorkRequestStarter {
    ListenableFuture<Void> start(Context context, UUID uuid, ForegroundInfo workRequest);
}
