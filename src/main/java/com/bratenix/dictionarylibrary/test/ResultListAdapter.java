/*
 * Turns a list of TestResult records into card rows for the history list. Each row shows five
 * weighted cells, for question count, right, wrong, time and points, each with an icon above its
 * value. getView reuses a recycled row when one is passed in and only rebinds its values.
 */
package com.bratenix.dictionarylibrary.test;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import com.bratenix.dictionarylibrary.controls.BaseCard;

import app.util.Dimens;
import app.util.Theme;
import timing.TimeUtils;
import app.icon.IconView;
import app.icon.Symbol;

class ResultListAdapter extends ArrayAdapter {
    private final Context context;
    private final ArrayList results;

    public ResultListAdapter(Context context, ArrayList results) {
        // Rows come from getView below rather than from this layout id.
        super(context, android.R.layout.list_content, results);
        this.context = context;
        this.results = results;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResultRowView resVIew;
        // Rows handed back for reuse were built by this adapter, so they are ResultRowViews.
        if (convertView == null) {
            resVIew = new ResultRowView(context);
        } else {
            resVIew = (ResultRowView) convertView;
        }
        // Apply
        resVIew.bind((TestResult) results.get(position));
        // Return view
        return resVIew;
    }

    private static class ResultRowView extends BaseCard {

        // Bundle cells together
        private final ResultCellView questionCountCell;
        private final ResultCellView rightCell;
        private final ResultCellView wrongCell;
        private final ResultCellView timeCell;
        private final ResultCellView pointsCell;

        /**
         * Overwrites every cell, so a recycled row keeps no values from its previous result. The
         * time is stored in seconds and shown in mm:ss form.
         */
        public void bind(TestResult result) {
            questionCountCell.setValue(String.valueOf(result.getQuestionCount()));
            rightCell.setValue(String.valueOf(result.getRightCount()));
            wrongCell.setValue(String.valueOf(result.getWrongCount()));
            timeCell.setValue(TimeUtils.fromSeconds(result.getTimeTaken()).format("mm:ss"));
            pointsCell.setValue(String.valueOf(result.getPoints()));
        }

        ResultRowView(Context context) {

            super(context, 0);

            // The cell weights 1+1+1+1.6+1.4 add up to this sum of 6, so on a 600 px row the time
            // cell gets 160 px and the points cell 140 px.
            content.setWeightSum(6);

            // Question count
            questionCountCell = new ResultCellView(context, Symbol.QuestionMark, 1);
            content.addView(questionCountCell);

            rightCell = new ResultCellView(context, Symbol.Check, 1);
            content.addView(rightCell);

            wrongCell = new ResultCellView(context, Symbol.Cancel, 1);
            content.addView(wrongCell);

            // Time
            timeCell = new ResultCellView(context, Symbol.Clock, 1.6f);
            content.addView(timeCell);

            // Points
            pointsCell = new ResultCellView(context, Symbol.Star, 1.4f);
            content.addView(pointsCell);
        }
    }

    private static class ResultCellView extends LinearLayout {

        private final TextView valueView;

        /**
         * A width of 0 with a weight lets the row share its width by weight; the cell has 10 dp
         * margins above and below.
         */
        public ResultCellView(Context context, Symbol symbol, float _weight) {

            super(context);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            int padding10 = Dimens.dpToPx(context, 10);

            layoutParams.setMargins(0, padding10, 0, padding10);
            layoutParams.weight = _weight;
            layoutParams.width = 0;

            setOrientation(LinearLayout.VERTICAL);
            setLayoutParams(layoutParams);

            // One params object, centred horizontally, is shared by the icon and the value.
            layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Center items..
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

            // Symbol
            TextView symbolView = new TextView(context);
            symbolView.setTextSize(24);
            symbolView.setText(symbol.text);
            // The icon is drawn at alpha 120 of the text colour so the value stands out.
            symbolView.setTextColor(Theme.withAlpha(120, Theme.getTextColor()));
            symbolView.setLayoutParams(layoutParams);
            symbolView.setTypeface(IconView.loadTypeface(context));
            symbolView.setIncludeFontPadding(false);
            addView(symbolView);

            valueView = new TextView(context);
            valueView.setTextSize(21);
            valueView.setTextColor(Theme.getTextColor());
            valueView.setLayoutParams(layoutParams);
            addView(valueView);
        }

        public void setValue(String value) {
            valueView.setText(value);
        }
    }
}
