/*
 * Shows a bottom popup where the user picks a training list and either known or unknown words,
 * then saves them as one spoken audio file. onSaveClicked refuses to start while a run is in
 * progress, disables the controls, and posts startSynthesis. startSynthesis names the output,
 * builds the word set from the database and hands it to an AudioSynthesizer created on first use.
 * The synthesizer's callbacks are forwarded to the main looper, where they drive the progress bar,
 * show error dialogs, pass results to the listener given at construction, and dismiss the popup.
 * show2 re-enables the controls each time the popup opens.
 */
package com.bratenix.dictionarylibrary.player;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.base.BaseScreen;
import app.dialog.BasePopup;
import app.dialog.MessageDialog;
import app.dialog.SlideBanner;
import app.dictionary2.DictionaryEntry;
import app.dictionary2.FavoritesDatabase;
import app.listener.TtsHelper;
import app.phrase.ui.Phrase;
import app.phrase.ui.PhrasesDbHelper;

import com.bratenix.dictionarylibrary.controls.TtsHelpDialog;
import com.bratenix.dictionarylibrary.training.ListSpinner;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.training.WordListManager.WordList;

import java.util.ArrayList;

import app.icon.IconButton;
import app.icon.Symbol;

import app.language.Language;

import app.util.Dimens;
import app.util.Strings;
import app.util.Theme;

import ui.widgets.PercentBar;

/**
 * BGListeningPagePanel
 * ---
 */

class ListeningPagePanel extends BasePopup
{
    private final PercentBar progressBar;
    private final AudioSynthesizer.SynthesisListener listener;
    /**
     * Static, so it outlives individual panels; it holds the last output name so the next name can
     * avoid repeating it.
     */
    private static String lastSetKey;
    private final Activity activity;
    private final ListSpinner listPicker;
    /**
     * Chooses known or unknown items for the training and phrase loaders; toggleKnowns flips it.
     */
    private boolean showKnowns = false;
    private final IconButton saveButton;
    /**
     * Item count requested by the dictionary and training loaders.
     */
    private final int pairCount = 40;       // number of word pairs to load from DB
    private final int batchSize = 20;
    /**
     * Created by runSynthesizer on first use and reused for later saves.
     */
    private AudioSynthesizer synthesizer;


    // ── Word pair loading ─────────────────────────────────────────────────────

    private ArrayList<AudioFileDataInfo.AudioFileInfo> loadDictionaryPairs()
    {
        String srcLang = BaseScreen.getAdProvider().getSourceLanguage().getCode();
        String tgtLang = BaseScreen.getAdProvider().getTargetLanguage().getCode();
        ArrayList<DictionaryEntry> entries = FavoritesDatabase.getInstance(context).getRandomEntries(pairCount);

        ArrayList<AudioFileDataInfo.AudioFileInfo> pairs = new ArrayList<>();
        for (DictionaryEntry e : entries)
        {
            // Each random favorite is oriented so that the source-language text is the second
            // constructor argument and the target text the fourth. The entry's from-language is
            // normalized through Language.fromCode before the comparison, and any mismatch is
            // treated as a reversed entry.
            if (srcLang.equals(Language.fromCode(e.getFromLanguage()).getCode()))
                pairs.add(new AudioFileDataInfo.AudioFileInfo(srcLang, e.getWord(), tgtLang, e.getTranslation(), e.getEntryId()));
            else
                pairs.add(new AudioFileDataInfo.AudioFileInfo(srcLang, e.getTranslation(), tgtLang, e.getWord(), e.getEntryId()));
        }
        return pairs;
    }

