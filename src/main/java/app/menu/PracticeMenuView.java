/*
 * Builds the practice menu: a prompt, a row with a word-list spinner and a known/unknown toggle,
 * then practice items. Which items appear depends on the ad provider's locale language. Both the
 * spinner and the toggle ask TrainingDbHelper how many words match. They refuse a change that
 * would leave fewer than 25, keeping the current WordListManager state. Exercise items send their
 * option codes through MenuBaseView's click listener. A spinner click offers to open the word list
 * screen when only one list exists.
 */
package app.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BaseScreen;
import app.util.Dimens;
import app.util.Strings;
import app.util.Theme;
import app.dialog.MessageDialog;
import app.icons.Icons;
import app.listener.Analytics;
import app.listener.TtsHelper;
import com.bratenix.dictionarylibrary.training.ListSpinner;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingPage;
import com.bratenix.dictionarylibrary.training.WordListManager;
import app.icon.IconButton;
import app.icon.Symbol;

public class PracticeMenuView extends MenuBaseView {

    public PracticeMenuView(Context context) {
        super(context);

        // 5dp spacing used as margins around the spinner and the toggle.
        int spacing = Dimens.dpToPx(this.context, 5);

        // --- Prompt label ---
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;

        TextView promptLabel = new TextView(context);
        promptLabel.setTextColor(Theme.accent);
        promptLabel.setTextSize(17);
        promptLabel.setLayoutParams(titleParams);
        promptLabel.setText(Strings.getString(context, "askList"));
        contentBox.addView(promptLabel);

        // --- Horizontal row: Spinner + Known/Unknown toggle ---
        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        contentBox.addView(rowLayout);

        // List spinner
        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        spinnerParams.gravity = Gravity.CENTER_VERTICAL;
        // The spinner and the toggle share these params, so each takes weight 1 and they split the
        // row evenly.
        spinnerParams.weight = 1.0f;
        spinnerParams.setMargins(spacing, spacing, spacing, spacing);

        ListSpinner listSpinner = new ListSpinner(context);
        listSpinner.setLayoutParams(spinnerParams);
        listSpinner.loadLists();
        // Starts on the list WordListManager already holds as selected.
        listSpinner.setSelectedItem(WordListManager.getInstance().getSelectedList());
        listSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                WordListManager.WordList selectedList = listSpinner.getSelectedDBListItem();
                if (selectedList != null) {
                    // Counts the chosen list's words that match the current known/unknown mode.
                    int knownedNumber = TrainingDbHelper.getInstance(context)
                            .countByCorrectAndMemorized(
                                    selectedList.getListId(),
                                    WordListManager.getInstance().isMemorizedTest());
                    // Example: a list with 18 matching words shows "Now= 18" against the minimum
                    // 25. The spinner is put back on the currently selected list, which stays
                    // unchanged.
                    if (knownedNumber < 25) {
                        MessageDialog.showMessage(PracticeMenuView.this,
                                Strings.getString(context, "notEnoughWords"),
                                "Min= 25\t\t\tNow= " + knownedNumber);
                        listSpinner.setSelectedItem(WordListManager.getInstance().getSelectedList());
                    } else if (WordListManager.getInstance().getSelectedList().getListId() != selectedList.getListId()) {
                        WordListManager.getInstance().setSelectedList(selectedList);
                        Analytics.logEvent(context, "WL_selected");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Spinner clicks go to onAddListClick.
        listSpinner.setOnSpinnerClickListener(this::onAddListClick);
        rowLayout.addView(listSpinner);

        // Knowns / Unknowns toggle button
        IconButton toggleButton = new IconButton(context);
        toggleButton.setLayoutParams(spinnerParams);
        toggleButton.setMinimumHeight(Dimens.dpToPx(context, 45));
        // The label and symbol mirror the current mode: knowns with a filled heart, unknowns with
        // an empty one.
        toggleButton.setText(WordListManager.getInstance().isMemorizedTest()
                ? Strings.getString(context, "knowns")
                : Strings.getString(context, "unknowns"));
        toggleButton.setSymbol(WordListManager.getInstance().isMemorizedTest()
                ? Symbol.Heart : Symbol.HeartEmpty);
        toggleButton.setBackColor(Theme.accent);
        toggleButton.setFontColor(Theme.getSurfaceColor());
        toggleButton.setOnClickListener(v -> onToggleKnown(context, toggleButton, v));
        rowLayout.addView(toggleButton);

        // --- Practice exercise buttons ---
        boolean isAsianLocale = "zh".equals(BaseScreen.getAdProvider().getLocale().getLanguage()) ||
                "ja".equals(BaseScreen.getAdProvider().getLocale().getLanguage());

        // Test, Writing, Word Filling
        addMenuItem(Icons.test, Strings.getString(context, "title_activity_test"),
                8);
        // Items appear in the grid in call order; each code indexes MODE_NAMES, here 8 is TEST and
        // 11 is WRITING.
        addMenuItem(Icons.writingTest, Strings.getString(context, "title_activity_writing_test"),
                11);
        // When the ad provider's locale language is Chinese or Japanese, word filling, find word
        // and gap filling are left out.
        if (!isAsianLocale) {
            addMenuItem(Icons.wordFilling, Strings.getString(context, "wordFilling"),
                    12);
        }

        // Listening and speaking tests, only for languages TtsHelper supports
        if (TtsHelper.isSupported(BaseScreen.getAdProvider().getLocale().getLanguage())) {
            // Listening (14, 15) and speaking (16) items are added only when TtsHelper supports
            // the locale language.
            addMenuItem(Icons.listeningTest, Strings.getString(context, "listTest"),
                    14);
            addMenuItem(Icons.listeningWriting, Strings.getString(context, "listWri"),
                    15);
            addMenuItem(Icons.speakingTest, Strings.getString(context, "speTest"),
                    16);
        }

        // Dual Game, Matching Game, True or False
        addMenuItem(Icons.dualGame, Strings.getString(context, "title_activity_dual_game"),
                9);
        addMenuItem(Icons.matchingGame, Strings.getString(context, "matcGame"),
                10);
        addMenuItem(Icons.trueOrFalse, Strings.getString(context, "tof"),
                13);

        // Falling Game, Find Word, Gap Filling
        addMenuItem(Icons.fallingGame, Strings.getString(context, "pelviLor"),
                17);
        if (!isAsianLocale) {
            addMenuItem(Icons.findWord, Strings.getString(context, "findWord"),
                    25);
            addMenuItem(Icons.gapFilling, Strings.getString(context, "gapFil"),
                    18);
        }

        // Flashcard
        addMenuItem(Icons.flashcard, "Flashcard", 7);
    }

    /**
     * Only OK continues, and cancel does nothing. The pending-add flag is set before navigating,
     * so it is in place by the time the host acts on code 27.
     */
    private void onConfirmResult(MessageDialog dlg, MessageDialog.Result result) {
        if (result == MessageDialog.Result.OK && menuListener != null) {
            TrainingPage.pendingAddPage = true;
            // 27: my word list
            menuListener.onMenuButtonClick(27);
        }
    }

    private void onAddListClick(View v) {
        // The offer appears only when exactly one list exists; with more lists a spinner click
        // does nothing here.
        if (WordListManager.getInstance().getLists().size() == 1) {
            MessageDialog msgDlg = new MessageDialog(context);
            msgDlg.setOkText(Strings.getString(context, "yes"));
            msgDlg.setCancelText(Strings.getString(context, "no"));
            msgDlg.setMessage(Strings.getString(context, "addDBListMessage"));
            msgDlg.setResultListener(this::onConfirmResult);
            msgDlg.show2(this);
        }
    }

    private void onToggleKnown(Context context, IconButton button, View v) {
        // The flipped value is tested before being applied, so a mode with too few words is never
        // stored. Example: switching to knowns with 30 known words commits and relabels the
        // button. With 12, it shows "Now= 12" and keeps the old mode and label.
        boolean newValue = !WordListManager.getInstance().isMemorizedTest();

        int knownedNumber = TrainingDbHelper.getInstance(this.context)
                .countByCorrectAndMemorized(WordListManager.getInstance().getSelectedList().getListId(), newValue);
        if (knownedNumber < 25) {
            MessageDialog.showMessage(this, Strings.getString(context, "notEnoughWords"),
                    "Min= 25\t\t\tNow= " + knownedNumber);
        } else {
            WordListManager.getInstance().setMemorizedTest(newValue);
            button.setText(WordListManager.getInstance().isMemorizedTest()
                    ? Strings.getString(this.context, "knowns")
                    : Strings.getString(this.context, "unknowns"));
            button.setSymbol(WordListManager.getInstance().isMemorizedTest()
                    ? Symbol.Heart : Symbol.HeartEmpty);
        }
    }
}
