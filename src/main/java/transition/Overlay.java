/*
 * Minimal contract for adding and removing drawables on an overlay layer.
 */
package transition;

import android.graphics.drawable.Drawable;

interface Overlay {

    void addDrawable(Drawable drawable);

    void removeDrawable(Drawable drawable);

}
