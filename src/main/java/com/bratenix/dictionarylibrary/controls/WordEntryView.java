/*
 * A collapsible row for one dictionary word: a header with frequency bars, the word and a chevron,
 * plus a detail panel built only when expanded. Tapping the header or chevron toggles the panel;
 * expanding looks up phonetics and word content again and collapsing discards those views, so
 * nothing carries over between toggles. Tapping the word and pressing ActionBar buttons send
 * WordAction objects to the single OnTVActionListener, and each action carries this row's word and
 * languages. The level passed in picks which result group supplies the example words, and for
 * German at level 8 it adds an article before the word.
 */
package com.bratenix.dictionarylibrary.controls;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dictionary.Content;
import app.dictionary.Dictionary;
import app.dictionary.Meaning;
import app.listener.PhoneticsHelper;

import app.icon.IconView;
import app.icon.Symbol;

import app.language.Language;

import app.util.Dimens;
import app.util.Prefs;
import app.util.Theme;

import p2.LevelSegmentView;

public class WordEntryView extends LinearLayout {

    /**
     * Match count of the result group this entry came from; it picks the examples row in
     * buildExpandedContent and, at 8 with German, adds an article.
     */
    private final int level;
    /**
     * 38 dp in pixels: the width of the level bars and the chevron, and the base for the word and
     * panel indents.
     */
    private final int barWidth;
    private final IconView toggleButton;
    private final Language primaryData;
    private final Language secondaryData;
    private final Context context;
    private final String word;

    private OnTVActionListener actionListener;

    public interface OnTVActionListener {
        void onAction(WordEntryView.WordAction wa);
    }

    /**
     * Delegates with no extra text size.
     */
    public WordEntryView(Context context, Meaning meaning, int level, Language primaryData, Language secondaryData) {
        this(context, meaning, level, primaryData, secondaryData, 0);
    }

    /**
     * extraTextSize is added to the preferred font size for the word only; only the header is
     * built here, and the panel waits for the first toggle.
     */
    public WordEntryView(Context context, Meaning meaning, int level, Language primaryData, Language secondaryData, int extraTextSize) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

        this.word = meaning.word();
        this.level = level;
        this.primaryData = primaryData;
        this.secondaryData = secondaryData;
        this.context = context;
        this.barWidth = Dimens.dpToPx(context, 38);

        // ── Header row ─────────────────────────────────────────────────────────
        var headerContainer = new RelativeLayout(context);
        headerContainer.setLayoutParams(
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerContainer.setClickable(true);
        headerContainer.setOnClickListener(this::onHeaderClick);

        // Toggle chevron
        var chevronParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The chevron is pinned to the right edge and vertically centered.
        chevronParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        chevronParams.addRule(RelativeLayout.CENTER_VERTICAL);

        toggleButton = new IconView(context);
        toggleButton.setSymbol(Symbol.OpenDown);
        toggleButton.setSize(barWidth);
        toggleButton.setLayoutParams(chevronParams);
        toggleButton.setForeground(Theme.rippleColor());
        toggleButton.setOnClickListener(this::onToggleClick);
        headerContainer.addView(toggleButton);

        // Word text, kept clear of the level bars on the left and the chevron on the right.
        var wordParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        wordParams.addRule(RelativeLayout.CENTER_VERTICAL);
        wordParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The left margin clears the bars plus 10 dp, and the right margin equals the chevron
        // width, so long words stop before the chevron.
        wordParams.setMargins(Dimens.dpToPx(context, 10) + barWidth, 0, barWidth, 0);

        var wordTextView = new TextView(context);
        // For German at level 8, the dictionary article is joined straight onto the word; a null
        // article leaves the bare word.
        if ("de".equals(primaryData.getCode()) && level == 8) {
            var article = Dictionary.getDeArticle(context, word);
            if (article == null) article = "";
            wordTextView.setText(article + word);
        } else {
            wordTextView.setText(word);
        }
        wordTextView.setTextSize(Prefs.getFontSize() + extraTextSize);
        wordTextView.setTextColor(Theme.primaryTextColor());
        wordTextView.setLayoutParams(wordParams);
        // Tap the word itself to listen
        wordTextView.setOnClickListener(this::onListenClick);
        headerContainer.addView(wordTextView);

        // Level bars, scaled by word frequency so rarer words show fewer bars.
        int levelBars = 1;
        // Frequency maps to bar counts: above 30 gives 4, above 15 up to 30 gives 3, above 7 up to
        // 15 gives 2, above 0 up to 7 gives 1, and 0 or below gives none; e.g. frequency 20 lights
        // 3 of the 4 segments.
        if (meaning.frequency() > 30) levelBars = 4;
        else if (meaning.frequency() > 15) levelBars = 3;
        else if (meaning.frequency() > 7) levelBars = 2;
        else if (meaning.frequency() > 0) levelBars = 1;
        else levelBars = 0;

        var levelBarParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        levelBarParams.width = barWidth;
        // A 5 dp top margin shifts the bars down from the vertical center.
        levelBarParams.setMargins(0, Dimens.dpToPx(context, 5), 0, 0);
        levelBarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        levelBarParams.addRule(RelativeLayout.CENTER_VERTICAL);

        var levelBarView = new LevelBarView(context, levelBars);
        levelBarView.setLayoutParams(levelBarParams);
        headerContainer.addView(levelBarView);

        addView(headerContainer);
    }

