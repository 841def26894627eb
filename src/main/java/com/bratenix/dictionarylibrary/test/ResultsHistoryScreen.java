/*
 * Lists stored test results for one test type at a time. A spinner holds the localized test
 * titles, so its position is the test type passed to the results store. Each selection replaces
 * the list adapter and shows or hides an empty-list popup. A trash button asks for confirmation
 * before erasing all stored results and emptying the list.
 */
package com.bratenix.dictionarylibrary.test;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import app.base.BaseScreen;
import app.dialog.MessageDialog;
import app.setup.EmptyListView;
import app.util.Strings;
import app.icon.Symbol;
import ui.widgets.SpinnerField;

/**
 * Show test results
 */
public class ResultsHistoryScreen extends BaseScreen {

    // DB
    private final TestResultsDatabase resultStore;
    /**
     * Empty-list popup, created on the first empty selection and reused afterwards.
     */
    private EmptyListView popup;
    private final ListView historyList;

    public ResultsHistoryScreen(Activity activity) {

        super(activity, false, true, false);

        resultStore = TestResultsDatabase.getInstance(appContext);

        // Add spinner
        ///////////////////////////////////////////////////////////////////
        SpinnerField spinnerField = new SpinnerField(appContext);
        // This callback uses historyList, which is assigned further down; selections only arrive
        // after the spinner gets its adapter at the end of the constructor.
        spinnerField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView adapterView, View view, int i, long l) {
                // Fetch test results
                ArrayList results = resultStore.getResults(i);
                // Stick to listview
                historyList.setAdapter(new ResultListAdapter(appContext, results));
                // An empty result shows the popup over the root layout; any non-empty result
                // dismisses a popup left from an earlier selection.
                if (results.size() == 0) {
                    if (popup == null) {
                        popup = new EmptyListView(appContext);
                    }
                    popup.show2(getRootLayout());
                } else {
                    if (popup != null) {
                        popup.dismiss();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView adapterView) {
            }
        });
        //////////////////////////////////////////////////////////////////
        getContentArea().addView(spinnerField);


        // Create a list view
        historyList = new ListView(appContext);
        historyList.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        historyList.setDividerHeight(0);
        getContentLayout().addView(historyList);

        // The titles are ordered by test type, so spinner position i maps directly to
        // getResults(i).
        spinnerField.setAdapter(new ArrayAdapter(appContext,
                android.R.layout.simple_spinner_dropdown_item,
                TestResult.getTitles(appContext)));

        // Clear button
        createIconButton(Symbol.TrashBold).setOnClickListener(this::onClearClicked);
    }

    /**
     * Clears the store and swaps in an empty adapter instead of querying again.
     */
    private void onClearConfirmed(MessageDialog dialog, MessageDialog.Result result) {
        if (result == MessageDialog.Result.OK) {
            resultStore.clearResults();
            historyList.setAdapter(new ResultListAdapter(appContext, new ArrayList()));
        }
    }
    private void onClearClicked(View view) {
        MessageDialog dialog = new MessageDialog(appContext);
        dialog.setTitle(Strings.get(appContext, "areYouSure"));
        dialog.setMessage(Strings.get(appContext, "allResCleared"));
        dialog.setOkIcon(Symbol.TrashBold);
        dialog.setOkText(Strings.get(appContext, "delete"));
        dialog.setResultListener(this::onClearConfirmed);
        dialog.show2(getRootLayout());
    }
}
