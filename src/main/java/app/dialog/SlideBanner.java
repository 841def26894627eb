/*
 * A short message that slides in at the top of the screen, with an icon, and slides away by itself.
 */
package app.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.icon.IconView;
import app.icon.Symbol;
import app.util.Dimens;
import app.util.Prefs;
import app.util.Theme;

public final class SlideBanner {
    private static final int DEFAULT_DURATION = 2500;

    private SlideBanner() {
    }

    public static void showMessage(View anchor, String message) {
        showMessageFull(anchor, message, Symbol.Info, DEFAULT_DURATION, 0);
    }

    public static void showMessageWithIcon(View anchor, String message, Symbol symbol) {
        showMessageFull(anchor, message, symbol, DEFAULT_DURATION, 0);
    }

    public static void showMessageWithDuration(View anchor, String message, Symbol symbol, int durationMs) {
        showMessageFull(anchor, message, symbol, durationMs, 0);
    }

    /**
     * Shows the message over the window that holds the anchor for durationMs. With mode 1 the
     * banner spans the whole width, otherwise it wraps its text.
     */
    public static void showMessageFull(View anchor, String message, Symbol symbol, int durationMs, int mode) {
        ViewGroup host = anchor.getRootView().findViewById(android.R.id.content);
        if (host == null) {
            host = anchor instanceof ViewGroup ? (ViewGroup) anchor : (ViewGroup) anchor.getParent();
        }
        int pad = Dimens.dpToPx(anchor.getContext(), 12);

        LinearLayout banner = new LinearLayout(anchor.getContext());
        banner.setOrientation(LinearLayout.HORIZONTAL);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        banner.setPadding(pad, pad, pad, pad);
        banner.setBackgroundColor(Theme.withAlpha(235, Theme.accentColor()));
        banner.setElevation(pad);

        IconView icon = new IconView(anchor.getContext());
        icon.setSymbol(symbol);
        icon.setForeground(Theme.onAccentColor);
        banner.addView(icon);

        TextView text = new TextView(anchor.getContext());
        text.setText(message);
        text.setTextColor(Theme.onAccentColor);
        text.setTextSize(Prefs.getFontSize());
        text.setPadding(pad, 0, 0, 0);
        banner.addView(text);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                mode == 1 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        final ViewGroup parent = host;
        parent.addView(banner, params);
        banner.setTranslationY(-pad * 6);
        banner.animate().translationY(0).setDuration(300).start();
        banner.postDelayed(() -> banner.animate().translationY(-pad * 6).alpha(0).setDuration(300)
                .withEndAction(() -> parent.removeView(banner)).start(), durationMs);
    }
}
