/*
 * Contract that BasePopup implements and that canShow queries through the static current field.
 */
package app.dialog;

public interface Popup
{
    boolean isShowing();

    boolean isOutsideTouchable();

    boolean isRetainable();

    Popup getChild();

    void dismiss();

    boolean isVisibleOnScreen();
}
