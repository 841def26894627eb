/*
 * Shows a translation direction as two language names with an arrow between them, and swaps the
 * pair when the view is tapped. The from and to fields are the only state. Every change goes
 * through the private setters, which update the labels, and notifyDirectionChanged then reports
 * the new pair. setLanguages has to run before any swap, since the setters dereference the
 * language they receive.
 */
package com.bratenix.dictionarylibrary.controls;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.listener.DirectionChangeListener;

import app.icon.IconView;
import app.icon.Symbol;

import app.language.Language;

import app.util.Dimens;
import app.util.Theme;

public class LanguageDirectionView extends LinearLayout {

    private DirectionChangeListener directionListener;
    private Language fromLanguage;
    private final TextView fromLabel;
    private Language toLanguage;
    private final TextView toLabel;

    private void onArrowClicked(View view) {
        swapLanguages();
    }

    /**
     * Stays silent until both languages are set and a listener is registered.
     */
    private void notifyDirectionChanged() {
        if (directionListener != null &&
                fromLanguage != null &&
                toLanguage != null) {
            directionListener.onDirectionChanged(fromLanguage, toLanguage);
        }
    }

    /**
     * A null language throws here, when getName is called on it.
     */
    private void setFromLanguage(Language language) {
        fromLanguage = language;
        fromLabel.setText(fromLanguage.getName());
    }

    private void setToLanguage(Language language) {
        toLanguage = language;
        toLabel.setText(toLanguage.getName());
    }

    /**
     * If this is called before setLanguages, toLanguage is null and setFromLanguage throws.
     */
    public void swapLanguages() {
        Language fnack = fromLanguage;
        setFromLanguage(toLanguage);
        setToLanguage(fnack);
        notifyDirectionChanged();
    }

    /**
     * Swaps whenever fromLanguage's code differs, even if the code matches neither side. For
     * example, with from en, to de and code de, the pair swaps so de becomes the source.
     * fromLanguage must already be set.
     */
    public void swapIfDifferent(String languageCode) {
        if (!fromLanguage.getCode().equals(languageCode)) {
            swapLanguages();
        }
    }

    public void setLanguages(Language fromLanguage, Language toLanguage) {
        setFromLanguage(fromLanguage);
        setToLanguage(toLanguage);
        notifyDirectionChanged();
    }

    public Language getFromLanguage() {
        return fromLanguage;
    }

    public Language getToLanguage() {
        return toLanguage;
    }

    public void setDirectionChangedListener(DirectionChangeListener listener) {
        directionListener = listener;
    }

    public LanguageDirectionView(Context context) {
        super(context);

        setOrientation(HORIZONTAL);
        // With a weight sum of 2, weight 1 and width 0, each label takes half of the width left
        // after the arrow; both labels share one params object.
        setWeightSum(2.0f);

        LayoutParams params = new LayoutParams(-1, -2);
        params.weight = 1.0f;
        params.width = 0;

        fromLabel = new TextView(context);
        fromLabel.setTextSize(21.0f);
        fromLabel.setTextColor(Theme.accentColor);
        fromLabel.setTypeface(null, 1);
        fromLabel.setLayoutParams(params);
        // Gravity 5 is right and 3 (below) is left, so both names sit against the arrow; typeface
        // style 1 is bold.
        fromLabel.setGravity(5);
        fromLabel.setMaxLines(1);

        toLabel = new TextView(context);
        toLabel.setTextSize(21.0f);
        toLabel.setTextColor(Theme.accentColor);
        toLabel.setTypeface(null, 1);
        toLabel.setLayoutParams(params);
        toLabel.setGravity(3);
        toLabel.setMaxLines(1);

        LayoutParams arrowParams = new LayoutParams(-2, -2);
        arrowParams.setMargins(Dimens.dpToPx(context, 10.0f), 0, Dimens.dpToPx(context, 10.0f), 0);
        arrowParams.gravity = 16;

        TextView arrowLabel = new TextView(context);
        arrowLabel.setTypeface(IconView.loadTypeface(context));
        arrowLabel.setText(Symbol.ArrowRight.text);
        arrowLabel.setTextSize(21.0f);
        arrowLabel.setIncludeFontPadding(false);
        arrowLabel.setGravity(48);
        arrowLabel.setTextColor(Theme.accentColor);
        arrowLabel.setLayoutParams(arrowParams);

        addView(fromLabel);
        addView(arrowLabel);
        addView(toLabel);

        // The listener is on the whole view, so a tap anywhere, not only on the arrow, swaps the
        // languages.
        setOnClickListener(this::onArrowClicked);
    }
}