    private ArrayList<AudioFileDataInfo.AudioFileInfo> loadMarkedPairs(int sourceCode, boolean loadKnowns)
    {
        String srcLang = BaseScreen.getAdProvider().getSourceLanguage().getCode();
        String tgtLang = BaseScreen.getAdProvider().getTargetLanguage().getCode();
        ArrayList<Phrase> phrases = PhrasesDbHelper.getInstance(context).getRandomPhrases(20, 20, sourceCode, loadKnowns);
        ArrayList<AudioFileDataInfo.AudioFileInfo> pairs = new ArrayList<>();
        for (Phrase p : phrases)
        {
            // The phrase language code is compared directly with the source code; anything else,
            // including a third language, is treated as stored in reverse.
            if (srcLang.equals(p.getLangCode()))
                pairs.add(new AudioFileDataInfo.AudioFileInfo(srcLang, p.getFirstText(), tgtLang, p.getSecondText(), p.getId()));
            else
                pairs.add(new AudioFileDataInfo.AudioFileInfo(srcLang, p.getSecondText(), tgtLang, p.getFirstText(), p.getId()));
        }
        return pairs;
    }

    private ArrayList<AudioFileDataInfo.AudioFileInfo> loadTrainingPairs(int listId, boolean loadKnowns)
    {
        String srcLang = BaseScreen.getAdProvider().getSourceLanguage().getCode();
        String tgtLang = BaseScreen.getAdProvider().getTargetLanguage().getCode();
        ArrayList<TrainingItem> items = TrainingDbHelper.getInstance(context).getRandomItemsPadded(pairCount, 20, listId, loadKnowns);
        ArrayList<AudioFileDataInfo.AudioFileInfo> pairs = new ArrayList<>();
        for (TrainingItem item : items)
        {
            // Uses the same orientation rule, keyed on the item's first language code.
            if (srcLang.equals(item.getLangCode1()))
                pairs.add(new AudioFileDataInfo.AudioFileInfo(srcLang, item.getWord1(), tgtLang, item.getWord2(), item.getId()));
            else
                pairs.add(new AudioFileDataInfo.AudioFileInfo(srcLang, item.getWord2(), tgtLang, item.getWord1(), item.getId()));
        }
        return pairs;
    }

    /**
     * Picks the loader by source: 0 is the training list, 1 is marked phrases (with listId passed
     * as the phrase code), and 2 is random favorites. Any other value returns the set without
     * calling setItems, which startSynthesis treats as nothing to synthesize.
     */
    private AudioFileDataInfo buildWordSet(int source, int listId, boolean knowns, String fileName)
    {
        AudioFileDataInfo wordSet = new AudioFileDataInfo(fileName, source, listId);
        ArrayList<AudioFileDataInfo.AudioFileInfo> items;
        switch (source)
        {
            case 0:  items = loadTrainingPairs(listId, knowns); break;
            case 1:  items = loadMarkedPairs(listId, knowns);   break;
            case 2:  items = loadDictionaryPairs();             break;
            default: return wordSet;
        }
        wordSet.setItems(items);
        return wordSet;
    }

    // ── UI ────────────────────────────────────────────────────────────────────

    private void toggleKnowns(IconButton btn, View v)
    {
        // Only the label and icon change here; the new value is read on the next save.
        showKnowns = !showKnowns;
        btn.setText(Strings.get(showKnowns ? context : context, showKnowns ? "knowns" : "unknowns"));
        btn.setSymbol(showKnowns ? Symbol.Heart : Symbol.HeartEmpty);
    }

    private void startSynthesis(WordList selectedItem)
    {
        // Source is fixed at 0, so saves always load from the selected training list.
        int source = 0;
        int listId = selectedItem.getListId();
        boolean loadKnowns = showKnowns;

        String nameTemplate = selectedItem.getListName();
        // The name is the list name plus the time in 10-second units; for example, Verbs at
        // 123456789 ms gives Verbs-12345. A second save with the same list in the same window gets
        // a 1 appended.
        String fileName = nameTemplate + "-" + System.currentTimeMillis() / 10000;
        if (lastSetKey != null && lastSetKey.equals(fileName))
            fileName += "1";
        lastSetKey = fileName;

        AudioFileDataInfo audioFileDataInfo = buildWordSet(source, listId, loadKnowns, fileName);
        // On an empty or missing item list, the controls disabled in onSaveClicked are re-enabled
        // and no synthesis runs.
        if (audioFileDataInfo.getItems() == null || audioFileDataInfo.getItems().size() == 0)
        {
            SlideBanner.showMessageFull(parentGroup, "Something went wrong! Please try a different choice.", Symbol.Exclamation, 3500, 1);
            setOutsideTouchable(true);
            saveButton.setEnabled(true);
        }
        else
        {
            runSynthesizer(audioFileDataInfo);
        }
    }

