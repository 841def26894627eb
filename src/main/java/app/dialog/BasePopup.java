/*
 * Shows modal overlays by inserting a full-screen, clickable, translucent RelativeLayout into a
 * host layout found above an anchor view, and removing it on dismiss. Subclasses fill that root
 * through getContainer and display it with show2, and showChild stacks another popup into the same
 * host. The static current field holds the last retainable popup shown. canShow uses it to refuse
 * a new popup while one is visible, closing the top layer instead. An optional VisibilityListener
 * hears each show and dismiss.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import app.icon.Symbol;
import app.icon.SymbolButton;

import app.util.Dimens;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public abstract class BasePopup implements Popup
{
    //region Fields
    public static Popup current;
    public final Context context;
    /**
     * Because the overlay is clickable, it consumes taps so they do not reach the views beneath
     * it.
     */
    private final RelativeLayout root;
    private int backColor = Color.argb(153, 93, 93, 93);
    private VisibilityListener visibilityListener;
    private SymbolButton closeButton;
    /**
     * This flag is checked together with root's parent, so a popup is never added twice or removed
     * while detached.
     */
    private boolean shown = false;
    private boolean retainable = true;
    private boolean outsideTouchable = true;
    protected ViewGroup parentGroup;
    /**
     * Set by showChild and never cleared, so callers check isShowing on it before acting.
     */
    private Popup childPopup;
    //endregion

    //region Ctor
    protected BasePopup(Context context)
    {
        this.context = context;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        root = new RelativeLayout(context);
        root.setBackgroundColor(backColor);
        root.setLayoutParams(params);
        root.setClickable(true);
    }
    //endregion

    //region Private implementation
    // Returns the outermost RelativeLayout between the anchor and the content frame
    private RelativeLayout findHostLayout(View anchor)
    {
        RelativeLayout layout = anchor instanceof RelativeLayout ? (RelativeLayout)anchor : null;
        View parent = anchor;

        // Walks upward and keeps the last RelativeLayout it meets. For example, anchor →
        // RelativeLayout A → RelativeLayout B → content frame returns B. A RelativeLayout anchor
        // counts too, and a null result makes show2 do nothing.
        while (parent != null)
        {
            ViewParent vp = parent.getParent();
            parent = vp instanceof View ? (View)vp : null;

            // Stops below the first ancestor whose toString includes ContentFrameLayout, so
            // layouts above the content frame are never chosen.
            if (parent != null && parent.toString().contains("ContentFrameLayout"))
                break;

            if (parent instanceof RelativeLayout)
                layout = (RelativeLayout)parent;
        }

        return layout;
    }

    private void onCloseClicked(View button)
    {
        dismiss();
    }
    //endregion

    //region Interface: Popup
    @Override
    public boolean isShowing()
    {
        return shown;
    }

    @Override
    public boolean isOutsideTouchable()
    {
        return outsideTouchable;
    }

    @Override
    public boolean isRetainable()
    {
        return retainable;
    }

    @Override
    public Popup getChild()
    {
        return childPopup;
    }

    @Override
    public void dismiss()
    {
        // A repeated dismiss, or one on a popup never shown, does nothing and fires no listener.
        if (shown && root.getParent() != null)
        {
            shown = false;
            ((ViewGroup)root.getParent()).removeView(root);

            // Clears the slot only if it still points here, so dismissing an older popup keeps a
            // newer current in place.
            if (this == current)
                current = null;

            notifyVisibility();
        }
    }

    @Override
    public boolean isVisibleOnScreen()
    {
        return root.isShown();
    }
    //endregion

    //region Protected interface
    protected void addCloseButton()
    {
        if (closeButton == null)
        {
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeButton = new SymbolButton(context);
            closeButton.setSymbol(Symbol.Cancel);
            closeButton.setSize(Dimens.dpToPx(context, 50));
            closeButton.setLayoutParams(buttonParams);
            closeButton.setOnClickListener(this::onCloseClicked);
            root.addView(closeButton);
        }
    }

    protected RelativeLayout getContainer()
    {
        return root;
    }

    protected void setBackColor(int color)
    {
        backColor = color;
        root.setBackgroundColor(color);
    }

    public void setOutsideTouchable(boolean outsideTouchable)
    {
        this.outsideTouchable = outsideTouchable;
    }

    public void setRetainable(boolean retainable)
    {
        this.retainable = retainable;
    }

    public void setVisibilityListener(VisibilityListener listener)
    {
        visibilityListener = listener;
    }

    protected void show2(View anchor)
    {
        // If no host layout is found, shown stays false and a later call can retry.
        if (!shown && root.getParent() == null)
        {
            RelativeLayout layout = findHostLayout(anchor);

            if (layout == null)
                return;

            shown = true;
            parentGroup = layout;
            parentGroup.addView(root);

            if (retainable)
                current = this;

            notifyVisibility();
        }
    }

    protected void showChild(BasePopup child)
    {
        // The child joins the same host after this root, so it draws on top. It never becomes
        // current.
        if (shown && root.isShown())
            if (parentGroup != null && !child.shown && child.root.getParent() == null)
            {
                parentGroup.addView(child.root);
                child.parentGroup = parentGroup;
                child.shown = true;
                childPopup = child;
                child.notifyVisibility();
            }
    }

    private void notifyVisibility()
    {
        if (visibilityListener != null)
            visibilityListener.onVisibilityChanged(shown);
    }
    //endregion

    //region Static methods
    public static boolean canShow()
    {
        // While a retainable popup is visibly showing, this returns false and closes the top
        // layer. A showing child goes first; otherwise the popup itself closes, but only if it is
        // outside-touchable, so a LoadingPopup survives.
        if (current != null && current.isShowing() && current.isRetainable() && current.isVisibleOnScreen())
        {
            if (current.getChild() != null && current.getChild().isShowing() && current.isVisibleOnScreen())
                current.getChild().dismiss();
            else if (current.isOutsideTouchable())
                current.dismiss();

            return false;
        }

        return true;
    }
    //endregion
}
