/*
 * Builds a statistics menu screen on MenuBaseView with two menu items, a lifetime-score gauge and
 * a table of answer counts from the QuestionStatsTracker singleton. The constructor creates every
 * view, fills them once through updateCounts and ScoreHelper.getLifeTimeScore, then stacks them in
 * contentBox. Later refreshes happen only when the view is attached to a window while the static
 * QuestionStatsTracker.changed flag is set. The listener then clears the flag and redraws both the
 * table and the gauge. GaugeView turns a score into a level icon plus a ring, and CountRow is a
 * weighted row of a title and four cells.
 */
package app.menu;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.training.QuestionStatsTracker;

import app.icon.IconView;
import app.icon.Symbol;

import app.listener.ScoreHelper;

import widgets.ArcProgressView;

import app.test.TestSection;

import app.util.Dimens;
import app.util.Strings;
import app.util.Theme;

public class ChoiceDialog extends MenuBaseView {
    /**
     * Kept as a field so the attach listener can redraw it with a fresh lifetime score.
     */
    private final GaugeView gauge;
    /**
     * The five data rows that updateCounts writes into. The header row stays local because its
     * labels never change after construction.
     */
    private final CountRow totalRow;
    private final CountRow readingRow;
    private final CountRow writingRow;
    private final CountRow listeningRow;
    private final CountRow speakingRow;

