/*
 * Builds a popup that shows the user's word lists as rows and lets the user add, rename and delete
 * them, charging 1000 coins for each new list. The constructor fills a scrolling vertical
 * container with one ListRowView per stored list whose id is not 0, followed by an add button, and
 * onAddListClicked inserts blank rows just above that button. Each row switches between a display
 * state (Edit and Delete shown) and an input state (Confirm and Cancel shown), and the Confirm
 * button's tag tells onSaveClicked whether it confirms an edit or a delete. Changes go straight to
 * WordListManager and set listChanged, which callers can read through getListChanged.
 */
package com.bratenix.dictionarylibrary.training;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import com.bratenix.dictionarylibrary.training.WordListManager.WordList;

import app.icon.IconButton;
import app.icon.SymbolButton;
import app.icon.Symbol;

import app.dialog.BasePopup;
import app.dialog.MessageDialog;
import app.dialog.SlideBanner;

import app.util.Theme;
import app.util.Strings;
import app.util.Dimens;
import app.util.Prefs;
import app.util.Device;

import app.listener.Analytics;

import app.setup.InadequateStarsView;
import app.setup.KeyboardHelper;

public class ListManagerView extends BasePopup {
    /**
     * Cap on the container's child count, and that count includes the add button, so once the
     * limit is reached the container holds 30 rows plus the button.
     */
    private final int maxLists = 31;
    /**
     * Set by a save, rename or confirmed delete in any row, and never set back to false in this
     * class.
     */
    private boolean listChanged = false;

    public boolean getListChanged(){
        return listChanged;
    }

    /**
     * Reward callback handed to InadequateStarsView: it credits the granted points to the device's
     * coin total and shows a congratulation banner on parentGroup.
     */
    private void onRewardGranted(int points){
        Device.addCoins(points);
        SlideBanner.showMessageFull(parentGroup,Strings.get(context, "congratu") + Strings.get(context, "rewardedMessa"), Symbol.Like,3500, 1);
    }
    private void onAddListClicked(Activity activity, LinearLayout llListContainer, IconButton ibAddList, Context context, View view) {
        // Adding a list needs at least 1000 coins. Below that the popup closes and
        // InadequateStarsView is shown with the 1000 requirement, with onRewardGranted passed in
        // so that earned points are credited.
        if (1000 > Device.getTotalCoins()) {
            dismiss();
            new InadequateStarsView(activity, 1000, this::onRewardGranted).show2(parentGroup);
            return;
        }
        if(llListContainer.getChildCount()<maxLists){
            // The button's current index marks the insertion point, so new rows always land
            // directly above it.
            int plusIndex = llListContainer.indexOfChild(ibAddList);
            // When the add button is the only child there is no saved row to check, so a blank row
            // is added at once. For example, a child count of 1 becomes 2, and since 2 < 31 the
            // button stays enabled.
            if (llListContainer.getChildCount()==1) {
                llListContainer.addView(new ListRowView(context, null), plusIndex);
                ibAddList.setEnabled(llListContainer.getChildCount()<maxLists);
            }
            else if(llListContainer.getChildCount()>1){
                // Otherwise a new blank row is added only when the row just above the button
                // already holds a saved list. This stops a second blank row from being added while
                // the last one is unsaved.
                View lastExistingList = llListContainer.getChildAt(plusIndex - 1);
                if (lastExistingList instanceof  ListRowView){
                    if(((ListRowView) lastExistingList).item != null) {
                        llListContainer.addView(new ListRowView(context, null), plusIndex);
                        ibAddList.setEnabled(llListContainer.getChildCount()<maxLists);
                    }
                }
            }
        }
    }
    public ListManagerView(Activity activity) {
        super(activity.getApplicationContext());
        Context context = activity.getApplicationContext();
        super.addCloseButton();

        int dp5 = Dimens.dpToPx(context, 5);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Theme.primary());
        gradientDrawable.setCornerRadius(dp5 * 2);

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The card spans the width, is centred
        // vertically, has a 10 dp corner radius and keeps a 100 dp bottom margin (dp5 * 20).
        RelativeLayout.LayoutParams rlpBackCanvas = new RelativeLayout.LayoutParams(-1, -2);
        rlpBackCanvas.setMargins(dp5*2, dp5*2, dp5*2, dp5*20);
        rlpBackCanvas.addRule(RelativeLayout.CENTER_VERTICAL);

        RelativeLayout rlBackCanvas = new RelativeLayout(context);
        rlBackCanvas.setLayoutParams(rlpBackCanvas);
        rlBackCanvas.setBackground(gradientDrawable);
        rlBackCanvas.setElevation(dp5);