    /**
     * Returns the bare word, without any German article shown in the header.
     */
    public String getText() {
        return word;
    }

    // ── Header event handlers ─────────────────────────────────────────────────

    private void onHeaderClick(View v) {
        toggleExpanded();
    }

    private void onToggleClick(View v) {
        toggleExpanded();
    }

    private void onListenClick(View v) {
        if (actionListener != null)
            actionListener.onAction(new WordAction(TextAction.Listen));
    }

    // ── Expand / collapse ──────────────────────────────────────────────────────

    private void toggleExpanded() {
        int bgColor;
        // Child 0 is always the header, so any further child means the row is expanded; collapsing
        // removes every view after the header.
        if (getChildCount() > 1) {
            while (getChildCount() > 1) removeViewAt(1);
            toggleButton.setSymbol(Symbol.OpenDown);
            bgColor = Theme.backgroundColor;
        } else {
            buildExpandedContent();
            toggleButton.setSymbol(Symbol.OpenUp);
            // Expanded rows get the surface color passed through Theme.shade with -0.02, and
            // collapsed rows go back to the plain background color.
            bgColor = Theme.shade(Theme.surfaceColor(), -.02f);
        }
        setBackgroundColor(bgColor);
    }

    // ── Expanded panel ─────────────────────────────────────────────────────────

    private void buildExpandedContent() {
        // 5 dp in pixels, the unit for the panel's margins.
        int dp3 = Dimens.dpToPx(context, 5);

        var itemsLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        itemsLp.setMargins(0, 0, dp3, dp3);

        var expandedItems = new LinearLayout(context);
        expandedItems.setOrientation(LinearLayout.VERTICAL);
        expandedItems.setLayoutParams(itemsLp);

        // Phonetics
        var phonetics = PhoneticsHelper.getPhonetics(context, word, primaryData);
        // The phonetics line appears only when the helper returns text, indented by the bar width
        // plus 10 dp.
        if (phonetics != null)
            expandedItems.addView(createDetailText(context, barWidth + dp3 * 2, phonetics));

        // Action bar
        var actionBarLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        actionBarLp.setMargins(barWidth, dp3, dp3, dp3);
        var actionBar = new ActionBar(context);
        actionBar.setLayoutParams(actionBarLp);
        actionBar.setButtonClickListener(this::notifyAction);
        // The info button is added only when the primary language code is en or tr.
        if ("en".equals(primaryData.getCode()) || "tr".equals(primaryData.getCode()))
            actionBar.addInfoButton();
        expandedItems.addView(actionBar);

        // Dictionary Examples
        var defaultResult = Dictionary.getWordContent(context, word, primaryData, secondaryData);
        // Example words and sample sentences both need this fresh lookup; when it returns null the
        // panel holds only phonetics and the action bar.
        if (defaultResult != null) {
            var values = getExamplesForLevel(defaultResult, level);
            if (values != null && values.length > 0) {
                var stringBuilder = new StringBuilder();
                // Joins at most the first five words with ", " and no trailing separator: with
                // seven values k runs 0 to 4 and the separator test fails at k = 4 since k + 1 =
                // 5; with three values the output is "a, b, c".
                for (int k = 0; k < values.length && k < 5; k++) {
                    stringBuilder.append(values[k]);
                    if (k + 1 < values.length && (k + 1) < 5) stringBuilder.append(", ");
                }
                var egTextLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                egTextLp.setMargins(barWidth, 0, dp3 * 7, dp3);
                var egText = new TextView(context);
                egText.setTextSize(Prefs.getFontSize() - 3);
                egText.setText(stringBuilder.toString());
                egText.setTextColor(Theme.accentColor());
                egText.setLayoutParams(egTextLp);
                expandedItems.addView(egText);
            }

            // Sample sentences
            if (defaultResult.samples() != null && defaultResult.samples().length > 0) {
                var samplesLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                samplesLp.setMargins(dp3 * 3, 0, dp3, 0);
                var samples = new SampleSentenceView(context, defaultResult, false);
                samples.setLayoutParams(samplesLp);
                expandedItems.addView(samples);
            }
        }

        addView(expandedItems);
    }

