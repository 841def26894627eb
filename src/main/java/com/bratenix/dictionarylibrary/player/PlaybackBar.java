/*
 * Builds the bottom playback bar: a track title on the left, then a play/pause icon button and a
 * stop icon button, on an accent-coloured background. Both buttons share the listener passed in
 * and are told apart only by their tags, "play" and "stop". The owning screen changes the title
 * with setText and the play/pause icon with setPlayState.
 */
package com.bratenix.dictionarylibrary.player;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.icon.IconView;
import app.icon.Symbol;

import app.util.Dimens;
import app.util.Theme;

 class PlaybackBar extends LinearLayout {

    private final View.OnClickListener clickListener;
    private final TextView textView;
    private final IconView playButton;

    void setText(String text) {
        textView.setText(text);
    }

    /**
     * State 0 means audio is playing, so the button offers Pause. Any other value shows Play. For
     * example, setPlayState(1) shows the Play symbol.
     */
    void setPlayState(int state) {
    playButton.setSymbol(state == 0 ? Symbol.Pause : Symbol.Play);
    }

    PlaybackBar(Context context, View.OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;

        // Five dp serves as the base unit for the corner radius, the elevation and all margins.
        // The text gets 15dp on the left and 10dp on the right; each button gets 5dp on either
        // side.
        int radius = Dimens.dpToPx(context,5);
        GradientDrawable shape = new GradientDrawable();
        // The radii array holds x/y pairs for the top-left, top-right, bottom-right and
        // bottom-left corners. Only the two top corners are rounded, so the bottom edge stays
        // square.
        shape.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        shape.setColor(Theme.accentColor());

        setOrientation(HORIZONTAL);
        setBackground(shape);
        setElevation(radius);

        LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textLayout.gravity= Gravity.CENTER_VERTICAL;
        textLayout.setMargins(radius*3,0,radius*2,0);
        // Weight 1 gives the text all width left over after the two wrap-content buttons, which
        // pushes the buttons to the right edge.
        textLayout.weight=1;

        textView = new TextView(context);
        textView.setLayoutParams(textLayout);
        int foreWhite = Theme.whiteForeground;
        textView.setTextColor(foreWhite);
        textView.setTextSize(17);

        addView(textView);

        LinearLayout.LayoutParams viewLayout = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        viewLayout.gravity= Gravity.CENTER_VERTICAL;
        viewLayout.setMargins(radius, 0, radius, 0);

        playButton = new IconView(context);
        playButton.setLayoutParams(viewLayout);
        playButton.setSymbol(Symbol.Play);
        playButton.setForeground(foreWhite);
        playButton.setPressedBackground(Theme.pressedBackground);
        playButton.setPressedForeground(Theme.pressedForeground);
        playButton.setSize(Dimens.dpToPx(context, 52));
        // PlayerView's click handler matches this tag string. Renaming it stops play/pause from
        // reaching the player.
        playButton.setTag("play");
        playButton.setOnClickListener(clickListener);

        addView(playButton);

        IconView stopButton = new IconView(context);
        // The same LayoutParams object is shared with the play button, so both get identical
        // margins and vertical centring.
        stopButton.setLayoutParams(viewLayout);
        stopButton.setSymbol(Symbol.Stop);
        stopButton.setForeground(foreWhite);
        stopButton.setPressedBackground(Theme.pressedBackground);
        stopButton.setPressedForeground(Theme.pressedForeground);
        stopButton.setSize(Dimens.dpToPx(context, 52));
        stopButton.setTag("stop");
        stopButton.setOnClickListener(clickListener);

        addView(stopButton);

    }

}
