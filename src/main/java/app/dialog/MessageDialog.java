/*
 * Popup with a title, a message and an OK/Cancel button pair, set in a rounded accent-colored box
 * centered vertically on the overlay. Either button dismisses the dialog and then reports OK or
 * CANCEL to the ResultListener. The setters relabel, re-icon or hide the parts. showMessage
 * builds, fills and shows an OK-only dialog in one call.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.icon.IconButton;
import app.icon.Symbol;

import app.util.Dimens;
import app.util.Strings;
import app.util.Theme;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class MessageDialog extends BasePopup
{
    //region Static helpers
    public static void showMessage(View anchor, String title, String message)
    {
        // A null anchor or context makes the call a silent no-op.
        if (anchor == null || anchor.getContext() == null)
            return;

        MessageDialog dialog = new MessageDialog(anchor.getContext());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelVisible(false);
        dialog.show2(anchor);
    }
    //endregion

    //region Enums
    public enum Result
    {
        OK,
        CANCEL
    }
    //endregion

    //region Final fields
    protected final LinearLayout contentLayout;
    protected final TextView titleView;
    protected final TextView messageView;
    protected final IconButton okButton;
    protected final IconButton cancelButton;
    /**
     * Theme colors are read once at construction, so later theme changes do not restyle an
     * existing dialog.
     */
    protected final int accentColor = Theme.getAccentColor();
    protected final int textColor = Theme.textColor;
    /**
     * A 5 dp unit used for inner margins, button gaps and the box's elevation.
     */
    protected final int padding;
    //endregion

    //region Fields
    private ResultListener listener;
    //endregion

    //region Ctor
    public MessageDialog(Context context)
    {
        // Orientation 0 is LinearLayout.HORIZONTAL, which gives side-by-side buttons.
        this(context, 0);
    }

    public MessageDialog(Context context, int orientation)
    {
        super(context);
        // 10 dp sets the box margin and corner radius, while 5 dp sets the finer spacing.
        int boxPadding = Dimens.dpToPx(context, 10);
        padding = Dimens.dpToPx(context, 5);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.setMargins(boxPadding, boxPadding, boxPadding, padding);
        titleView = new TextView(context);
        titleView.setTextColor(textColor);
        titleView.setTextSize(21);
        titleView.setLayoutParams(params);
        messageView = new TextView(context);
        messageView.setTextColor(textColor);
        messageView.setTextSize(17);
        // The left padding is 15 dp (10 plus 5), and the other sides are 5 dp.
        messageView.setPadding(boxPadding + padding, padding, padding, padding);
        params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // Both buttons share these params. A weight of 1 each against a weight sum of 2 splits the
        // row in half when it is horizontal.
        params.weight = 1;
        params.setMargins(padding, boxPadding, padding, boxPadding);
        okButton = new IconButton(context);
        okButton.setBackColor(textColor);
        okButton.setFontColor(accentColor);
        okButton.setText(Strings.get(context, "ok"));
        okButton.setSymbol(Symbol.Check);
        okButton.setLayoutParams(params);
        okButton.setOnClickListener(this::onOkClicked);
        cancelButton = new IconButton(context);
        cancelButton.setFontColor(accentColor);
        cancelButton.setBackColor(textColor);
        cancelButton.setText(Strings.get(context, "cancel"));
        cancelButton.setSymbol(Symbol.Cancel);
        cancelButton.setLayoutParams(params);
        cancelButton.setOnClickListener(this::onCancelClicked);
        params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        params.setMargins(padding, boxPadding, padding, boxPadding);
        LinearLayout buttonsLayout = new LinearLayout(context);
        // Any value other than VERTICAL falls back to a horizontal row.
        buttonsLayout.setOrientation(orientation == LinearLayout.VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        buttonsLayout.setLayoutParams(params);
        buttonsLayout.setWeightSum(2);
        // Cancel is added first, so it sits left of OK, or above it when the row is vertical.
        buttonsLayout.addView(cancelButton);
        buttonsLayout.addView(okButton);
        GradientDrawable contentDrawable = new GradientDrawable();
        contentDrawable.setColor(accentColor);
        contentDrawable.setCornerRadius(boxPadding);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        contentParams.setMargins(boxPadding, 0, boxPadding, 0);
        contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackground(contentDrawable);
        contentLayout.setLayoutParams(contentParams);
        contentLayout.setElevation(padding);
        contentLayout.addView(titleView);
        contentLayout.addView(messageView);
        contentLayout.addView(buttonsLayout);
        getContainer().addView(contentLayout);
    }
    //endregion

    //region Private implementation
    private void notifyResult(Result result)
    {
        // With no listener set, results are dropped.
        if (listener != null)
            listener.onResult(this, result);
    }

    private void onOkClicked(View button)
    {
        // Dismiss runs before notify, so the listener sees the dialog already hidden. It may then
        // show another popup without canShow blocking on this one.
        dismiss();
        notifyResult(Result.OK);
    }

    private void onCancelClicked(View button)
    {
        dismiss();
        notifyResult(Result.CANCEL);
    }
    //endregion

    //region Public interface
    public void setCancelIcon(Symbol symbol)
    {
        cancelButton.setSymbol(symbol);
    }

    public void setCancelText(String text)
    {
        cancelButton.setText(text);
    }

    public void setCancelVisible(boolean visible)
    {
        // INVISIBLE keeps the button's share of the row, so OK does not widen to fill it.
        cancelButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setMessage(String text)
    {
        messageView.setText(text);
    }

    public void setOkIcon(Symbol symbol)
    {
        okButton.setSymbol(symbol);
    }

    public void setOkText(String text)
    {
        okButton.setText(text);
    }

    public void setOkVisible(boolean visible)
    {
        // Follows the same INVISIBLE rule as the cancel button.
        okButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setResultListener(ResultListener listener)
    {
        this.listener = listener;
    }

    public void setTitle(String text)
    {
        titleView.setText(text);
    }

    @Override
    public void show2(View anchor)
    {
        // Only widens show2 to public.
        super.show2(anchor);
    }

    public LinearLayout getContentLayout()
    {
        // Exposes the box so callers can add views; anything appended lands below the button row.
        return contentLayout;
    }
    //endregion

    //region Listener
    public interface ResultListener
    {
        /**
         * Passes the dialog too, so one listener can serve several dialogs.
         */
        void onResult(MessageDialog dialog, Result result);
    }
    //endregion
}
