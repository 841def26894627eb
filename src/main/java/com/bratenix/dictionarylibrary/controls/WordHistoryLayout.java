/*
 * Card that shows a random dictionary word and/or a random phrase, chosen by two preference values
 * each time the view is attached to a window or tapped. refreshContent clears the vertical
 * container and refills it with a WordRowView, a separator line and a DefinitionRowView as the
 * preferences allow. handleTouch times each press: a short tap rerolls the content, and a press
 * held past one second adds the shown word to favorites. That long-press path reads the word back
 * from the first child, so it works only when that child is a WordRowView with content.
 */
package com.bratenix.dictionarylibrary.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dictionary.Content;
import app.dictionary.Dictionary;
import app.dictionary.WordTypeLabels;
import app.dictionary2.DictionaryEntry;
import app.dictionary2.FavoritesDatabase;
import app.dialog.SlideBanner;
import app.listener.PhoneticsHelper;
import app.phrase.ui.Phrase;
import app.phrase.ui.PhrasesDbHelper;

import app.icon.Symbol;

import app.language.Language;

import app.util.Dimens;
import app.util.Prefs;
import app.util.Strings;
import app.util.Theme;

import app.shapes.AdBanner;
import app.shapes.LineSegment;

public class WordHistoryLayout extends RelativeLayout{
    private Context context;
    private LinearLayout container;
    /**
     * Time of the last ACTION_DOWN in milliseconds; handleTouch also pushes it far ahead to mark a
     * long press as handled.
     */
    private long lastDownTime = 0;
    /**
     * A hold is noticed only on the first later event, such as a move or the release, that arrives
     * more than 1000 ms after the down. Example: down at 5000 and up at 5400 gives 400 ms, so the
     * card refreshes; a move at 6200 gives 1200 ms, so a favorite is added. Exactly 1000 ms
     * matches neither branch. The listener returns false so the view's own touch handling still
     * runs.
     */
    private boolean handleTouch(View view, MotionEvent motionEvent)
    {
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
        {
            lastDownTime = System.currentTimeMillis();
        }
        else if(motionEvent.getAction() == MotionEvent.ACTION_UP && System.currentTimeMillis() - lastDownTime < 1000 && System.currentTimeMillis() - lastDownTime > 0)
        {
            refreshContent();
        }
        else if(System.currentTimeMillis() - lastDownTime > 1000 )
        {
            //preventing session activating again
            lastDownTime += 100000000;

            // Adding 100000000 above makes the elapsed time negative for the rest of this press,
            // so this runs once per hold. The word comes from the first child, which is a
            // WordRowView only when the word preference is on. A word already in favorites is not
            // added again and shows no banner.
            if(container.getChildCount() > 0) {
                View childView = container.getChildAt(0);
                if (childView instanceof WordRowView) {
                    Content content = ((WordRowView) childView).getWordContent();
                    if (content != null) {
                        boolean isAlreadyInFavorites = FavoritesDatabase.getInstance(context).isFavorite(content.getTranslation().getSourceLanguage().getCode(), content.getTranslation().getWord());
                        if (!isAlreadyInFavorites) {
                            FavoritesDatabase.getInstance(context).addEntry(DictionaryEntry.fromResult(content.getTranslation()));
                            SlideBanner.showMessageWithIcon(WordHistoryLayout.this
                                    , Strings.get(context, "addedFavs") + ": " + content.getTranslation().getWord(), Symbol.Star);
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Word status 1 takes a random dictionary word, any value above 1 takes a random favorites
     * entry, and 0 or below shows no word row. Phrase status 1 adds a phrase row after it.
     */
    public void refreshContent()
    {
        container.removeAllViews();
        if(Prefs.getRandomWordStatus() > 0)
        {
            WordRowView rowView = new WordRowView(context);
            container.addView(rowView);
            if(Prefs.getRandomWordStatus() ==1) {
                rowView.bind(context, Dictionary.getRandomWordContent(context));
            }
            else{
                // With no favorite available, the row is added but never bound, so it stays empty
                // and its getWordContent returns null.
                DictionaryEntry sess = FavoritesDatabase.getInstance(context).getRandomEntry();
                if(sess != null){
                    rowView.bind(context, Dictionary.getWordContent(context, sess.getWord()
                            , Language.fromCode(sess.getFromLanguage())
                            , Language.fromCode(sess.getToLanguage())));
                }
            }
        }
        if(Prefs.getRandomPhraseStatus() == 1){
            //put line
            if(container.getChildCount() > 0) {
                int d10 = Dimens.dpToPx(context, 10);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.height = Dimens.dpToPx(context, 3);
                // Line width is the screen width less the container's side margins. For example, a
                // 1080 px screen with 60 px margins on each side gives 960 px.
                params.width = context.getResources().getDisplayMetrics().widthPixels - (((MarginLayoutParams) container.getLayoutParams()).leftMargin + ((MarginLayoutParams) container.getLayoutParams()).rightMargin);
                params.setMargins(0, d10, 0, 0);

                AdBanner lineView = new AdBanner(context);
                lineView.setColor(Color.argb(180, 250, 250, 250));
                lineView.setStrokeWidth(Dimens.dpToPx(context, 2));
                lineView.setCoordinate(new LineSegment(0, 0, params.width, 0));
                lineView.setLayoutParams(params);
                container.addView(lineView);

            }

            DefinitionRowView definitionRowView = new DefinitionRowView(context);
            container.addView(definitionRowView);
            // A null phrase leaves the row empty because bind returns at once.
            definitionRowView.bind(PhrasesDbHelper.getInstance(context).getRandomPhrase());
        }
    }


    /**
     * Inner row that shows a phrase over its meaning; bind builds its text views with the
     * enclosing layout's context field.
     */
    private class DefinitionRowView extends LinearLayout{
        void bind(Phrase phrase)
        {
            if(phrase == null)
                return;
            // Clearing first lets bind run again on the same row without stacking old views.
            if(getChildCount() > 0)
                removeAllViews();

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.LEFT;

            TextView txtTitle = new TextView(context);
            txtTitle.setLayoutParams(layoutParams);
            txtTitle.setTextSize(Prefs.getFontSize());
            txtTitle.setTextColor(Theme.textColor);
            txtTitle.setText(phrase.getText());

            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.LEFT;
            layoutParams.setMargins(0,5,0,0);

            TextView txtMean = new TextView(context);
            txtMean.setLayoutParams(layoutParams);
            // The meaning is 2 sp smaller than the phrase text and is cut at three lines.
            txtMean.setTextSize(Prefs.getFontSize() - 2);
            txtMean.setTextColor(Theme.secondaryTextColor);
            txtMean.setText(phrase.getMeaning());
            txtMean.setMaxLines(3);

            addView(txtTitle);
            addView(txtMean);
        }
        public DefinitionRowView(Context context )
        {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
        }
    }
    public WordHistoryLayout(Context context)
    {
        super(context);
        this.context = context;
        setBackgroundColor(Theme.getCardBackground());

        // A clickable view keeps receiving the touch stream after ACTION_DOWN even though the
        // listener returns false, which handleTouch needs in order to see the release.
        setClickable(true);
        int d20 = Dimens.dpToPx(context, 20);
        ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(MarginLayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(d20, 0, d20,d20 /2);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(params);
        addView(container);

        this.setOnTouchListener((v, m) -> handleTouch(v, m));

        // Each attach rebuilds the content, so the word and phrase change whenever the card
        // returns to a window.
        this.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            public void onViewAttachedToWindow(View v) {
                refreshContent();
            }

            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /**
     * Row that renders a Content as a headword line followed by at most three meaning lines.
     */
    public static class WordRowView extends LinearLayout
    {
        private Content wordContent;
        /**
         * The content is stored even when null, so getWordContent reflects the last bind. A null
         * content returns before old views are removed, which leaves them on screen.
         */
        public void bind(Context cont, Content content)
        {
            wordContent = content;
            if(content == null)
                return;

            if(getChildCount() > 0)
                removeAllViews();

            content.applyTypeLabels(WordTypeLabels.getInstance(cont));

            LinearLayout.LayoutParams params;
            //headword
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.LEFT;
            params.setMargins(0,0, 0, 5);
            TextView txtTitle = new TextView(cont);
            txtTitle.setTextSize(Prefs.getFontSize());
            txtTitle.setTextColor(Theme.textColor);

            // Phonetics follow the headword after three spaces. For a "de" source word, the
            // article from Dictionary.getDeArticle is prepended directly, with no separator added.
            String titleText = content.getTranslation().getWord();

            // adding phonetics
            String pronunctiation= PhoneticsHelper.getPhonetics(cont, content.getTranslation().getWord(), content.getTranslation().getSourceLanguage());
            if(pronunctiation != null){
                titleText += "   " + pronunctiation;
            }
            if("de".equals(content.getTranslation().getSourceLanguage().getCode())){
                String article = Dictionary.getDeArticle(cont, content.getTranslation().getWord());
                if(article != null){
                    titleText = article + titleText;
                }
            }
            txtTitle.setText(titleText);
            txtTitle.setLayoutParams(params);
            addView(txtTitle);

            StringBuilder builder;
            TextView txtRow;
            // Only the first three groups are examined. A skipped group of type 17 still uses one
            // of the three slots, so fewer than three lines can show. Each line uses only the
            // first meaning of its group, so every group shown needs at least one meaning.
            for(int i=0; i < content.getGroups().length && i < 3; i++)
            {
                if(content.getGroups()[i].getType() == 17)
                    continue;

                builder = new StringBuilder();
                // A non-blank note is shown in parentheses before the meaning; for example, note
                // "formal" gives "(formal) " followed by the text.
                if(content.getGroups()[i].getNote() != null && !content.getGroups()[i].getNote().trim().isEmpty()){
                    builder.append("(");
                    builder.append(content.getGroups()[i].getNote());
                    builder.append(") ");
                }

                // When the target language is "de", groups of type 8 get the article of their
                // first meaning prepended.
                if("de".equals(content.getTranslation().getTargetLanguage().getCode()) && content.getGroups()[i].getType() == 8){
                    String article = Dictionary.getDeArticle(cont, content.getGroups()[i].getMeanings()[0].getText());
                    if(article != null){
                        builder.append(article);
                    }
                }

                builder.append(content.getGroups()[i].getMeanings()[0].getText());

                // adding phonetics
                String wordPronun = PhoneticsHelper.getPhonetics(cont, content.getGroups()[i].getMeanings()[0].getText(), content.getTranslation().getTargetLanguage());
                if(wordPronun != null){
                    builder.append("   ").append(wordPronun);
                }

                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.LEFT;

                txtRow = new TextView(cont);
                txtRow.setTextSize(Prefs.getFontSize() - 2);
                txtRow.setTextColor(Theme.secondaryTextColor);
                txtRow.setSingleLine(true);
                txtRow.setText(builder.toString());
                txtRow.setLayoutParams(params);
                addView(txtRow);
            }
        }
        Content getWordContent(){
            return wordContent;
        }
        public WordRowView(Context c)
        {
            super(c);
            setOrientation(LinearLayout.VERTICAL);
        }

    }
}
