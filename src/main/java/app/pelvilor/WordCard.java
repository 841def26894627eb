/*
 * Builds one word row. While falling it shows only the question, centered, with an optional bomb
 * icon. After landing or a correct answer it widens to full width and adds the answer beside the
 * question. submitAnswer records the given text in the WordItem and sets its state by exact
 * comparison with the answer. CardStackView drives all movement, decides when moveToStack runs and
 * reads cardHeight to plan each fall.
 */
package app.pelvilor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.test.AnswerState;

import app.icon.IconView;
import app.icon.Symbol;
import app.listener.WordItem;
import app.util.Dimens;
import app.util.Theme;

/**
 * A single falling word: a row showing the term and, once answered, its
 * translation. Animation and landing are handled by the hosting
 * {@link CardStackView}.
 */
class WordCard extends RelativeLayout {

    /**
     * Shared by all cards and rewritten by every constructor as 30 sp in pixels; 24 holds only
     * before the first card is built.
     */
    public static int cardHeight = 24;

    /**
     * Holds the question text and is the only text shown while the card falls.
     */
    private final TextView answerView;
    private final WordItem item;
    private final LinearLayout row;
    /**
     * Holds the answer text; only moveToStack adds it to the row.
     */
    private final TextView questionView;
    private final Context context;

    private boolean bombShown = false;
    private TextView bombView;

    public WordCard(Context context, WordItem pair) {
        super(context);
        this.context = context;
        this.item = pair;
        int margin = Dimens.dpToPx(context, 10);
        cardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, context.getResources().getDisplayMetrics());

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.height = cardHeight;
        setLayoutParams(layoutParams);

        LayoutParams rowViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rowViewParams.addRule(CENTER_HORIZONTAL);
        row = new LinearLayout(context);
        row.setLayoutParams(rowViewParams);
        row.setBackgroundColor(Theme.getCardBackground());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setWeightSum(2);
        // Half the 10 dp margin, giving an elevation of 5 dp.
        row.setElevation(margin / 2f);

        LinearLayout.LayoutParams wView1Params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        wView1Params.setMargins(margin, 0, margin, 0);
        wView1Params.weight = 1f;
        answerView = new TextView(context);
        answerView.setTextSize(20);
        answerView.setTypeface(null, Typeface.BOLD);
        answerView.setLayoutParams(wView1Params);
        answerView.setTextColor(Theme.getTextColor());
        answerView.setGravity(Gravity.RIGHT);
        answerView.setText(pair.getQuestion());

        LinearLayout.LayoutParams wView2Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        wView2Params.setMargins(margin, 0, margin, 0);
        wView2Params.weight = 1f;
        questionView = new TextView(context);
        questionView.setTextSize(20);
        questionView.setTypeface(null, Typeface.BOLD);
        questionView.setLayoutParams(wView2Params);
        questionView.setAlpha(0.9f);
        questionView.setTextColor(Theme.getTextColor());
        questionView.setGravity(Gravity.LEFT);
        questionView.setText(pair.getAnswer());

        row.addView(answerView);
        addView(row);
    }

    /**
     * Adds the icon once; repeated calls do nothing.
     */
    public void showBomb() {
        if(bombShown)
            return;
        bombShown = true;
        LinearLayout.LayoutParams bombViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bombViewParams.setMargins(0, 0, Dimens.dpToPx(context, 10), 0);
        bombViewParams.gravity = Gravity.CENTER_VERTICAL;
        bombView = new TextView(context);
        bombView.setTextSize(22);
        bombView.setTypeface(IconView.loadTypeface(context));
        bombView.setLayoutParams(bombViewParams);
        bombView.setTextColor(Theme.getTextColor());
        bombView.setText(Symbol.Bomb.text);
        row.addView(bombView);
    }

    public WordItem getItem() {
        return item;
    }

    public boolean isBombShown() {
        return bombShown;
    }

    public void submitAnswer(String answer) {
        item.setGivenAnswer(answer);
        // An exact, case-sensitive String.equals match against the stored answer.
        if(item.getAnswer().equals(answer)) {
            item.setAnswerState(AnswerState.Correct);
            // A correct card reveals its answer at once and gets a highlight background on the
            // card itself, not on the row.
            moveToStack();
            setBackgroundColor(Color.argb(150, 0, 0x9E, 0));
        } else
            item.setAnswerState(AnswerState.Wrong);
    }

    /**
     * Removes the bomb icon, gives the question the same weighted layout as the answer so the two
     * split the row, and switches to the landed color at full width.
     */
    public void moveToStack() {
        if(bombShown && bombView != null)
            row.removeView(bombView);
        answerView.setLayoutParams(questionView.getLayoutParams());
        row.addView(questionView);
        row.setBackgroundColor(Theme.stackedCardBackground);
        row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
