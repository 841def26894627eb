/*
 * Declares starting work for a context, a UUID and work data, returning a ListenableFuture.
 */
package app.work;

import android.content.Context;

import java.util.UUID;

import androidx.work.Data;

import com.google.common.util.concurrent.ListenableFuture;

public interface WorkStarter {
    ListenableFuture<Void> start(Context context, UUID uuid, Data workData);
}
