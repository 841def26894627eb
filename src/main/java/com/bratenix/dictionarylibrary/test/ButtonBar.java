/*
 * A relative layout holding two icon buttons, verify and next, which forward their clicks to the
 * ButtonBarListener passed to the constructor. Callers show, hide or enable the buttons through
 * the setters. Both buttons share one layout-params object with no position rules, so they occupy
 * the same spot and overlap unless one of them is hidden.
 */
package com.bratenix.dictionarylibrary.test;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.icon.IconButton;
import app.icon.Symbol;

import app.util.Dimens;
import app.util.Strings;
import app.util.Theme;

public class ButtonBar extends RelativeLayout {

    private final IconButton verifyButton, nextButton;

    public void setNextEnabled(boolean isEnabled){
        nextButton.setEnabled(isEnabled);
    }

    public void setNextVisibility(int visibility){
        nextButton.setVisibility(visibility);
    }

    public void setVerifyVisibility(int visibility){
        verifyButton.setVisibility(visibility);
    }

    public ButtonBar(Context context, final ButtonBarListener listener){
        super(context);

        // Every spacing value is a multiple of this 5dp step in pixels. The margins come to 15dp
        // on the sides and bottom and 25dp on top, and each button's elevation is 5dp.
        final int spaceX = Dimens.dpToPx(context, 5);

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(3 * spaceX, spaceX * 5, 3 * spaceX, 3 * spaceX);

        verifyButton = new IconButton(context);
        verifyButton.setSymbol(Symbol.Check);
        verifyButton.setText(Strings.get(context, "verify"));
        verifyButton.setDisabledForeground(Theme.disabledColor);
        verifyButton.setTextSize(25);
        verifyButton.setClipToPadding(false);
        verifyButton.setElevation(spaceX);
        verifyButton.setLayoutParams(buttonParams);
        verifyButton.setOnClickListener(w -> onVerifyClick(listener, w));

        addView(verifyButton);

        nextButton = new IconButton(context, true);
        nextButton.setSymbol(Symbol.ArrowRight);
        nextButton.setText(Strings.get(context, "next"));
        nextButton.setDisabledForeground(Theme.disabledColor);
        nextButton.setTextSize(25);
        nextButton.setClipToPadding(false);
        nextButton.setElevation(spaceX);
        nextButton.setLayoutParams(buttonParams);
        nextButton.setOnClickListener(w -> onNextClick(listener, w));

        addView(nextButton);
    }

    /**
     * The clicked view is ignored and the click goes straight to the listener captured at
     * construction, so a null listener only fails when a button is pressed.
     */
    private static void onVerifyClick(final ButtonBarListener listener, View w){ listener.onVerify(); }
    private static void onNextClick(final ButtonBarListener listener, View w){ listener.onNext(); }

    /**
     * The callbacks that the verify and next buttons invoke, one for each button.
     */
    public interface ButtonBarListener{
        void onVerify();
        void onNext();
    }
}
