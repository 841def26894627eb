/*
 * A popup that lists locales as radio buttons so one can be chosen as the text-to-speech accent.
 * showLocales displays the popup, adds a heading with the first locale's language, and fills a
 * RadioGroup with one button per locale. It pre-checks the button equal to TtsHelper.localeFor for
 * that language. Checking a button saves its locale through TtsHelper.saveAccent. Each call
 * appends a new heading and group to the same container.
 */
package app.setup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import app.dialog.BasePopup;

import app.listener.TtsHelper;

import app.util.Theme;
import app.util.Dimens;

public class LocaleSelector extends BasePopup {
    /**
     * One static listener is shared by all buttons; it finds the chosen locale through each
     * button's tag.
     */
    private final CompoundButton.OnCheckedChangeListener localeCheckListener = LocaleSelector::onLocaleChecked;
    /**
     * Spacing unit of 5dp; the layout uses multiples of it.
     */
    private final int margin;
    private final LinearLayout container;

    public LocaleSelector(Context context) {
        super(context);

        margin = Dimens.dpToPx(context, 5);
        addCloseButton();

        var rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.setMargins(margin * 3, margin * 2, margin * 3, margin * 2);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        var gradient = new GradientDrawable();
        gradient.setColor(Theme.cardColor());
        gradient.setCornerRadius(margin);

        container.setBackground(gradient);
        container.setLayoutParams(rlp);

        getContainer().addView(container);

        container.setClipToPadding(false);
        container.setElevation(margin);
    }

    /**
     * The tag carries the Locale for the listener. The generated id is needed because RadioGroup
     * tracks its checked button by view id.
     */
    private RadioButton createLocaleButton(Locale locale) {
        var lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin * 2, 0, margin * 2, margin * 4);

        var rb = new RadioButton(context);
        rb.setText(locale.getDisplayName());
        rb.setTag(locale);
        rb.setLayoutParams(lp);
        rb.setId(View.generateViewId());
        rb.setTextColor(Theme.textColor);
        rb.setTextSize(18);

        return rb;
    }

    private static void onLocaleChecked(CompoundButton cb, boolean isChecked) {
        // Unchecking events are ignored, so switching buttons saves only the newly checked locale.
        if (isChecked && cb.getTag() != null) {
            var locale = (Locale) cb.getTag();
            if (locale != null) TtsHelper.saveAccent(locale);
        }
    }

    public void showLocales(View source, List<Locale> list) {
        // A null or empty list returns without showing the popup, so list.get(0) below always has
        // an element.
        if (list == null || list.size() == 0) return;

        super.show2(source);

        var lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.setMargins(0, margin * 4, 0, margin * 2);

        var tv = new TextView(context);
        tv.setLayoutParams(lp);
        tv.setTextColor(Theme.accentColor());
        // The heading names only the first locale's language, so the list is expected to hold
        // variants of one language.
        tv.setText(list.get(0).getDisplayLanguage());
        tv.setTextSize(24);

        container.addView(tv);

        var group = new RadioGroup(context);
        group.setOrientation(LinearLayout.VERTICAL);

        container.addView(group);

        // The preselected locale is looked up by the first entry's language code and matched
        // against each entry with equals.
        var locale = TtsHelper.localeFor(list.get(0).getLanguage());
        for (int i = 0; i < list.size(); i++) {
            var rb = createLocaleButton(list.get(i));
            // Replaces the text colour set in createLocaleButton with the accent colour and tints
            // the radio circle to match.
            rb.setTextColor(Theme.accentColor());
            rb.setButtonTintList(ColorStateList.valueOf(Theme.accentColor()));

            // The button is checked before the listener is attached, so this initial selection
            // does not call saveAccent.
            if (locale.equals(list.get(i))) rb.setChecked(true);

            group.addView(rb);

            rb.setOnCheckedChangeListener(localeCheckListener);
        }
    }
}
