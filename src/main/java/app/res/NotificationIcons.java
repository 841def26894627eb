/*
 * The icons of the daily-word and audio player notifications.
 */
package app.res;

import com.bratenix.ukrengfree.R;

public final class NotificationIcons {
    public static final int small = R.drawable.notify_small;
    public static final int addFavorite = R.drawable.notify_add_favorite;
    public static final int play = R.drawable.notify_play;
    public static final int pause = R.drawable.notify_pause;
    public static final int next = R.drawable.notify_next;
    public static final int previous = R.drawable.notify_previous;

    private NotificationIcons() {
    }
}
