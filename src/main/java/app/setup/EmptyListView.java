/*
 * Builds a full-container popup with the theme background and one centred, muted message saying
 * the list is empty. The backdrop is not clickable and the popup is not retainable. show2 only
 * defers to the base popup.
 */
package app.setup;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.BasePopup;

import app.util.Dimens;
import app.util.Strings;
import app.util.Theme;

public class EmptyListView extends BasePopup
{

    public EmptyListView(Context context)
    {
        super(context);

        setBackColor(Theme.background);
        // With clicking off, the backdrop does not itself consume taps.
        getContainer().setClickable(false);
        setRetainable(false);

        // region -------- Style + layout --------
        RelativeLayout.LayoutParams labelLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView label = new TextView(context);
        label.setTextSize(21);
        label.setTextColor(Theme.withAlpha(200, Theme.textMuted()));
        label.setLayoutParams(labelLayout);
        label.setText(Strings.get(context, "listEmptyMessage"));
        // A 5dp elevation lifts the label above sibling views drawn on the same plane.
        label.setElevation(Dimens.dpToPx(context, 5f));
        // endregion -------- Style + layout --------

        getContainer().addView(label);
    }

    @Override
    public void show2(View senderView)
    {
        super.show2(senderView);
    }

}