        RelativeLayout.LayoutParams rlpScrollView = new RelativeLayout.LayoutParams(-1, -2);
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(rlpScrollView);

        rlBackCanvas.addView(scrollView);

        FrameLayout.LayoutParams flpListContainer = new FrameLayout.LayoutParams(-1,-2);
        flpListContainer.setMargins(dp5, dp5, dp5, dp5);

        LinearLayout llListContainer = new LinearLayout(context);
        llListContainer.setOrientation(LinearLayout.VERTICAL);
        llListContainer.setLayoutParams(flpListContainer);

        scrollView.addView(llListContainer);

        // Iterates a copy of the manager's lists. The list with id 0 gets no row, so it cannot be
        // renamed or deleted from this popup.
        ArrayList<WordList> lists = new ArrayList<>(WordListManager.getInstance().getLists());
        for (WordList list : lists)
            if (list.getListId() != 0)
                llListContainer.addView(new ListRowView(context, list));

        LinearLayout.LayoutParams llpAddNewListButton = new LinearLayout.LayoutParams(-2, -2);
        llpAddNewListButton.setMargins(0, dp5 * 2, 0, dp5 * 3);
        llpAddNewListButton.gravity = Gravity.CENTER_HORIZONTAL;

        IconButton ibAddNewList = new IconButton(context);
        ibAddNewList.setSymbol(Symbol.Plus);
        ibAddNewList.setText(Strings.get(context,"newList"));
        ibAddNewList.setLayoutParams(llpAddNewListButton);
        ibAddNewList.setFontColor(Theme.primary());
        ibAddNewList.setBackColor(Theme.background);
        // The button starts disabled when the manager already holds maxLists lists.
        ibAddNewList.setEnabled(WordListManager.getInstance().getLists().size() < maxLists);
        // The handler captures the container and this button so that it can insert rows before the
        // button and update its enabled state.
        ibAddNewList.setOnClickListener(view -> onAddListClicked(activity, llListContainer, ibAddNewList, context, view));

        llListContainer.addView(ibAddNewList);

