/*
 * The app's picture for its notifications.
 */
package app.config;

import com.bratenix.ukrengfree.R;

public final class AppImages {
    public static final int largeIcon = R.drawable.notify_large;

    private AppImages() {
    }
}
