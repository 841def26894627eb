/*
 * Popup that lets the user pick an ARGB color with four sliders, one per channel, placed below a
 * preview swatch. showForColor shows the popup, then loads the given color into the sliders and
 * the preview. One shared seek listener rebuilds the color from the changed channel on every
 * slider move and repaints the preview. OK reports the color through ColorListener and dismisses;
 * Cancel only dismisses.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.icon.IconButton;
import app.icon.Symbol;

import app.util.Dimens;
import app.util.Strings;
import app.util.Theme;

import views.ColorPreview;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class ColorPickerDialog extends BasePopup
{
    //region Fields
    private final LinearLayout container;
    private final ColorPreview preview;
    /**
     * Shared by all four sliders. Each move replaces one channel and keeps the other three, so
     * moving red to 200 on 0x80102030 gives 0x80C82030.
     */
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // The slider's tag tells which channel it controls
            if ("alpha".equals(seekBar.getTag()))
                color = Color.argb(progress, Color.red(color), Color.green(color), Color.blue(color));
            else if ("red".equals(seekBar.getTag()))
                color = Color.argb(Color.alpha(color), progress, Color.green(color), Color.blue(color));
            else if ("green".equals(seekBar.getTag()))
                color = Color.argb(Color.alpha(color), Color.red(color), progress, Color.blue(color));
            else if ("blue".equals(seekBar.getTag()))
                color = Color.argb(Color.alpha(color), Color.red(color), Color.green(color), progress);

            // fromUser is not checked, so programmatic setProgress calls repaint the preview too.
            preview.setColor(color);
        }
    };
    /**
     * This is the working color. Only onOkClicked hands it out, and the listener sees nothing
     * before then.
     */
    private int color;
    private ColorListener listener;
    //endregion

    //region Ctor
    public ColorPickerDialog(Context context)
    {
        super(context);
        // A 10 dp unit sets the corner radius and side margins, and the preview box is sized in
        // multiples of it.
        int padding = Dimens.dpToPx(context, 10);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Theme.getAccentColor());
        background.setCornerRadius(padding);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        params.setMargins(padding, 0, padding, 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // Container
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackground(background);
        container.setLayoutParams(params);
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        previewParams.setMargins(0, padding * 2, 0, 0);
        // The preview box is 100 dp wide and 40 dp tall, with 20 dp above it.
        previewParams.width = padding * 10;
        previewParams.height = padding * 4;
        previewParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Preview
        preview = new ColorPreview(context);
        // The preview fills its wrapper, so the wrapper's fixed size sets the swatch size.
        preview.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        preview.setBorder(Dimens.dpToPx(context, 2), Theme.textColor);
        RelativeLayout previewContainer = new RelativeLayout(context);
        previewContainer.setLayoutParams(previewParams);
        previewContainer.addView(preview);
        container.addView(previewContainer);
        // The order of these calls fixes the on-screen order. The tags must match the strings that
        // the seek listener and showForColor compare against.
        addSlider("alpha");
        addSlider("red");
        addSlider("green");
        addSlider("blue");
        addButtons();
        // Container
        getContainer().addView(container);
    }
    //endregion

    //region Private implementation
    private void onOkClicked(View button)
    {
        // The listener is told before dismiss, so it fires while the dialog is still attached.
        if (listener != null)
            listener.onColorChanged(color);

        dismiss();
    }

    private void onCancelClicked(View button)
    {
        dismiss();
    }

    /**
     * Adds a label from Strings keyed by the tag, then a full-width slider with a range of 0 to
     * 255, the span of one color channel. The tag both names the label and picks the channel.
     */
    private void addSlider(String tag)
    {
        int padding = Dimens.dpToPx(context, 20);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        params.setMargins(padding, padding, padding, 0);
        params.gravity = Gravity.LEFT;
        TextView header = new TextView(context);
        header.setTextSize(17);
        header.setTextColor(Theme.textColor);
        header.setLayoutParams(params);
        header.setText(Strings.get(context, tag));
        container.addView(header);
        params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        params.setMargins(padding, 0, padding, 0);
        SeekBar slider = new SeekBar(context);
        slider.setMax(255);
        slider.setTag(tag);
        slider.setLayoutParams(params);
        slider.setOnSeekBarChangeListener(seekListener);
        container.addView(slider);
    }

    /**
     * Builds a right-aligned row of two 150 dp white buttons with accent-colored text, with Cancel
     * before OK. The local container shadows the field, which is why the final add uses
     * this.container.
     */
    private void addButtons()
    {
        int padding = Dimens.dpToPx(context, 5);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        params.gravity = Gravity.RIGHT;
        params.setMargins(padding * 4, padding * 3, padding * 4, padding * 3);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(params);
        params = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        params.width = padding * 30;
        params.setMargins(padding, 0, padding, 0);
        int buttonColor = Color.argb(255, 255, 255, 255);
        IconButton okButton = new IconButton(context);
        okButton.setFontColor(Theme.getAccentColor());
        okButton.setBackColor(buttonColor);
        okButton.setText(Strings.get(context, "ok"));
        okButton.setSymbol(Symbol.Check);
        okButton.setTextSize(18);
        okButton.setLayoutParams(params);
        okButton.setOnClickListener(this::onOkClicked);
        IconButton cancelButton = new IconButton(context);
        cancelButton.setFontColor(Theme.getAccentColor());
        cancelButton.setBackColor(buttonColor);
        cancelButton.setText(Strings.get(context, "cancel"));
        cancelButton.setSymbol(Symbol.Cancel);
        cancelButton.setTextSize(18);
        cancelButton.setLayoutParams(params);
        cancelButton.setOnClickListener(this::onCancelClicked);
        container.addView(cancelButton);
        container.addView(okButton);
        this.container.addView(container);
    }
    //endregion

    //region Public interface
    public void setListener(ColorListener listener)
    {
        this.listener = listener;
    }

    public void showForColor(View anchor, int color)
    {
        // The popup is shown first. If no host layout exists, show2 returns quietly, but the
        // sliders are still loaded.
        super.show2(anchor);
        // The color is stored before the sliders move, so each callback rebuilds from the new
        // color and the four setProgress calls leave color equal to the argument.
        this.color = color;
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        // Scans the container's direct children. Labels and the preview wrapper are skipped,
        // because only SeekBars are matched by tag.
        for (int i = 0; i < container.getChildCount(); i++)
            if (container.getChildAt(i) instanceof SeekBar)
                if ("alpha".equals(container.getChildAt(i).getTag()))
                    ((SeekBar)container.getChildAt(i)).setProgress(a);
                else if ("red".equals(container.getChildAt(i).getTag()))
                    ((SeekBar)container.getChildAt(i)).setProgress(r);
                else if ("green".equals(container.getChildAt(i).getTag()))
                    ((SeekBar)container.getChildAt(i)).setProgress(g);
                else if ("blue".equals(container.getChildAt(i).getTag()))
                    ((SeekBar)container.getChildAt(i)).setProgress(b);

        // Repaints the preview directly rather than relying on the slider callbacks.
        preview.setColor(this.color);
    }
    //endregion

    //region Listener
    public interface ColorListener
    {
        /**
         * Receives the packed ARGB int.
         */
        void onColorChanged(int color);
    }
    //endregion
}
