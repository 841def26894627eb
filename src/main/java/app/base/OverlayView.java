/*
 * Base for full-screen overlays: a clickable, semi-transparent grey RelativeLayout that subclasses
 * fill with content, attach to a suitable RelativeLayout above a given view, and remove again from
 * whatever parent holds them.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

public abstract class OverlayView extends RelativeLayout {

    protected final Context appContext;
    protected final Activity activity;

    public OverlayView(Activity activity) {
        super(activity.getApplicationContext());
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        // Alpha 153 of 255 (60%) dims the screen underneath, and being clickable lets the overlay
        // take touches meant for views below it.
        this.setBackgroundColor(Color.argb(153, 93, 93, 93));
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setClickable(true);
    }

    /**
     * Walks up from anchor, remembering the last RelativeLayout seen, and stops at a parent whose
     * toString contains "ContentFrameLayout". It returns the outermost RelativeLayout below that
     * frame, or anchor itself if it is one and none lies above it, else null.
     */
    private RelativeLayout findRootLayout(View anchor) {
        View v = anchor;
        RelativeLayout previous = (anchor instanceof RelativeLayout) ? (RelativeLayout) anchor : null;
        while (v != null) {
            ViewParent parent = v.getParent();
            v = (parent instanceof View) ? (View) parent : null;
            if (v != null && (v.toString().contains("ContentFrameLayout"))) break;
            if (v instanceof RelativeLayout) {
                previous =(RelativeLayout)v;
            }
        }
        return previous;
    }

    public void detach() {
        if (getParent() == null) return;
        ((ViewGroup) getParent()).removeView(this);
    }

    public boolean attachTo(View anchor) {
        // Refuses a second attach while the overlay still has a parent.
        if (getParent() != null) return false;
        final RelativeLayout rootView = findRootLayout(anchor);
        if (rootView == null) return false;
        rootView.addView(this);
        return true;
    }
}
