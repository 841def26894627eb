/*
 * Scrollable results panel for one dictionary lookup: a header with a headword and subtitle, an
 * optional underlined link that offers another translation, and a results list rebuilt from a
 * Content. Callers set the header text and call setResult, which fills the list with per-query
 * headings, WordEntryView rows, tappable suggestions and a SampleSentenceView. setResult skips the
 * rebuild when it is handed the same translation object again. Clicks go outward through the
 * WordSearchListener: the link sends its tagged TranslationResult, suggestions send a word header
 * built from the current translation's languages, and entry actions pass straight through. Tapping
 * the headword speaks the current translation's text.
 */
package com.bratenix.dictionarylibrary.controls;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.dictionary.Content;
import app.dictionary.Dictionary;
import app.dictionary.DeclensionTableView;
import app.dictionary.TranslationResult;
import app.listener.TtsHelper;

import app.util.Dimens;
import app.util.Prefs;
import app.util.Strings;
import app.util.Theme;

import x1.ColoredLabelView;
import app.dictionary.TranslationEntry;

/**
 * Keeps the last Content and its TranslationResult so the click handlers can read the current
 * languages and setResult can detect repeated input.
 */
class SearchResultsView extends ScrollView {

    /**
     * Called without a null check in the handlers, so callers must pass a non-null listener.
     */
    private final WordSearchView.WordSearchListener listener;
    private final TextView deleteButton;
    private final TextView headwordView;
    private final TextView subtitleView;
    private final Context context;
    private final LinearLayout contentContainer;
    private final LinearLayout resultsContainer;
    /**
     * 5 dp converted to pixels; margins and paddings in this view are multiples of it, e.g. 3 × 5
     * dp = 15 dp for the bottom padding.
     */
    private final int padding;
    /**
     * The translation last rendered, compared by reference in setResult so the same object does
     * not trigger a rebuild.
     */
    private TranslationResult currentItem;
    /**
     * The last Content given to setResult, possibly null; the headword and suggestion handlers
     * read it.
     */
    private Content currentResult;

    public SearchResultsView(Context context, WordSearchView.WordSearchListener listener) {
        super(context);

        this.context = context;
        this.listener = listener;
        this.padding = Dimens.dpToPx(context, 5);
        // With clipping off, the 15 dp bottom padding gives the last row room to scroll clear of
        // the edge while content still draws inside the padded strip.
        setPadding(0, 0, 0, padding * 3);
        setClipToPadding(false);

        // ── Container ──────────────────────────────────────────────────────────

        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView hosts a single child, so every other view is added into this vertical
        // container.
        contentContainer.setLayoutParams(
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentContainer);

        // ── Suggested translation link ─────────────────────────────────────────

        var btnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Right-aligned with a 10 dp end margin.
        btnParams.gravity = Gravity.RIGHT;
        btnParams.setMargins(0, 0, padding * 2, 0);

        // Only showSuggestion makes this visible, putting a language name in its text and the
        // TranslationResult in its tag; onDeleteClick reads that tag back.
        deleteButton = new TextView(context);
        deleteButton.setLayoutParams(btnParams);
        deleteButton.setTextSize(Prefs.getFontSize() + 3);
        deleteButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        deleteButton.setTextColor(Theme.accentColor());
        deleteButton.setVisibility(GONE);
        deleteButton.setOnClickListener(this::onDeleteClick);
        contentContainer.addView(deleteButton);

        // ── Header row (headword + subtitle) ───────────────────────────────────

        var topItemsLayout = new LinearLayout(context);
        topItemsLayout.setOrientation(LinearLayout.HORIZONTAL);
        topItemsLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contentContainer.addView(topItemsLayout);

        var itemsLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the text column take the row's free width.
        itemsLayoutParams.weight = 1;

        var itemsLayout = new LinearLayout(context);
        itemsLayout.setLayoutParams(itemsLayoutParams);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        topItemsLayout.addView(itemsLayout);

        var headerTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        headerTextParams.gravity = Gravity.CENTER_HORIZONTAL;

        headwordView = new TextView(context);
        headwordView.setTextColor(Theme.primaryTextColor());
        headwordView.setTextSize(Prefs.getFontSize() + 1);
        headwordView.setTypeface(null, Typeface.BOLD);
        headwordView.setLayoutParams(headerTextParams);
        headwordView.setTextIsSelectable(true);
        headwordView.setOnClickListener(this::onHeadwordClick);
        itemsLayout.addView(headwordView);

        var subtitleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        subtitleParams.gravity = Gravity.CENTER_HORIZONTAL;

        subtitleView = new TextView(context);
        // Alpha 210 of 255 draws the subtitle slightly fainter than the headword.
        subtitleView.setTextColor(Theme.withAlpha(210, Theme.primaryTextColor()));
        subtitleView.setTextSize(Prefs.getFontSize() - 2);
        subtitleView.setLayoutParams(subtitleParams);
        subtitleView.setTextIsSelectable(true);
        itemsLayout.addView(subtitleView);

        // ── Results list ────────────────────────────────────────────────────────

        var resultsLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        resultsLayoutParams.weight = 1;
        // Weight 1 plus a 15 dp bottom margin let the list fill the remaining height and keep a
        // gap below its last row.
        resultsLayoutParams.setMargins(0, 0, 0, padding * 3);

        resultsContainer = new LinearLayout(context);
        resultsContainer.setOrientation(LinearLayout.VERTICAL);
        resultsContainer.setLayoutParams(resultsLayoutParams);
        contentContainer.addView(resultsContainer);
    }