    //Constructor
    public ChoiceDialog(Context ctx) {
        // context and contentBox used below are not declared in this class, so they come from
        // MenuBaseView.
        super(ctx);

        //Create menu items
        this.addMenuItem(TestSection.TESTS, Strings.get(context, "testRes"), 20);
        this.addMenuItem(TestSection.STATISTICS, Strings.get(context, "statistics"), 28);

        //Create layout for 'gauge view'
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // A 10dp bottom margin separates the centred gauge from the count table beneath it.
        llp.setMargins(0, 0, 0, Dimens.dpToPx(context, 10));
        llp.gravity = Gravity.CENTER_HORIZONTAL;

        //Create gauge view
        this.gauge = new GaugeView(context);
        this.gauge.setLayoutParams(llp);
        this.gauge.showValue(ScoreHelper.getLifeTimeScore());

        //create count rows
        CountRow firstRow = new CountRow(context, true, "");
        // The header row has no title, and its four labels follow the column order updateCounts
        // fills: question count, right, wrong, then the percentage column, which gets a single
        // space. setValues needs exactly four strings or it changes nothing.
        firstRow.setValues(new String[]{
                Strings.get(context, "quesCount"),
                Strings.get(context, "rightAns"),
                Strings.get(context, "wronAns"), " "
        });

        this.readingRow = new CountRow(context, false, Strings.get(context, "readingCounts"));
        this.writingRow = new CountRow(context, false, Strings.get(context, "writingCounts"));
        this.listeningRow = new CountRow(context, false, Strings.get(context, "listeningCounts"));
        this.speakingRow = new CountRow(context, false, Strings.get(context, "speakingCounts"));
        this.totalRow = new CountRow(context, false, Strings.get(context, "total"));
        // All five rows must exist before this call, because updateCounts writes into every one of
        // them; calling it earlier would hit a null field.
        this.updateCounts();

        //add content
        this.contentBox.addView(this.gauge);
        this.contentBox.addView(firstRow);
        this.contentBox.addView(this.readingRow);
        this.contentBox.addView(this.writingRow);
        this.contentBox.addView(this.listeningRow);
        this.contentBox.addView(this.speakingRow);
        this.contentBox.addView(this.totalRow);

        //Register attach event and refresh if counts have changed
        this.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                if (QuestionStatsTracker.changed) {
                    QuestionStatsTracker.changed = false;
                    updateCounts();
                    gauge.showValue(ScoreHelper.getLifeTimeScore());
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {

            }
        });

    }


    /**
     * Recomputes every row from the tracker singleton. Each percentage is the integer
     * correct*100/total, truncated, and a zero total shows 0 instead of throwing
     * ArithmeticException. For example, 7 correct of 9 gives 700/9 = 77, shown as "%77".
     */
    private void updateCounts() {
        QuestionStatsTracker t = QuestionStatsTracker.getInstance();
        int readingPer = t.getReadingCounts().getTotal() == 0 ? 0 : t.getReadingCounts().getCorrect() * 100 / t.getReadingCounts().getTotal();
        int writingPer = t.getWritingCounts().getTotal() == 0 ? 0 : t.getWritingCounts().getCorrect() * 100 / t.getWritingCounts().getTotal();
        int listeningPer = t.getListeningCounts().getTotal() == 0 ? 0 : t.getListeningCounts().getCorrect() * 100 / t.getListeningCounts().getTotal();
        int speakingPer = t.getSpeakingCounts().getTotal() == 0 ? 0 : t.getSpeakingCounts().getCorrect() * 100 / t.getSpeakingCounts().getTotal();
        // The total row uses the tracker's own overall totals rather than summing the four skill
        // rows.
        int totalPer = t.getTotalQuestions() == 0 ? 0 : t.getTotalCorrect() * 100 / t.getTotalQuestions();

        // Each array follows the header column order: total, correct, wrong, then the percentage
        // with the sign before the number.
        readingRow.setValues(new String[]{
                String.valueOf(t.getReadingCounts().getTotal()),
                String.valueOf(t.getReadingCounts().getCorrect()),
                String.valueOf(t.getReadingCounts().getWrong()),
                "%" + readingPer
        });

        writingRow.setValues(new String[]{
                String.valueOf(t.getWritingCounts().getTotal()),
                String.valueOf(t.getWritingCounts().getCorrect()),
                String.valueOf(t.getWritingCounts().getWrong()),
                "%" + writingPer
        });

        listeningRow.setValues(new String[]{
                String.valueOf(t.getListeningCounts().getTotal()),
                String.valueOf(t.getListeningCounts().getCorrect()),
                String.valueOf(t.getListeningCounts().getWrong()),
                "%" + listeningPer
        });

        speakingRow.setValues(new String[]{
                String.valueOf(t.getSpeakingCounts().getTotal()),
                String.valueOf(t.getSpeakingCounts().getCorrect()),
                String.valueOf(t.getSpeakingCounts().getWrong()),
                "%" + speakingPer
        });

        totalRow.setValues(new String[]{
                String.valueOf(t.getTotalQuestions()),
                String.valueOf(t.getTotalCorrect()),
                String.valueOf(t.getTotalWrong()),
                "%" + totalPer
        });
    }


    /**
     * A 90dp box holding the level icon above the score, centred inside a 120dp ArcProgressView
     * ring, which leaves 15dp between the box edge and the ring bounds on each side. The ring is
     * added second, so it draws after the box.
     */
    private static class GaugeView extends RelativeLayout {
        private final ArcProgressView ring;
        private final TextView levelText;
        private final TextView countText;

        //Constructor
        public GaugeView(Context ctx) {
            super(ctx);

            // One 5dp unit, in pixels, sets the text margins, the ring's stroke width (1.3 times,
            // about 6.5dp) and its shadow width.
            int smallMargin = Dimens.dpToPx(ctx, 5);
            {
                //Create top text(level)
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                llp.gravity = Gravity.CENTER_HORIZONTAL;
                llp.setMargins(0, smallMargin, 0, 0);
                this.levelText = new TextView(ctx);
                // This text shows a Symbol's text, so it uses the typeface from
                // IconView.loadTypeface rather than the default font.
                this.levelText.setTypeface(IconView.loadTypeface(ctx));
                // COMPLEX_UNIT_PX with a dp-converted size scales the text by screen density only,
                // not by the user's font-size setting.
                this.levelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.dpToPx(ctx, 36));
                this.levelText.setTextColor(Theme.primaryText);
                this.levelText.setLayoutParams(llp);


                //Create bottom text(count)
                llp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                llp.gravity = Gravity.CENTER_HORIZONTAL;
                llp.setMargins(0, smallMargin, 0, 0);
                this.countText = new TextView(ctx);
                this.countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.dpToPx(ctx, 23));
                this.countText.setTextColor(Theme.primaryText);
                this.countText.setLayoutParams(llp);


                //Inner box to join top text, bottom text
                RelativeLayout.LayoutParams innerBoxlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                innerBoxlp.height = innerBoxlp.width = Dimens.dpToPx(ctx, 90);
                innerBoxlp.addRule(RelativeLayout.CENTER_IN_PARENT);

                //Create inner box with 'top text'(level) and 'bottom text'(count)
                LinearLayout innerBox = new LinearLayout(ctx);
                innerBox.setOrientation(LinearLayout.VERTICAL);
                innerBox.setLayoutParams(innerBoxlp);
                innerBox.addView(this.levelText);
                innerBox.addView(this.countText);

                //Add inner box
                this.addView(innerBox);
            }


            {
                // Create layout for 'ring'
                RelativeLayout.LayoutParams ringLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                ringLayout.width = ringLayout.height = Dimens.dpToPx(ctx, 120);
                ringLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

                //create 'ring'
                this.ring = new ArcProgressView(ctx);
                this.ring.setStartAngle(270);
                this.ring.setStrokeWidth(smallMargin * 1.3f);
                this.ring.setStrokeColor(Theme.accent);
                this.ring.setShadowWidth(smallMargin);
                // Faint light-grey shadow with an alpha of 35 out of 255.
                this.ring.setShadowColor(Color.argb(35, 200, 200, 200));
                this.ring.setLayoutParams(ringLayout);

                //Add ring
                this.addView(this.ring);
            }

        }

        /**
         * Every 10000 points is one level. Integer division picks the icon: 0 to 9999 is level 0,
         * 30000 to 39999 is level 3, and any score of 40000 or more shares the last icon. The ring
         * shows progress within the current level, so 25000 gives level 2 and a 180-degree sweep.
         */
        public void showValue(int score) {

            //get level
            int level = score / 10000;
            Symbol icon;
            switch (level) {
                case 0:
                    icon = Symbol.PaperFlight;
                    break;
                case 1:
                    icon = Symbol.Flight;
                    break;
                case 2:
                    icon = Symbol.SpiceFlight;
                    break;
                case 3:
                    icon = Symbol.Rocket;
                    break;
                default:
                    icon = Symbol.Award;
                    break;
            }

            // 360f makes the product a float, so the sweep is not truncated. A score of 12345
            // gives 2345/10000 of 360, about 84.4 degrees.
            float sweepAngle = 360f * (score % 10000) / 10000;
            this.ring.setSweepAngle(sweepAngle);
            this.levelText.setText(icon.text);
            this.countText.setText(String.valueOf(score));

        }
    }


    /**
     * Horizontal table row with a title of weight 0.8 and four value cells of weight 1 against a
     * weightSum of 4.8. With zero widths, the title takes 1/6 of the row and each cell takes 5/24.
     * Child 0 is always the title, and setValues relies on that.
     */
    private static class CountRow extends LinearLayout {
        //Constructor
        public CountRow(Context ctx, boolean header, String title) {
            super(ctx);

            int smallMarginPx = Dimens.dpToPx(ctx, 5);

            //Create layout
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            lp.setMargins(0, Dimens.dpToPx(ctx, 1), 0, Dimens.dpToPx(ctx, 1));
            this.setOrientation(LinearLayout.HORIZONTAL);
            // Translucent white background. The cells add the same tint, so they look brighter
            // than the title area.
            this.setBackgroundColor(Color.argb(25, 255, 255, 255));
            this.setLayoutParams(lp);
            this.setWeightSum(4.8f);

            //Create title text
            LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            tlp.gravity = Gravity.CENTER_VERTICAL;
            tlp.width = 0;
            tlp.setMargins(smallMarginPx, 0, smallMarginPx, 0);
            tlp.weight = 0.8f;
            TextView title_txt = new TextView(ctx);
            title_txt.setText(title);
            title_txt.setTextColor(Theme.secondaryText);
            title_txt.setTextSize(13);
            title_txt.setLayoutParams(tlp);
            title_txt.setText(title);
            title_txt.setSingleLine(true);

            //add content title
            this.addView(title_txt);


            //Create layout for counts
            LinearLayout.LayoutParams ttv_lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            ttv_lp.gravity = Gravity.CENTER_VERTICAL;
            ttv_lp.width = 0;
            ttv_lp.height = Dimens.dpToPx(ctx, 40);
            ttv_lp.weight = 1f;
            // This one params object is set on all four cells below, so a change to it affects
            // every cell.
            ttv_lp.setMargins(Dimens.dpToPx(ctx, 1), 0, Dimens.dpToPx(ctx, 1), 0);


            //Add 4 counts
            for (int i = 0; i < 4; i++) {
                //New count
                TextView tv = new TextView(ctx);

                //set style
                tv.setTextColor(header ? Theme.secondaryText : Theme.primaryText);
                // setTextSize without a unit uses sp: 13sp for header labels, 18sp for numbers.
                tv.setTextSize(header ? 13 : 18);

                //set background
                tv.setBackgroundColor(Color.argb(25, 255, 255, 255));

                //add to layout
                tv.setLayoutParams(ttv_lp);

                //Set padding(for header: 0)
                tv.setPadding(smallMarginPx, header ? 0 : smallMarginPx, 0, 0);

                //add to parent
                this.addView(tv);
            }

        }

        /**
         * Writes texts[0..3] into children 1..4, skipping the title at child 0. An array of any
         * other length is ignored, and a null array throws NullPointerException.
         */
        public void setValues(String[] texts) {
            if (texts.length != 4) return;

            for (int i = 1; i < this.getChildCount(); i++) {
                TextView textView = (TextView) this.getChildAt(i);
                textView.setText(texts[i - 1]);
            }
        }
    }
}