        super.getContainer().addView(rlBackCanvas);
    }

    /**
     * One row per list: a single-line name field followed by Edit, Delete, Confirm and Cancel
     * buttons, of which at most two are visible at a time. item is null for a blank row that has
     * not been saved yet, and it is assigned when onSaveClicked creates the list.
     */
    private class ListRowView extends LinearLayout {
        private WordList item;

        private ListRowView(Context context, WordList item) {
            super(context);
            this.item = item;
            setOrientation(HORIZONTAL);

            int dp5 = Dimens.dpToPx(context, 5);

            GradientDrawable gdInputField = new GradientDrawable();
            gdInputField.setColor(Theme.inputBackground);
            gdInputField.setCornerRadius(dp5);

            LinearLayout.LayoutParams llpInputField = new LinearLayout.LayoutParams(-1, -2);
            llpInputField.setMargins(dp5*2, dp5, dp5, dp5);
            llpInputField.weight=1f;

            EditText editText = new EditText(context);
            editText.setHint(Strings.get(context,"enterListName"));
            editText.setHintTextColor(Theme.hintColor);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_VARIATION_FILTER);
            editText.setTextColor(Theme.textColor);
            editText.setBackground(gdInputField);
            editText.setHighlightColor(Theme.withAlpha(150, Theme.primary()));
            editText.setLayoutParams(llpInputField);
            editText.setSingleLine(true);
            editText.setTextSize(Prefs.getFontSize());
            // Saved rows start read-only at 0.7 alpha. A blank row starts enabled and takes focus
            // so that its name can be typed right away.
            editText.setAlpha(item != null ? .7f : 1f);
            if (item !=null) {
                editText.setEnabled(false);
                editText.setText(item.getListName());
            }
            else
                editText.requestFocus();
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    // Caps names at 20 characters. setText re-enters this watcher, but the
                    // shortened text passes the check, so the recursion stops there. For example,
                    // pasting 25 characters keeps the first 20 and puts the cursor at position 20.
                    if(editable.length()>20) {
                        editText.setText(editable.subSequence(0, 20));
                        editText.setSelection(20);
                    }
                }
            });

            addView(editText);

            // A row for a list with id 0 gets no buttons at all, so such a row would stay a
            // read-only name.
            if (item == null || item.getListId() != 0) {
                LinearLayout.LayoutParams llpSymbolButtons = new LinearLayout.LayoutParams(-2, -2);
                llpSymbolButtons.gravity = Gravity.CENTER_VERTICAL;
                llpSymbolButtons.setMargins(dp5, 0, dp5, 0);

                SymbolButton sbEdit = new SymbolButton(ListManagerView.this.context);
                sbEdit.setSymbol(Symbol.Edit);
                sbEdit.setSize(Dimens.dpToPx(ListManagerView.this.context, 49));
                sbEdit.setLayoutParams(llpSymbolButtons);
                sbEdit.setBackColor(Theme.primary());
                sbEdit.setFontColor(Theme.background);
                // Saved rows show Edit and Delete, while blank rows show Confirm and Cancel. The
                // click handlers below swap these two pairs.
                sbEdit.setVisibility(item != null ? View.VISIBLE : View.GONE);

                SymbolButton sbDelete = new SymbolButton(ListManagerView.this.context);
                sbDelete.setSymbol(Symbol.TrashBold);
                sbDelete.setSize(Dimens.dpToPx(ListManagerView.this.context, 49));
                sbDelete.setLayoutParams(llpSymbolButtons);
                sbDelete.setBackColor(Theme.primary());
                sbDelete.setFontColor(Theme.background);
                // Delete is enabled only for a saved list with a non-zero id. onSaveClicked
                // evaluates this again once a new list is created.
                sbDelete.setEnabled(item != null && item.getListId() != 0);
                sbDelete.setVisibility(item != null ? View.VISIBLE : View.GONE);

                SymbolButton sbConfirm = new SymbolButton(ListManagerView.this.context);
                sbConfirm.setSymbol(Symbol.Check);
                sbConfirm.setSize(Dimens.dpToPx(ListManagerView.this.context, 49));
                sbConfirm.setLayoutParams(llpSymbolButtons);
                sbConfirm.setBackColor(Theme.primary());
                sbConfirm.setFontColor(Theme.background);
                sbConfirm.setVisibility(item != null ? View.GONE : View.VISIBLE);

                SymbolButton sbCancel = new SymbolButton(ListManagerView.this.context);
                sbCancel.setSymbol(Symbol.Cancel);
                sbCancel.setSize(Dimens.dpToPx(ListManagerView.this.context, 49));
                sbCancel.setLayoutParams(llpSymbolButtons);
                sbCancel.setBackColor(Theme.primary());
                sbCancel.setFontColor(Theme.background);
                sbCancel.setVisibility(item != null ? View.GONE : View.VISIBLE);
                // The order of these addView calls fixes the left-to-right order of the buttons
                // after the name field.
                addView(sbEdit);
                addView(sbDelete);
                addView(sbConfirm);
                addView(sbCancel);

                // The buttons are locals of this constructor rather than fields, so each handler
                // receives them all as arguments.
                sbEdit.setOnClickListener(view -> onEditClicked(editText, sbEdit, sbDelete, sbConfirm, sbCancel, view));
                sbDelete.setOnClickListener(view -> onDeleteClicked(editText, sbEdit, sbDelete, sbConfirm, sbCancel, view));
                sbConfirm.setOnClickListener(view -> onSaveClicked(sbConfirm, editText, sbEdit, sbDelete, sbCancel, view));
                sbCancel.setOnClickListener(view -> onCancelEdit(editText, sbEdit, sbDelete, sbConfirm, sbCancel, view));
            }
        }

        /**
         * Enters edit mode: the field becomes editable, and the tag "edit" tells onSaveClicked to
         * rename the list instead of deleting it.
         */
        private static void onEditClicked(EditText editText,
                                          SymbolButton sbEdit,
                                          SymbolButton sbDelete,
                                          SymbolButton sbConfirm,
                                          SymbolButton sbCancel, View view) {
            editText.setEnabled(true);
            editText.setAlpha(1f);
            sbEdit.setVisibility(View.GONE);
            sbDelete.setVisibility(View.GONE);
            sbConfirm.setVisibility(View.VISIBLE);
            sbConfirm.setTag("edit");
            sbCancel.setVisibility(View.VISIBLE);
        }

        /**
         * Arms a deletion without performing it. The field is dimmed to 0.3 alpha and Confirm is
         * tagged "delete", so the next Confirm click opens the confirmation dialog.
         */
        private void onDeleteClicked(EditText editText,
                                     SymbolButton sbEdit,
                                     SymbolButton sbDelete,
                                     SymbolButton sbConfirm,
                                     SymbolButton sbCancel, View view) {
            if (item != null) {
                editText.setEnabled(false);
                editText.setAlpha(.3f);
                sbEdit.setVisibility(View.GONE);
                sbDelete.setVisibility(View.GONE);
                sbConfirm.setVisibility(View.VISIBLE);
                sbConfirm.setTag("delete");
                sbCancel.setVisibility(View.VISIBLE);
            } else
                sbCancel.setEnabled(false);
        }

        /**
         * Runs when the confirmation dialog returns, and any result other than OK leaves the list
         * untouched. On OK it calls the database helper with the list id, removes the list from
         * WordListManager and hides the row rather than removing it from the container.
         */
        private void onDeleteConfirmed(MessageDialog md, MessageDialog.Result result) {
            if (result == MessageDialog.Result.OK) {
                TrainingDbHelper.getInstance(ListManagerView.this.context).deleteByCorrectCount(item.getListId());
                WordListManager.getInstance().removeList(item);
                setVisibility(View.GONE);
                SlideBanner.showMessage(this, Strings.get(ListManagerView.this.context, "listDeleted"));
                listChanged = true;
                Analytics.logEvent(context, "WL_deleted");
            }
        }

        private void onSaveClicked(SymbolButton sbConfirm, EditText editText, SymbolButton sbEdit, SymbolButton sbDelete, SymbolButton sbCancel, View view){
            // A blank row always goes down the save path. A saved row saves only when Confirm was
            // tagged by onEditClicked; the "delete" tag leads to the dialog branch below instead.
            if (item == null || "edit".equals(sbConfirm.getTag())) {
                if (editText.getText() == null)
                    SlideBanner.showMessage(this, Strings.get(ListManagerView.this.context, "enterListName"));
                else {
                    // The trimmed text is written back into the field before the emptiness check.
                    // A name made only of spaces is therefore rejected, and the field is left
                    // empty.
                    editText.setText(editText.getText().toString().trim());
                    if (editText.getText().length() == 0) {
                        SlideBanner.showMessage(this, Strings.get(ListManagerView.this.context, "enterListName"));
                        return;
                    }
                    // From here on the row returns to its display state before the list is stored.
                    editText.setEnabled(false);
                    editText.setAlpha(.7f);
                    sbEdit.setVisibility(View.VISIBLE);
                    sbDelete.setVisibility(View.VISIBLE);
                    sbConfirm.setVisibility(View.GONE);
                    sbCancel.setVisibility(View.GONE);
                    if (item != null) {
                        // The field is refilled from item after renaming so that it shows the name
                        // as WordListManager kept it.
                        WordListManager.getInstance().renameList(item, editText.getText().toString());
                        editText.setText(item.getListName());
                    } else {
                        // a new list is only created when 1000 points can be spent on it
                        if (Device.getTotalCoins() >= 1000) {
                            item = WordListManager.getInstance().addList(editText.getText().toString());
                            // Delete becomes enabled once the new list has a non-zero id, and the
                            // 1000 coins are spent after addList returns.
                            sbDelete.setEnabled(item != null && item.getListId() != 0);
                            Device.spendCoins(1000);
                            KeyboardHelper.showBadge(parentGroup);
                            Analytics.logEvent(context, "WL_generated");
                        }
                    }

                    SlideBanner.showMessage(this, Strings.get(ListManagerView.this.context, "listSaved"));
                    listChanged = true;
                }
            }
            else if (item != null && "delete".equals(sbConfirm.getTag())){
                MessageDialog mdConfirm = new MessageDialog(ListManagerView.this.context);
                mdConfirm.setOkIcon(Symbol.TrashBold);
                mdConfirm.setOkText(Strings.get(ListManagerView.this.context, "delete"));
                mdConfirm.setTitle(Strings.get(ListManagerView.this.context, "areYouSure"));
                mdConfirm.setResultListener(this::onDeleteConfirmed);
                showChild(mdConfirm);
            }
        }
        /**
         * Leaves edit or delete mode. A saved row goes back to its stored name, while an unsaved
         * row is removed from the container, which lets onAddListClicked insert a new blank row
         * again.
         */
        private void onCancelEdit(EditText editText, SymbolButton sbEdit, SymbolButton sbDelete,
                                  SymbolButton sbConfirm, SymbolButton sbCancel, View view){
            editText.setEnabled(false);
            editText.setAlpha(.7f);
            sbEdit.setVisibility(View.VISIBLE);
            sbDelete.setVisibility(View.VISIBLE);
            sbConfirm.setVisibility(View.GONE);
            sbCancel.setVisibility(View.GONE);
            if (item != null)
                editText.setText(item.getListName());
            else if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }
    }
    /**
     * Only delegates to BasePopup.show2.
     */
    @Override
    public void show2(View refresh) {
        super.show2(refresh);
    }
}
