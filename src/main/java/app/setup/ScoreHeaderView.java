/*
 * Lays out a timer and a score display side by side, centred in a RelativeLayout parent. Both
 * children are exposed so callers can drive them directly.
 */
package app.setup;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.util.Dimens;

import app.timer.TimerView;

public class ScoreHeaderView extends LinearLayout
{

    private final TimerView timerView;
    private final ScoreView scoreView;

    public ScoreHeaderView(Context context)
    {
        super(context);

        // Theme and UI
        int defaultMargin = Dimens.dpToPx(context, 10f);

        // Layout
        RelativeLayout.LayoutParams thisLayoutParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        // These centring rules take effect only when the parent is a RelativeLayout.
        thisLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        thisLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(thisLayoutParams);

        // One LayoutParams object with 10dp side margins is shared by both children, which puts
        // 20dp between them.
        LayoutParams timerParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        timerParams.setMargins(defaultMargin, 0, defaultMargin, 0);

        // TimerView
        timerView = new TimerView(context);
        timerView.setLayoutParams(timerParams);

        // ScoreView
        scoreView = new ScoreView(context);
        scoreView.setLayoutParams(timerParams);

        // add children
        addView(timerView);
        addView(scoreView);
    }

    public ScoreView getScoreView()
    {
        return scoreView;
    }

    public TimerView getTimerView()
    {
        return timerView;
    }

}
