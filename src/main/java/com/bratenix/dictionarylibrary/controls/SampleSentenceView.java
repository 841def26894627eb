/*
 * Shows one sample sentence from a dictionary entry, with the translation below it and the entry's
 * query highlighted, plus an optional "Samples:" title. The constructor builds a vertical column
 * of text views and calls showNextSample once to fill them. Each tap on the refresh icon calls it
 * again, walking the entry's sentence list in order and wrapping to the start. sampleIndex is the
 * only state that changes after construction, and only showNextSample advances it.
 * highlightMatches turns the sentence into a SpannableString that bolds and colours whole-word
 * hits of the query.
 */
package com.bratenix.dictionarylibrary.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.icon.IconView;
import app.icon.Symbol;

import app.language.Language;

import app.util.Dimens;
import app.util.Prefs;
import app.util.Strings;
import app.util.Theme;

import app.dictionary.Content;
import app.dictionary.Dictionary;
import app.dictionary.DelimitedPair;

public class SampleSentenceView extends RelativeLayout
{
    private Context context;

    private TextView wordView;
    private TextView translationView;

    private Content item;

    /**
     * Starts at -1 so that the constructor's first showNextSample call increments it to index 0.
     */
    private int sampleIndex = -1;

    public SampleSentenceView(Context context, Content item, boolean showTitle)
    {
        super(context);

        this.context = context;
        this.item = item;

        int margin = Dimens.dpToPx(context, 5);

        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The right margin is margin * 6, the same as the refresh icon's size, and the icon sits
        // flush against the right edge, so the text column ends where the icon begins.
        containerLayoutParams.setMargins(margin * 3, 0, margin * 6, 0);

        LinearLayout containerLayout = new LinearLayout(context);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        containerLayout.setLayoutParams(containerLayoutParams);

        this.addView(containerLayout);

        if (showTitle)
        {
            TextView titleView = new TextView(context);
            titleView.setTextSize(Prefs.getFontSize());
            titleView.setTextColor(Theme.getAccentColor());
            titleView.setText(Strings.get(context, "Samples") + ":");
            titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            titleView.setAlpha(0.9f);

            containerLayout.addView(titleView);
        }

        LinearLayout.LayoutParams wordViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wordViewLayoutParams.setMargins(0, margin, 0, 0);

        wordView = new TextView(context);
        wordView.setTextColor(Theme.getTextColor());
        wordView.setTextSize(Prefs.getFontSize() - 3);
        wordView.setLayoutParams(wordViewLayoutParams);
        wordView.setTextIsSelectable(true);

        containerLayout.addView(wordView);

        LinearLayout.LayoutParams translationViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        translationViewLayoutParams.setMargins(0, margin / 2, 0, margin);

        translationView = new TextView(context);
        translationView.setTextColor(Theme.getHintColor());
        translationView.setTextSize(Prefs.getFontSize() - 4);
        translationView.setLayoutParams(translationViewLayoutParams);
        translationView.setTextIsSelectable(true);

        containerLayout.addView(translationView);

        // Fills both text views from sentence 0; getSentences() must be non-null with at least one
        // entry, because index 0 is read without a check.
        this.showNextSample();

        // With only one sentence a refresh would show the same sentence again, so the icon is
        // added only when there are two or more.
        if (item.getSentences().length > 1)
        {
            RelativeLayout.LayoutParams refreshButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            refreshButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // With a title the icon is pushed down six margins, past the title row; without one it
            // is pushed down two.
            refreshButtonLayoutParams.setMargins(0, (showTitle ? 6 : 2) * margin, 0, 0);

            IconView refreshButton = new IconView(context);
            refreshButton.setSymbol(Symbol.Refresh);
            refreshButton.setSize(margin * 6);
            refreshButton.setForeground(Theme.getIconColor());
            refreshButton.setLayoutParams(refreshButtonLayoutParams);
            refreshButton.setOnClickListener(this::onRefreshClick);

            this.addView(refreshButton);
        }
    }

    // Cycles to the next sample sentence and shows it together with its translation.
    private void showNextSample()
    {
        this.sampleIndex++;

        // Wraps around: with three sentences the index goes 0, 1, 2 and then back to 0.
        if (this.sampleIndex >= item.getSentences().length)
        {
            this.sampleIndex = 0;
        }

        String sample = item.getSentences()[this.sampleIndex];

        // The same sentence key is looked up once per dictionary language: language1 gives the
        // sentence shown on top and language2 gives its translation.
        DelimitedPair language2Pair = Dictionary.getSentence(this.context, item.getDictionary().getLanguage1().getCode(), sample);
        DelimitedPair language3Pair = Dictionary.getSentence(this.context, item.getDictionary().getLanguage2().getCode(), sample);

        // When a lookup returns null, the matching view keeps whatever text it showed before.
        if (language2Pair != null)
        {
            wordView.setText(this.highlightMatches(language2Pair.getValue(), item.getDictionary().getQuery(), item.getDictionary().getLanguage1()));
        }

        if (language3Pair != null)
        {
            translationView.setText(language3Pair.getValue());
        }
    }

    // Marks whole-word occurrences of the pattern in accent colour and bold; matches inside longer words are skipped.
    private SpannableString highlightMatches(String input, String pattern, Language language)
    {
        SpannableString spannableString = new SpannableString(input);
        String inputLower = input.toLowerCase(language.getLocale());
        String patternLower = pattern.toLowerCase(language.getLocale());

        int start = 0;
        int nextMatch = 0;

        // indexOf resumes at nextMatch + start. After an accepted match nextMatch is 0, so the
        // search continues at the match end. After a rejected match start holds the match position
        // and nextMatch is 1, so the search resumes one character later. The loop also stops once
        // start reaches the last character.
        while (start < inputLower.length() - 1 && (nextMatch = inputLower.indexOf(patternLower, nextMatch + start)) != -1)
        {
            spannableString.setSpan(null, start, nextMatch, 0);

            start = nextMatch + patternLower.length();

            // A hit is rejected when a letter touches either end. Example: in "cat concat cat"
            // with pattern "cat", index 0 is kept. Index 7 is rejected because 'n' precedes it.
            // The search from 8 then finds index 11 and keeps it.
            if (nextMatch > 0 && Character.isLetter(inputLower.charAt(nextMatch - 1)) || start < inputLower.length() && Character.isLetter(inputLower.charAt(start)))
            {
                start = nextMatch;
                nextMatch = 1;

                continue;
            }

            nextMatch = 0;

            // start now holds the match end, so start minus the pattern length is the match start.
            spannableString.setSpan(new ForegroundColorSpan(Theme.getAccentColor()), start - patternLower.length(), start, 0);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start - patternLower.length(), start, 0);
        }

        spannableString.setSpan(null, start, input.length(), 0);

        return spannableString;
    }

    private void onRefreshClick(View view)
    {
        this.showNextSample();
    }
}
