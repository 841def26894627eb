/*
 * Callback that BasePopup fires with the new shown flag after each show or dismiss.
 */
package app.dialog;

public interface VisibilityListener
{
    void onVisibilityChanged(boolean visible);
}