    // ── Static helpers ─────────────────────────────────────────────────────────

    private static TextView createDetailText(Context context, int marginLeft, String text) {
        // The same margin is applied on both left and right.
        var params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(marginLeft, 0, marginLeft, 0);
        var tv = new TextView(context);
        tv.setTextColor(Theme.detailColor());
        tv.setTextSize(Prefs.getFontSize() - 3);
        tv.setLayoutParams(params);
        tv.setText(text);
        return tv;
    }

    /**
     * Copies each Meaning's word in order; an empty array gives an empty result.
     */
    private static String[] extractWords(Meaning[] array) {
        var words = new String[array.length];
        for (int i = 0; i < words.length; i++) words[i] = array[i].word();
        return words;
    }

    /**
     * Returns the words of the first results row whose match count equals level, or null when no
     * row matches; later rows with the same count are ignored.
     */
    public static String[] getExamplesForLevel(Content content, int level) {
        for (var row : content.results()) {
            if (row.getMatchCount() == level) return extractWords(row.getEntries());
        }
        return null;
    }

    /**
     * Wraps ActionBar button presses; they are dropped while no listener is set.
     */
    private void notifyAction(TextAction action) {
        if (actionListener != null)
            actionListener.onAction(new WordAction(action));
    }

    /**
     * Replaces any earlier listener; null silences both the word tap and the action bar.
     */
    public void setOnTVActionListener(OnTVActionListener listener) {
        actionListener = listener;
    }

    // ── Inner classes ──────────────────────────────────────────────────────────

    /**
     * A four-segment horizontal level row shown left of the word in the header.
     * The first {@code levelValue} segments use the active color.
     */
    private static class LevelBarView extends LinearLayout {

        /**
         * Always adds four equal-weight 7 dp segments with 1 dp gaps; a levelValue of 0 leaves
         * every segment dim, and 4 or more lights all four.
         */
        private LevelBarView(Context context, int levelValue) {
            super(context);
            setOrientation(HORIZONTAL);

            int spacing = Dimens.dpToPx(context, 1);
            int inactiveColor = Theme.dimColor();
            int activeColor = Theme.accentColor();

            LayoutParams segmentLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            segmentLp.weight = 1;
            segmentLp.height = Dimens.dpToPx(context, 7);
            segmentLp.setMargins(0, 0, spacing, 0);

            for (int i = 0; i < 4; i++) {
                var seg = new LevelSegmentView(context);
                seg.setLayoutParams(segmentLp);
                seg.setColor(i < levelValue ? activeColor : inactiveColor);
                addView(seg);
            }
        }
    }

    /**
     * An inner, non-static class so each action reads the word and languages of the row that
     * created it; only that row can construct one.
     */
    public class WordAction {
        private final TextAction action;

        private WordAction(final TextAction action) {
            this.action = action;
        }

        public TextAction getAction() {
            return action;
        }

        public Language getPrimaryData() {
            return secondaryData;
        }

        public Language getSecondaryData() {
            return primaryData;
        }

        public String getWord() {
            return word;
        }
    }

}
