/*
 * Popup that shows one dictionary lookup and acts on it. The constructor places a WordSearchView
 * above a bottom bar of cancel, listen, favorite and add buttons. The search view's listener sends
 * suggestion taps to showResult and word actions to handleAction. showResult is the one place that
 * pushes a Content into the search view and sets which buttons are enabled. Every button handler
 * reads that result back through searchView.getResult().
 */
package com.bratenix.dictionarylibrary.controls;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.dialog.BasePopup;
import app.dialog.SlideBanner;
import app.dictionary.Content;
import app.dictionary.Dictionary;
import app.dictionary.TranslationResult;
import app.dictionary.WordTypeLabels;
import app.dictionary2.DictionaryEntry;
import app.dictionary2.FavoritesDatabase;
import app.listener.TtsHelper;

import com.bratenix.dictionarylibrary.training.AddWordView;
import com.bratenix.dictionarylibrary.training.RecordItem;
import com.bratenix.dictionarylibrary.training.WordListScreen;

import app.icon.IconView;
import app.icon.Symbol;

import app.util.Dimens;
import app.util.Strings;
import app.util.Theme;

public class SearchResultPanel extends BasePopup {
    /**
     * The hosting activity, kept apart from the application context the popup is built on; it is
     * used to start intents, get the clipboard service and create AddWordView.
     */
    private final Activity activity;
    private WordSearchView searchView;
    private final IconView volumeButton;
    private final IconView starButton;
    private final IconView addButton;

    /**
     * Both are created together on the first showRecord call and are null until then, which is why
     * showResult checks recordContainer for null before hiding it.
     */
    private LinearLayout recordContainer;
    private WordListScreen.ScoreBarGroup recordView;
    private void onListenClick(View view)
    {
        // Buttons can be pressed before any result is set, so each handler returns early when
        // there is none.
        if(searchView.getResult() == null)
            return;
        // Speaks the result's headword in its source language and hands the speech result to
        // TtsHelpDialog.showTtsError.
        TtsHelpDialog.showTtsError(parentGroup, activity, TtsHelper.speak(searchView.getResult().getTranslation().getWord(), searchView.getResult().getTranslation().getSourceLanguage().getCode()));
    }

    private void onStarClick(View view)
    {
        if(searchView.getResult() == null)
            return;
        // The star is filled and disabled before the database check, so one press cannot add the
        // word twice; showResult resets it for the next word.
        starButton.setSymbol(Symbol.Star);
        starButton.setEnabled(false);
        //adding word to favorites
        boolean isAlreadyInFavorites = FavoritesDatabase.getInstance(context).isFavorite(searchView.getResult().getTranslation().getSourceLanguage().getCode(), searchView.getResult().getTranslation().getWord());
        // The entry is added only when not already stored, but the banner below is shown in both
        // cases.
        if(!isAlreadyInFavorites) {
            FavoritesDatabase.getInstance(context).addEntry(DictionaryEntry.fromResult(searchView.getResult().getTranslation()));
        }

        SlideBanner.showMessageWithIcon(parentGroup, Strings.get(context,"addedFavs") + " : " + searchView.getResult().getTranslation().getWord(), Symbol.Star);
    }

    private void onAddClick(View view)
    {
        if(searchView.getResult() == null)
            return;

        // The editor is bound to the whole current Content and shown as a child popup over this
        // one.
        AddWordView addWordView = new AddWordView(activity);
        addWordView.bind(searchView.getResult());

        showChild(addWordView);
    }

    private void onCancelClick(View view)
    {
        dismiss();
    }

