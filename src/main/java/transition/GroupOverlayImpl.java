/*
 * Forwards each add and remove call, for views and for drawables, to the scene root's overlay.
 * That overlay is fetched once at construction, so callers work through the group overlay
 * interface rather than the platform class.
 */
package transition;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

class GroupOverlayImpl implements GroupOverlay {

    private final ViewGroupOverlay overlay;

    GroupOverlayImpl(ViewGroup sceneRoot) {
        overlay = sceneRoot.getOverlay();
    }

    @Override
    public void addView(View view) {
        overlay.add(view);
    }

    @Override
    public void addDrawable(Drawable drawable) {
        overlay.add(drawable);
    }

    @Override
    public void removeView(View view) {
        overlay.remove(view);
    }

    @Override
    public void removeDrawable(Drawable drawable) {
        overlay.remove(drawable);
    }

}
