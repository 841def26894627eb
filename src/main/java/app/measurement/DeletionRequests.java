/*
 * Supplies a fresh DeletionRequest builder for callers to configure and build.
 */
package app.measurement;

import android.adservices.measurement.DeletionRequest;

public abstract class DeletionRequests {

    public static DeletionRequest.Builder newBuilder() {
        return new DeletionRequest.Builder();
    }

}
