/*
 * Adds view handling to an overlay that already accepts drawables.
 */
package transition;

import android.view.View;

interface GroupOverlay extends Overlay {

    void addView(View view);

    void removeView(View view);

}
