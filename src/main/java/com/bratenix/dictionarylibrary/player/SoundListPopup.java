/*
 * Popup that lists the word and translation pairs stored in an AudioFileDataInfo, one card per
 * entry. showSounds stores the info, shows the popup and then builds a new adapter over its
 * entries. Entries without text are filled in getView: getWordCount picks the training database
 * (0), the phrases database (1) or the favourites database (2). The entry's item id is looked up
 * there, and the source-language text goes into the artist field and the other side into the path
 * field. Rows whose entry still has no text are made invisible.
 */
package com.bratenix.dictionarylibrary.player;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.BaseCard;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;

import app.base.BaseScreen;
import app.dialog.BasePopup;
import app.dictionary.Dictionary;
import app.dictionary2.DictionaryEntry;
import app.dictionary2.FavoritesDatabase;
import app.language.Language;
import app.phrase.ui.Phrase;
import app.phrase.ui.PhrasesDbHelper;
import app.util.Dimens;
import app.util.Prefs;
import app.util.Theme;

import java.util.ArrayList;

public class SoundListPopup extends BasePopup {

    private AudioFileDataInfo sound;
    private final ListView soundList;

    private void updateList(){
        soundList.setAdapter(new SoundInfoAdapter(context, sound));
    }

    /**
     * The info must be stored before updateList, which builds the adapter from it.
     */
    public void showSounds(View attachTo, AudioFileDataInfo sound) {
        this.sound=  sound;
        super.show2(attachTo);
        updateList();
    }

    SoundListPopup(Context context) {
        super(context);

        addCloseButton();

        int padding = Dimens.dpToPx(context, 10);
        int margin = Dimens.dpToPx(context,5);

        // rounded card background
        int recyclerBack = Theme.cardColor();
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(recyclerBack);
        shape.setCornerRadius(padding);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // The card fills the popup, with 50dp free at the top, 10dp at the bottom and 5dp on each
        // side.
        params.setMargins(margin, padding * 5, margin, padding);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        RelativeLayout root = new RelativeLayout(context);
        root.setBackground(shape);
        root.setLayoutParams(params);
        root.setElevation(margin);

        super.getContainer().addView(root);

        //LayoutParams list
        ViewGroup.MarginLayoutParams listLayout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        listLayout.setMargins(padding, padding, padding, padding);

        // ListView
        soundList = new ListView(context);
        soundList.setLayoutParams(listLayout);
        soundList.setDividerHeight(0);
        root.addView(soundList);

    }

    /**
     * Card with two text lines: the word (the entry's artist field) and its meaning (the path
     * field). Both views share one LayoutParams object.
     */
    private static class SoundInfoRow extends BaseCard {

        private final Context context;
        private final TextView wordView;
        private final TextView meaningView;

        private SoundInfoRow(Context context) {
            super(context, 1);
            this.context = context;

            ViewGroup.MarginLayoutParams cardLayout = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            // spacing comes from BaseCard; the left margin is twice the other margins.
            cardLayout.setMargins(spacing*2, spacing, spacing,spacing);

            wordView = new TextView(context);
            wordView.setTextSize(Prefs.getFontSize());
            wordView.setTextColor(Theme.textColor());
            wordView.setLayoutParams(cardLayout);

            content.addView(wordView);

            meaningView = new TextView(context);
            meaningView.setTextSize(Prefs.getFontSize());
            meaningView.setTextColor(Theme.textColor());
            meaningView.setLayoutParams(cardLayout);

            content.addView(meaningView);
        }

        /**
         * The row is shown only when both the word and the meaning are present. INVISIBLE keeps
         * the row's height, so an unresolved entry leaves a blank gap.
         */
        private void bindSound(AudioFileDataInfo.AudioFileInfo sound) {
            if(sound.getArtist() != null && sound.getPath() != null) {
                setVisibility(VISIBLE);
                // The title holds the source language code. For "de", the result of getDeArticle
                // is placed directly before the word, or nothing when it returns null.
                if("de".equals(sound.getTitle())){
                    String qWord = Dictionary.getDeArticle(context, sound.getArtist());
                    wordView.setText((qWord != null ? qWord : "") +
                            sound.getArtist());
                }
                else
                    wordView.setText(sound.getArtist());
                meaningView.setText(sound.getPath());
            }
            else
                setVisibility(INVISIBLE);

        }

    }

