/*
 * Builds a horizontal row holding a TimerView followed by a QuestionCountView, each with 10dp side
 * margins. The row centres itself horizontally inside a RelativeLayout parent. The getters return
 * the two children so callers can update the timer and the question count.
 */
package app.setup;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.util.Dimens;

import app.timer.TimerView;

public class TimerCountLayout extends LinearLayout {
    private final QuestionCountView countView;
    private final TimerView timerView;

    public TimerCountLayout(Context context) {
        super(context);

        int margin = Dimens.dpToPx(context, 10);

        // These RelativeLayout params take effect only when the row is added to a RelativeLayout.
        var rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(rlp);

        // The same params object is given to both children, so changing it affects both.
        var lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, 0, margin, 0);

        timerView = new TimerView(context);
        timerView.setLayoutParams(lp);

        countView = new QuestionCountView(context);
        countView.setLayoutParams(lp);

        addView(timerView);
        addView(countView);
    }

    public QuestionCountView getCountView() {
        return countView;
    }

    public TimerView getTimerView() {
        return timerView;
    }
}