    private void onSaveClicked(View v)
    {
        // Returns silently while any synthesizer instance is running, because the flag is static.
        if (AudioSynthesizer.isSynthesizing())
            return;

        // Disabled before the list lookup so repeated taps cannot start a second run; the early
        // return below re-enables them.
        setOutsideTouchable(false);
        saveButton.setEnabled(false);

        WordList selectedItem = listPicker.getSelectedDBListItem();
        if (selectedItem == null)
        {
            SlideBanner.showMessageFull(parentGroup, "Selected list cannot be null!", Symbol.Exclamation, 3500, 1);
            setOutsideTouchable(true);
            saveButton.setEnabled(true);
            return;
        }

        // Posting to the main looper lets loading and queueing run after the click handler
        // returns.
        new Handler(Looper.getMainLooper()).post(() -> { startSynthesis(selectedItem); });
    }

    /**
     * The callbacks are built together with the first synthesizer, which keeps the language pair
     * it read at that moment.
     */
    private void runSynthesizer(AudioFileDataInfo wordSet)
    {
        if (synthesizer == null)
        {
            synthesizer = new AudioSynthesizer(context, new AudioSynthesizer.SynthesisListener()
            {
                // Every callback posts to the main looper because the synthesizer may call it from
                // the text-to-speech callback thread, and views may only be changed on the UI
                // thread.
                @Override public void onStart2()
                {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        listener.onStart2();
                        progressBar.setPercent(0);
                        progressBar.setVisibility(View.VISIBLE);
                    });
                }

                @Override public void onProgress(int progress)
                {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        progressBar.setPercent(progress);
                    });
                }

