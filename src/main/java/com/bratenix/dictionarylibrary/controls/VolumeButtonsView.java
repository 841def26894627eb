/*
 * A horizontal pair of round symbol buttons that ask for pronunciation playback: the larger 65 dp
 * button asks for normal speed and the smaller 50 dp one for slow speed. Each click goes to one
 * ListenRequestListener as a boolean and is dropped while no listener is set.
 */
package com.bratenix.dictionarylibrary.controls;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import app.icon.Symbol;
import app.icon.SymbolButton;

import app.util.Dimens;
import app.util.Theme;

public class VolumeButtonsView extends LinearLayout {

    private ListenRequestListener listener;

    /**
     * slow is true for the smaller VolumeDown button and false for the larger VolumeUp one.
     */
    public interface ListenRequestListener {
        void onListenRequest(boolean slow);
    }

    public VolumeButtonsView(Context context) {
        super(context);

        int padding = Dimens.dpToPx(context, 5);
        // 3 dp elevation that both buttons share.
        int es = Dimens.dpToPx(context, 3);

        setOrientation(HORIZONTAL);

        // Both buttons share this params object, so each gets the same vertically centered 10 dp
        // side and 5 dp top and bottom margins.
        var lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.setMargins(padding*2, padding, padding*2, padding);

        var volumeUp = new SymbolButton(context);
        volumeUp.setSymbol(Symbol.VolumeUp);
        volumeUp.setSize(Dimens.dpToPx(context, 65));
        volumeUp.setLayoutParams(lp);
        volumeUp.setFontColor(Theme.fontColor);
        volumeUp.setBackColor(Theme.accentColor());
        volumeUp.setElevation(es);
        volumeUp.setOnClickListener(this::onNormalSpeedClicked);
        addView(volumeUp);

        var volumeDown = new SymbolButton(context);
        volumeDown.setSymbol(Symbol.VolumeDown);
        volumeDown.setSize(Dimens.dpToPx(context, 50));
        volumeDown.setLayoutParams(lp);
        volumeDown.setFontColor(Theme.fontColor);
        volumeDown.setBackColor(Theme.accentColor());
        volumeDown.setElevation(es);
        volumeDown.setOnClickListener(this::onSlowSpeedClicked);
        addView(volumeDown);
    }

    private void onSlowSpeedClicked(View view) {
        if(listener != null)
            listener.onListenRequest(true);
    }

    private void onNormalSpeedClicked(View view) {
        if(listener != null)
            listener.onListenRequest(false);
    }

    /**
     * Replaces any earlier listener; passing null makes both buttons do nothing.
     */
    public void setOnListenRequested(ListenRequestListener l) {
        this.listener = l;
    }
}
