/*
 * The icons of the daily-word notification.
 */
package app.res;

import com.bratenix.ukrengfree.R;

public final class NotificationIcons {
    public static final int small = R.drawable.notify_small;
    public static final int addFavorite = R.drawable.notify_add_favorite;

    private NotificationIcons() {
    }
}
