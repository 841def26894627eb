/*
 * Click handler that captures a RatePrompt, two IconButtons, a TextView and a Context when it is
 * built. On each click it passes them, with the clicked view, to the static
 * RatePrompt.onPositiveClick.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.icon.IconButton;

public final class ButtonClickListener implements View.OnClickListener
{
    public final RatePrompt owner;
    public final IconButton firstButton;
    public final IconButton secondButton;
    public final TextView textView;
    public final Context context;

    /**
     * The arguments are stored as given, and none of them is checked for null.
     */
    public ButtonClickListener(RatePrompt ratePrompt, IconButton iconButton, IconButton iconButton2, TextView textView, Context context)
    {
        owner = ratePrompt;
        firstButton = iconButton;
        secondButton = iconButton2;
        this.textView = textView;
        this.context = context;
    }

    @Override
    public void onClick(View view)
    {
        RatePrompt.onPositiveClick(owner, firstButton, secondButton, textView, context, view);
    }
}