    /**
     * Handles word actions raised inside the result view. Translate passes secondary data in the
     * source-language position and primary data in the target position, the same order the
     * long-press path in the constructor uses. Listen also speaks in the secondary language.
     */
    public void handleAction(WordEntryView.WordAction actionEvent) {
        switch(actionEvent.getAction())
        {
            case Translate:
                showResult(Dictionary.getWordContent(context, actionEvent.getWord(), actionEvent.getSecondaryData(), actionEvent.getPrimaryData()));
                break;
            case Detail:
                Uri uriUrl;
                // The deep-link URI is chosen by the secondary language code: "tr" picks the first
                // one, every other code the second. The word is URI-encoded so spaces and reserved
                // characters stay one query value.
                if(actionEvent.getSecondaryData().getCode().equals("tr")) {
                    uriUrl = Uri.parse("vendorapp://turdictionary.example?word=" + Uri.encode(actionEvent.getWord()));
                }
                else {
                    uriUrl = Uri.parse("vendorapp://engdictionary.example?word=" + Uri.encode(actionEvent.getWord()));
                }

                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                // If no installed app handles the link, ActivityNotFoundException shows a banner;
                // any other exception from the launch is caught without a message.
                launchBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    activity.startActivity(launchBrowser);
                } catch (ActivityNotFoundException e1) {
                    SlideBanner.showMessageWithIcon(parentGroup, Strings.get(context, "dictAppNotIns"), Symbol.Exclamation);
                } catch (Exception e2) {
                }
                break;
            case Copy:

                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // The clip label is the current result's headword, or an empty string when
                    // there is no result. The clip text is the word from the action, which can
                    // differ from the headword. The banner below is shown even when the clipboard
                    // service is null.
                    ClipData clip = ClipData.newPlainText(searchView.getResult()!=null?searchView.getResult().getTranslation().getWord():"", actionEvent.getWord());
                    clipboard.setPrimaryClip(clip);
                }
                SlideBanner.showMessageWithIcon(getContainer(), Strings.get(context,"copiedTo") + " : " + actionEvent.getWord(), Symbol.Copy);
                break;
            case Listen:
                TtsHelper.SpeechResult message = TtsHelper.speak(actionEvent.getWord(), actionEvent.getSecondaryData().getCode());
                TtsHelpDialog.showTtsError(parentGroup, activity, message);
                break;
            case Share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, actionEvent.getWord());
                sendIntent.setType("text/plain");
                activity.startActivity(Intent.createChooser(sendIntent, "Share to..."));
                break;
        }
    }

    /**
     * Shows a score record above the result. The header and score bar are built once and reused,
     * so later calls only run setRecordItem. The container is made visible again if showResult had
     * hidden it.
     */
    public void showRecord(RecordItem recordItem)
    {
        if(recordView == null)
        {
            //counts row
            WordListScreen.CountsHeader header = new WordListScreen.CountsHeader(context, Theme.withAlpha(200, Theme.getForegroundColor()));
            header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            //initializing score bar
            recordView = new WordListScreen.ScoreBarGroup(context);
            recordView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 50dp side margins keep the record panel inside the popup edges, and it is pinned to
            // the top of the popup container.
            layoutParams.setMargins(Dimens.dpToPx(context, 50), 0, Dimens.dpToPx(context, 50), 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            recordContainer = new LinearLayout(context);
            recordContainer.setOrientation(LinearLayout.VERTICAL);
            recordContainer.setLayoutParams(layoutParams);

            recordContainer.addView(header);
            recordContainer.addView(recordView);
            getContainer().addView(recordContainer);
        }
        recordView.setRecordItem(recordItem);
        if(recordContainer.getVisibility() == View.GONE)
            recordContainer.setVisibility(View.VISIBLE);

    }

    /**
     * A null content disables listen, favorite and add. Otherwise the star is empty and enabled
     * only when the word is not yet a favorite, and it is filled and disabled when it is. Type
     * labels are applied before the content reaches the search view.
     */
    public void showResult(Content content)
    {
        if(recordContainer != null && recordContainer.getVisibility() != View.GONE)
            recordContainer.setVisibility(View.GONE);

        if(content != null){
            content.applyTypeLabels(WordTypeLabels.getInstance(context));
            addButton.setEnabled(true);
            volumeButton.setEnabled(true);
            boolean isAlreadyInFavorites = FavoritesDatabase.getInstance(context).isFavorite(content.getTranslation().getSourceLanguage().getCode(), content.getTranslation().getWord());
            starButton.setEnabled(!isAlreadyInFavorites);
            starButton.setSymbol(isAlreadyInFavorites?Symbol.Star:Symbol.StarEmpty);
        }
        else
        {
            addButton.setEnabled(false);
            volumeButton.setEnabled(false);
            starButton.setEnabled(false);
        }

        searchView.setResult(content);
    }

    public void onResultSelected(View v, Content content){
        showResult(content);
        // The result is set before show2, so the popup opens with its content and buttons already
        // updated.
        super.show2(v);
    }
    public SearchResultPanel(Activity act)
    {
        super(act.getApplicationContext());
        activity = act;

        setBackColor(Theme.getBackgroundColor());

        final int d10 = Dimens.dpToPx(context, 10);
        // 52dp is both the icon button size and the bottom margin of the search view, which leaves
        // room for the button bar.
        final int d52 = Dimens.dpToPx(context,52);

        ViewGroup.MarginLayoutParams margin = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With MATCH_PARENT and these margins, the search view fills the space between 50dp at the
        // top and the 52dp bar at the bottom.
        margin.setMargins(0, Dimens.dpToPx(context,50),0,d52);

        searchView = new WordSearchView(act, new WordSearchView.WordSearchListener() {
            @Override
            public void onClear() {

            }

            @Override
            public void onSuggestionSelected(TranslationResult result) {
                showResult(Dictionary.loadWordContent(context, result));
            }

            @Override
            public void onSuggestionLongPress(TranslationResult result) {
                if(result != null){
                    // A long press rebuilds the content from the word and its source and target
                    // languages; a null result is ignored.
                    showResult(Dictionary.getWordContent(context, result.getWord(), result.getSourceLanguage(), result.getTargetLanguage()));
                }
            }

            @Override
            public void onAction(WordEntryView.WordAction actionEvent) {
                handleAction(actionEvent);
            }
        });
        searchView.setLayoutParams(margin);
        getContainer().addView(searchView);

        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        RelativeLayout bottomContainer = new RelativeLayout(context);
        bottomContainer.setLayoutParams(containerLayoutParams);
        bottomContainer.setBackgroundColor(Theme.getBackgroundColor());
        // Half of 10dp. For example, at density 3.0 d10 is 30 px, which gives 15.0f px of
        // elevation.
        bottomContainer.setElevation(d10 / 2.0f);
        getContainer().addView(bottomContainer);

        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        LinearLayout buttonsGroup = new LinearLayout(context);
        buttonsGroup.setOrientation(LinearLayout.HORIZONTAL);
        buttonsGroup.setLayoutParams(titleLayoutParams);
        bottomContainer.addView(buttonsGroup);

        // One layout params object is shared by all four buttons, each getting 10dp on both sides.
        ViewGroup.MarginLayoutParams imvLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imvLayoutParams.setMargins(d10, 0, d10, 0);

        IconView cancelButton = new IconView(context);
        cancelButton.setSymbol(Symbol.Cancel);
        cancelButton.setLayoutParams(imvLayoutParams);
        cancelButton.setSize(d52);
        cancelButton.setForeground(Theme.withAlpha(200, Theme.getForegroundColor()));
        cancelButton.setPressedBackground(Theme.withAlpha(7, Theme.getForegroundColor()));
        cancelButton.setOnClickListener((v) -> onCancelClick(v));
        buttonsGroup.addView(cancelButton);

        volumeButton = new IconView(context);
        volumeButton.setSymbol(Symbol.VolumeUp);
        volumeButton.setLayoutParams(imvLayoutParams);
        volumeButton.setSize(d52);
        volumeButton.setForeground(Theme.withAlpha(200, Theme.getForegroundColor()));
        volumeButton.setPressedBackground(Theme.withAlpha(7, Theme.getForegroundColor()));
        volumeButton.setOnClickListener((v) -> onListenClick(v));
        buttonsGroup.addView(volumeButton);

        starButton = new IconView(context);
        starButton.setSymbol(Symbol.StarEmpty);
        starButton.setLayoutParams(imvLayoutParams);
        starButton.setSize(d52);
        starButton.setForeground(Theme.withAlpha(200, Theme.getForegroundColor()));
        starButton.setPressedBackground(Theme.withAlpha(7, Theme.getForegroundColor()));
        // Only the star sets a disabled foreground; it is the one button that can be disabled
        // while a result is shown, when the word is already a favorite.
        starButton.setDisabledForeground(Theme.disabledColor);
        starButton.setOnClickListener((v) -> onStarClick(v));
        buttonsGroup.addView(starButton);

        addButton = new IconView(context);
        addButton.setSymbol(Symbol.Plus);
        addButton.setLayoutParams(imvLayoutParams);
        addButton.setSize(d52);
        addButton.setForeground(Theme.withAlpha(200, Theme.getForegroundColor()));
        addButton.setPressedBackground(Theme.withAlpha(7, Theme.getForegroundColor()));
        addButton.setOnClickListener((v) -> onAddClick(v));
        buttonsGroup.addView(addButton);

    }

}
