/*
 * Forwards drawable add and remove calls to one view's overlay, fetched once in the constructor.
 * Unlike the group version, it offers no way to host views.
 */
package transition;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOverlay;

class ViewOverlayImpl implements Overlay {

    private final ViewOverlay overlay;

    ViewOverlayImpl(View view) {
        overlay = view.getOverlay();
    }

    @Override
    public void addDrawable(Drawable drawable) {
        overlay.add(drawable);
    }

    @Override
    public void removeDrawable(Drawable drawable) {
        overlay.remove(drawable);
    }

}
