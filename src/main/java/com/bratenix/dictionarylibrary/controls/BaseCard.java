/*
 * Base for card-style views: a RelativeLayout that wraps one LinearLayout, content, drawn as a
 * rounded, translucent, raised panel. Subclasses fill content with their own children and reuse
 * the spacing and cornerRadius values computed in the constructor. They can also slide the whole
 * card off either edge.
 */
package com.bratenix.dictionarylibrary.controls;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.icon.IconView;
import app.icon.Symbol;

import app.util.Animations;
import app.util.Dimens;
import app.util.Theme;

public abstract class BaseCard extends RelativeLayout {

    protected final int cornerRadius;
    protected final LinearLayout content;
    protected final int spacing;

    /**
     * Returns a 45dp icon view in theme colours; the caller still has to attach it to a parent.
     */
    public static IconView createIconButton(Context context, Symbol symbol) {
        IconView button = new IconView(context);
        button.setForeground(Theme.getSymbolColor());
        button.setBackground(Theme.getForeColor());
        button.setSize(Dimens.dpToPx(context, 45.0f));
        button.setSymbol(symbol);
        return button;
    }

    /**
     * Animates toward an absolute offset of minus twice the measured width, so a card 300px wide
     * goes to -600px. The card only moves once it has been measured.
     */
    protected void slideOut() {
        Animations.animateTranslationX(
                this,
                getTranslationX(),
                -(getMeasuredWidth() * 2), 500, 300);
    }

    protected void slideOutRight() {
        Animations.animateTranslationX(
                this,
                getTranslationX(),
                getMeasuredWidth() * 2, 500, 300);
    }

    /**
     * The orientation goes to the inner content layout, not to this RelativeLayout; 0 is
     * LinearLayout.HORIZONTAL.
     */
    public BaseCard(Context context, int orientation) {
        super(context);

        spacing = Dimens.dpToPx(context, 5.0f);
        cornerRadius = Dimens.dpToPx(context, 3.0f);

        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(Theme.withAlpha(13, Theme.getForeColor()));
        backgroundDrawable.setCornerRadius(cornerRadius);

        ViewGroup.MarginLayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin reuses cornerRadius (3dp) rather than spacing (5dp).
        containerParams.setMargins(spacing, cornerRadius, spacing, spacing);

        content = new LinearLayout(context);
        content.setOrientation(orientation);
        content.setLayoutParams(containerParams);
        content.setBackground(backgroundDrawable);
        content.setClipToPadding(false);
        content.setElevation(cornerRadius);

        addView(content);
    }
}