                // Called for each completion after a cancelled run, so onDone2 and dismiss may run
                // several times.
                @Override public void onDone2()
                {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        listener.onDone2();
                        progressBar.setVisibility(View.INVISIBLE);
                        dismiss();
                    });
                }

                // The popup is dismissed first, and then the dialog matching the status is shown
                // on parentGroup.
                @Override public void onFailed(TtsHelper.SpeechStatus status, String language)
                {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        progressBar.setVisibility(View.INVISIBLE);
                        dismiss();
                        switch (status)
                        {
                            case NOT_OPENED:
                                MessageDialog.showMessage(parentGroup, "Cannot connect to the text-to-speech engine!",
                                        "Make sure you have an active text-to-speech engine installed on your device.\nPlease re-open the app and then try again!");
                                // Re-initializes the engine for the current source language, so a
                                // later save can find it ready.
                                TtsHelper.init(context, TtsHelper.localeFor(BaseScreen.getAdProvider().getSourceLanguage().getCode()));
                                break;
                            case NOT_INSTALL:
                                TtsHelpDialog.showTtsError(parentGroup, activity, new TtsHelper.SpeechResult(TtsHelper.SpeechStatus.NOT_INSTALL, language));
                                break;
                            case LANG_NOT_SUPPORTED:
                                TtsHelpDialog.showTtsError(parentGroup, activity, new TtsHelper.SpeechResult(TtsHelper.SpeechStatus.LANG_NOT_SUPPORTED, language));
                                break;
                            case LANG_MISSING_DATA:
                                TtsHelpDialog.showTtsError(parentGroup, activity, new TtsHelper.SpeechResult(TtsHelper.SpeechStatus.LANG_MISSING_DATA, language));
                                break;
                            case ERROR:
                                MessageDialog.showMessage(parentGroup, "Error!", "Something went wrong! Please re-open the application and try again.");
                                break;
                        }
                    });
                }

                // The finished set goes to the outer listener before the popup closes.
                @Override public void onReady(AudioFileDataInfo audioWordSet)
                {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        progressBar.setVisibility(View.INVISIBLE);
                        listener.onReady(audioWordSet);
                        dismiss();
                    });
                }
            });
        }
        synthesizer.synthesize(wordSet);
    }

    /**
     * Restores the controls on every opening, because a successful run leaves the save button
     * disabled.
     */
    @Override
    public void show2(View parent)
    {
        setOutsideTouchable(true);
        saveButton.setEnabled(true);
        super.show2(parent);
    }

    // ── Constructor ───────────────────────────────────────────────────────────

    ListeningPagePanel(Activity activity, AudioSynthesizer.SynthesisListener listener)
    {
        // Views are built on the application context; the activity is kept separately for the
        // text-to-speech help dialog.
        super(activity.getApplicationContext());

        this.listener = listener;
        this.activity = activity;

        int padding = Dimens.dpToPx(context, 5);
        GradientDrawable gradientColor = new GradientDrawable();
        gradientColor.setColor(Theme.getCardColor());
        gradientColor.setCornerRadius(padding);

        RelativeLayout.LayoutParams lpLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The card is anchored to the bottom of the container and given a bottom margin of nine
        // padding units.
        lpLayout.setMargins(2 * padding, 2 * padding, 2 * padding, 9 * padding);

        LinearLayout layoutContainer = new LinearLayout(context);
        layoutContainer.setOrientation(LinearLayout.VERTICAL);
        layoutContainer.setLayoutParams(lpLayout);
        layoutContainer.setBackground(gradientColor);
        getContainer().addView(layoutContainer);

        // progress bar
        RelativeLayout.LayoutParams lpProgress = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpProgress.height = 5 * padding;
        lpProgress.setMargins(4 * padding, 2 * padding, 4 * padding, padding);
        progressBar = new PercentBar(context);
        progressBar.setLayoutParams(lpProgress);
        // Stays hidden until onStart2 resets it to 0 and shows it.
        progressBar.setVisibility(View.INVISIBLE);
        layoutContainer.addView(progressBar);

        // list picker
        ViewGroup.MarginLayoutParams lpListPicker = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpListPicker.setMargins(4 * padding, 3 * padding, 4 * padding, 2 * padding);
        listPicker = new ListSpinner(context);
        listPicker.setLayoutParams(lpListPicker);
        // Lists are loaded and the second entry is selected before the picker is added.
        listPicker.loadLists();
        listPicker.setSelectedIndex(1);
        layoutContainer.addView(listPicker);

        // knowns/unknowns toggle
        ViewGroup.MarginLayoutParams lpToggle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpToggle.setMargins(4 * padding, padding, 4 * padding, 2 * padding);
        IconButton toggleBtn = new IconButton(context);
        toggleBtn.setLayoutParams(lpToggle);
        toggleBtn.setMinimumHeight(Dimens.dpToPx(context, 45));
        // The label and icon start in the unknowns state because showKnowns begins false.
        toggleBtn.setText(Strings.get(showKnowns ? context : context, showKnowns ? "knowns" : "unknowns"));
        toggleBtn.setSymbol(showKnowns ? Symbol.Heart : Symbol.HeartEmpty);
        toggleBtn.setBackColor(Theme.primary);
        toggleBtn.setFontColor(Theme.getCardColor());
        toggleBtn.setOnClickListener(v -> toggleKnowns(toggleBtn, v));
        layoutContainer.addView(toggleBtn);

        // save button
        ViewGroup.MarginLayoutParams lpSave = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpSave.setMargins(3 * padding, 2 * padding, 3 * padding, 2 * padding);
        saveButton = new IconButton(context);
        saveButton.setFontColor(Theme.onAccentColor);
        saveButton.setBackColor(Theme.getAccentColor());
        saveButton.setText(Strings.get(context, "save"));
        saveButton.setSymbol(Symbol.Save);
        saveButton.setLayoutParams(lpSave);
        saveButton.setElevation(padding);
        saveButton.setOnClickListener(this::onSaveClicked);
        layoutContainer.addView(saveButton);
    }
}