    /**
     * Raw ArrayAdapter over info.getItems(). The same list is kept in items so getView can cast
     * entries. Language codes are read once, when the adapter is created.
     */
    private static class SoundInfoAdapter extends ArrayAdapter {

        private final Context context;
        private final ArrayList items;
        private final AudioFileDataInfo info;
        private final String sourceLang;
        private final String targetLang;

        SoundInfoAdapter(Context context, AudioFileDataInfo info) {
            super(context, android.R.layout.simple_spinner_dropdown_item, info.getItems());
            this.context = context;
            this.items = info.getItems();
            this.info = info;

            this.sourceLang = BaseScreen.getAdProvider().getSourceLanguage().getCode();
            this.targetLang = BaseScreen.getAdProvider().getTargetLanguage().getCode();
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {

            // A recycled row is rebound; a new card is built only when none is supplied.
            if (row == null) {
                row = new SoundInfoRow(context);
            }

            SoundInfoRow current = (SoundInfoRow) row;

            AudioFileDataInfo.AudioFileInfo sound =
                    (AudioFileDataInfo.AudioFileInfo) items.get(position);

            // Filled entries get a non-null artist, so each entry normally hits a database only
            // once. The values are written into the shared info object. If the lookup finds
            // nothing, artist stays null, the row is hidden and the lookup repeats on the next
            // bind.
            if(sound.getArtist() == null){
                if(info.getWordCount() == 0) {
                    TrainingItem item = TrainingDbHelper.getInstance(context)
                            .getItemById(sound.getItemId());
                    if(item != null) {
                        sound.setTitle(sourceLang);
                        sound.setAlbum(targetLang);
                        // Example: with source "en" and langCode1 "en", word1 becomes the artist
                        // and word2 the path. Any other langCode1 swaps them.
                        if(sourceLang.equals(item.getLangCode1())) {
                            sound.setArtist(item.getWord1());
                            sound.setPath(item.getWord2());
                        }
                        else {
                            sound.setArtist(item.getWord2());
                            sound.setPath(item.getWord1());
                        }
                    }
                }
                else if(info.getWordCount() == 1) {
                    Phrase phrase = PhrasesDbHelper
                            .getInstance(context).getPhrase(sound.getItemId());
                    if(phrase != null) {
                        sound.setTitle(sourceLang);
                        sound.setAlbum(targetLang);
                        if(sourceLang.equals(phrase.getLanguage())) {
                            sound.setArtist(phrase.getText());
                            sound.setPath(phrase.getTranslation());
                        }
                        else {
                            sound.setArtist(phrase.getTranslation());
                            sound.setPath(phrase.getText());
                        }
                    }
                }
                else if(info.getWordCount() == 2) {

                    DictionaryEntry dictionaryEntry = FavoritesDatabase
                            .getInstance(context).findById(sound.getItemId());
                    if(dictionaryEntry != null) {
                        sound.setTitle(sourceLang);
                        sound.setAlbum(targetLang);
                        // The entry's from-language passes through Language.fromCode before it is
                        // compared with the source code.
                        if(sourceLang.equals(Language
                                .fromCode(dictionaryEntry.getFromLanguage()).getCode())) {
                            sound.setArtist(dictionaryEntry.getWord());
                            sound.setPath(dictionaryEntry.getTranslation());
                        }
                        else {
                            sound.setArtist(dictionaryEntry.getTranslation());
                            sound.setPath(dictionaryEntry.getWord());
                        }
                    }

                }
            }

            current.bindSound(sound);

            return row;
        }
    }

}
