/*
 * Declares starting work for a context, a UUID and work data, returning a PendingResult.
 */
package app.work;

import android.content.Context;

import java.util.UUID;

import app.concurrent.PendingResult;

public interface WorkStarter {
    PendingResult start(Context context, UUID uuid, WorkData workData);
}