    // ── Public API ─────────────────────────────────────────────────────────────

    public void setHeadword(String text) {
        headwordView.setText(text);
    }

    /**
     * A null subtitle clears the text instead of being passed to setText.
     */
    public void setSubtitle(String text) {
        if (text != null) {
            subtitleView.setText(text);
        } else {
            subtitleView.setText("");
        }
    }

    /**
     * Appends straight to the results list; any later setResult that rebuilds or receives null
     * clears it, as it clears the verb form rows.
     */
    public void addResultView(DeclensionTableView view) {
        resultsContainer.addView(view);
    }

    /**
     * item must be non-null because its target language is read at once; the link stays visible
     * until it is clicked or the next setResult call hides it.
     */
    public void showSuggestion(TranslationResult item) {
        deleteButton.setText(item.targetLanguage().getName());
        deleteButton.setTag(item);
        deleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Appends four labelled rows, and each row uses the accent color only when word equals that
     * form exactly (case-sensitive); e.g. if word equals pastParticiple(), only the Past
     * Participle row is highlighted. word must be non-null.
     */
    public void showVerbForms(TranslationEntry forms, String word) {
        var label = new ColoredLabelView(context, word.equals(forms.pastSimple()) ? Theme.accentColor() : Theme.primaryTextColor());
        resultsContainer.addView(label.build("Past Simple : ", forms.pastSimple()));

        label = new ColoredLabelView(context, word.equals(forms.pastParticiple()) ? Theme.accentColor() : Theme.primaryTextColor());
        resultsContainer.addView(label.build("Past Participle : ", forms.pastParticiple()));

        label = new ColoredLabelView(context, word.equals(forms.thirdPersonSingular()) ? Theme.accentColor() : Theme.primaryTextColor());
        resultsContainer.addView(label.build("3rd Person Singular : ", forms.thirdPersonSingular()));

        label = new ColoredLabelView(context, word.equals(forms.presentParticiple()) ? Theme.accentColor() : Theme.primaryTextColor());
        resultsContainer.addView(label.build("Present Participle : ", forms.presentParticiple()));
    }

    /**
     * Hides the suggestion link on every call, even when the rebuild is then skipped. Null clears
     * the list and forgets the current translation, so the next non-null result always rebuilds.
     * currentResult is updated before the identity check, so the handlers see the newest Content
     * even when the views are left as they are.
     */
    public void setResult(Content res) {
        if (deleteButton.getVisibility() != View.GONE) deleteButton.setVisibility(View.GONE);
        currentResult = res;
        if (res == null) {
            resultsContainer.removeAllViews();
            currentItem = null;
            return;
        }

        var translationResult = res.translation();
        // Reference comparison: an equal but distinct TranslationResult still triggers a full
        // rebuild.
        if (currentItem == translationResult)
            return;

        currentItem = translationResult;

        // Rebuild results area
        resultsContainer.removeAllViews();

        // Dictionary results
        var results = res.results();
        // With null results the method returns here, so suggestions and samples are not shown
        // either.
        if (results == null)
            return;

        for (var resultItem : results) {
            // A group with a zero match count gets no italic query heading, but its entries are
            // still listed below.
            if (resultItem.getMatchCount() != 0) {
                var containerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                containerParams.setMargins(padding * 3, padding * 3, 0, 0);

                var container = new TextView(context);
                container.setTextSize(Prefs.getFontSize() + 1);
                container.setTextColor(Theme.headingColor());
                container.setText(resultItem.getQuery());
                container.setLayoutParams(containerParams);
                container.setTypeface(null, Typeface.ITALIC);
                resultsContainer.addView(container);
            }

            // Word containers
            var itemsLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            itemsLayoutParams.setMargins(padding, padding, padding, 0);

            // Each entry becomes a collapsible WordEntryView that takes the group's match count as
            // its level; the target language goes in as its primary language and the source as its
            // secondary, with 5 dp margins on three sides.
            for (int i = 0; i < resultItem.getEntries().length; i++) {
                var item = new WordEntryView(context, resultItem.getEntries()[i], resultItem.getMatchCount(), translationResult.targetLanguage(), translationResult.sourceLanguage());
                item.setLayoutParams(itemsLayoutParams);
                item.setOnTVActionListener(this::onEntryAction);
                resultsContainer.addView(item);
            }
        }

        // Suggestions
        if (null != res.suggestions() && res.suggestions().length > 0) {

            // The heading appears only for a non-empty suggestions array and sits 25 dp below the
            // entries.
            var suggestionsContainerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            suggestionsContainerParams.setMargins(padding * 3, padding * 5, 0, 0);

            var suggestionsContainer = new TextView(context);
            suggestionsContainer.setTextSize(Prefs.getFontSize());
            suggestionsContainer.setTextColor(Theme.accentColor());
            suggestionsContainer.setText(Strings.get(context, "Suggestions") + ":");
            suggestionsContainer.setLayoutParams(suggestionsContainerParams);
            suggestionsContainer.setAlpha(.9f);
            resultsContainer.addView(suggestionsContainer);

            var itemsLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            itemsLayoutParams.setMargins(padding * 5, padding, padding * 5, 0);

            // Each suggestion is an underlined TextView whose displayed text onSuggestionClick
            // reads back as the query.
            for (var s : res.suggestions()) {
                var item = new TextView(context);
                item.setTextSize(Prefs.getFontSize() + 5);
                item.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                item.setLayoutParams(itemsLayoutParams);
                item.setText(s);
                item.setTextColor(Theme.accentColor());
                item.setOnClickListener(this::onSuggestionClick);

                resultsContainer.addView(item);
            }
        }

        // Samples
        if (res.samples() != null && res.samples().length > 0) {

            var sampleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // 30 dp above the samples block and 15 dp to the right and below it.
            sampleParams.setMargins(0, padding * 6, padding * 3, padding * 3);

            // The flag is true here, while WordEntryView builds its own SampleSentenceView with
            // false.
            var samples = new SampleSentenceView(context, res, true);
            samples.setLayoutParams(sampleParams);
            resultsContainer.addView(samples);
        }

    }

    // ── Event handlers ─────────────────────────────────────────────────────────

    private void onDeleteClick(View view) {
        // Only the suggestion link uses this handler, and showSuggestion sets its tag; the link is
        // hidden after every click, whether or not the listener was called.
        if (view.getTag() != null) {
            var item = ((TranslationResult) view.getTag());
            if (item != null)
                listener.onSuggestionSelected(item);
        }
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * Speaks the current translation's text in its source language; does nothing before the first
     * non-null setResult or after setResult(null).
     */
    private void onHeadwordClick(View v) {
        if (currentResult != null) {
            var item = currentResult.translation();
            TtsHelper.speak(item.text(), item.sourceLanguage().getCode());
        }
    }

    /**
     * Passes WordEntryView actions unchanged to the outer listener.
     */
    private void onEntryAction(WordEntryView.WordAction action) {
        listener.onAction(action);
    }


    /**
     * Builds a word header from the tapped suggestion's text and the current translation's source
     * and target languages, then hands it to onSuggestionLongPress; with no current result the tap
     * is ignored.
     */
    private void onSuggestionClick(View view) {
        if (view instanceof TextView) {

            String query = null;
            var text = ((TextView) view);
            if (text.getText() != null)
                query = text.getText().toString();

            if (query != null) {
                if (currentResult != null) {
                    var item = currentResult.translation();
                    listener.onSuggestionLongPress(Dictionary.getWordHeader(context, query, item.sourceLanguage(), item.targetLanguage()));
                }
            }
        }
    }

}
