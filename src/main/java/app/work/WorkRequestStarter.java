/*
 * Declares starting a b_2 work request under a UUID for a context, returning a PendingResult.
 */
package app.work;

import android.content.Context;

import java.util.UUID;

import androidx.work.b_2;

import app.concurrent.PendingResult;

public interface WorkRequestStarter {
    PendingResult start(Context context, UUID uuid, b_2 workRequest);
}
