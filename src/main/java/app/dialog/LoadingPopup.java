/*
 * Popup showing a centered Loading... label over a darker overlay. Because it is not
 * outside-touchable, BasePopup.canShow never dismisses it, so it stays up until code calls
 * dismiss.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.Theme;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class LoadingPopup extends BasePopup
{
    //region Ctor
    public LoadingPopup(Context context)
    {
        super(context);
        setOutsideTouchable(false);
        // An alpha of 200 out of 255 darkens more than the default of 153.
        setBackColor(Color.argb(200, 93, 93, 93));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView label = new TextView(context);
        label.setLayoutParams(params);
        label.setText("Loading...");
        label.setTextSize(25);
        label.setTextColor(Theme.textColor);
        super.getContainer().addView(label);
    }
    //endregion

    //region Overrides
    @Override
    public void show2(View anchor)
    {
        // Only widens show2 to public; the behavior is the base one.
        super.show2(anchor);
    }
    //endregion
}
