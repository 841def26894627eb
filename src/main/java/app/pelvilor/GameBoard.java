/*
 * Places the falling cards above a 55 dp answer row and keeps the game's counters. A chosen answer
 * goes straight to CardStackView.submitAnswer. The stack's callbacks update the correct, wrong and
 * streak counts and forward results to ResultListener. When the stack asks for the next word,
 * three random training items are fetched and their translations become the choices. After a
 * one-second delay, one of those items is pushed as the falling card. Each round raises the fall
 * speed slightly.
 */
package app.pelvilor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.training.WordListManager;

import java.util.ArrayList;

import app.dictionary.Dictionary;
import app.listener.ResultListener;
import app.listener.WordItem;
import app.util.Dimens;
import app.util.Prefs;

/**
 * Wires the falling {@link CardStackView} and the {@link ChoiceRow} together:
 * answers flow in from the choice row and out to the results callback; new
 * rounds are fetched from the word source whenever the card stack asks for
 * the next word.
 */
class GameBoard extends RelativeLayout {

    private final CardStackView cardStack;
    private final TrainingDbHelper wordSource;
    private final ChoiceRow choiceRow;
    private final Context context;
    private final String language;

    private ResultListener listener;
    private int wrongCount = 0;
    private int correctCount = 0;
    /**
     * Consecutive correct answers; above 5, the next card carries a bomb.
     */
    private int streak = 0;
    /**
     * Rounds since reset; each one adds 2 dp per second to the base fall speed.
     */
    private int roundCount = 0;

    public GameBoard(Context context, String language) {
        super(context);
        this.context = context;
        this.language = language;
        wordSource = TrainingDbHelper.getInstance(context);

        LayoutParams cardParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The bottom margin equals the choice row height, so cards stop above the answers.
        cardParams.setMargins(0, 0, 0, Dimens.dpToPx(context, 55));

        cardStack = new CardStackView(context, language);
        cardStack.setLayoutParams(cardParams);
        addView(cardStack);

        LayoutParams choiceParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        choiceParams.addRule(ALIGN_PARENT_BOTTOM);
        choiceParams.height = Dimens.dpToPx(context, 55);
        choiceRow = new ChoiceRow(context);
        choiceRow.setLayoutParams(choiceParams);
        addView(choiceRow);

        cardStack.setListener(new CardStackView.CardStackListener() {

            @Override
            public void onFull() {
                if(listener != null)
                    listener.onCompleted();
            }

            @Override
            public void onMissed(WordItem item) {
                // Covers both wrong answers and cards that landed unanswered.
                choiceRow.hideChoices();
                wrongCount++;
                streak = 0;
                if(listener != null)
                    listener.onAnswered(false, item);
            }

            @Override
            public void onCorrect(WordItem pair) {
                choiceRow.hideChoices();
                correctCount++;
                streak++;
                if(listener != null)
                    listener.onAnswered(true, pair);
            }

            @Override
            public void onRequestNext() {
                // Three items from the selected list, filtered by the memorized-test flag and the
                // user level.
                queueRound(wordSource.getRandomItemsByCorrect(3, WordListManager.getInstance().getSelectedList().getListId(), WordListManager.getInstance().isMemorizedTest(), Prefs.getUserLevel()));
            }
        });
        // Answers bypass the board; all counting happens in the stack callbacks above.
        choiceRow.setListener(cardStack::submitAnswer);
    }

    public int getCorrectCount() {
        return correctCount;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public boolean isFull() {
        return cardStack.isFull();
    }

    /**
     * Counters reset first, so the speed uses round 0; cardStack.reset then requests a word, and
     * queueRound moves to round 1 and resets the speed.
     */
    public void reset() {
        roundCount = 0;
        correctCount = 0;
        wrongCount = 0;
        streak = 0;
        cardStack.setSpeed(currentDelay());
        cardStack.reset();
    }

    public void setAutoAdvance(boolean value) {
        cardStack.setAutoAdvance(value);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    private WordItem pickPair(ArrayList<TrainingItem> trainingItems) {
        // The falling word is one of the three fetched items, so its translation is always among
        // the choices built in queueRound.
        TrainingItem item = trainingItems.get(Dictionary.RANDOM.nextInt(3));
        // Orients the pair so the question is in this board's language and the answer in the
        // other.
        return language.equals(item.getLangCode1()) ?
                // language is word's first language
                new WordItem(item.getWord1(), item.getWord2(), item.getId(), 0) :
                // language is word's second language
                new WordItem(item.getWord2(), item.getWord1(), item.getId(), 0);
    }

    private float currentDelay() {
        // Fall speed in pixels per second: 1.1 to the power of the level, times (60 + 2 × round)
        // dp; level 2 at round 5 gives 1.21 × 70 dp, about 169 px/s at 2x density.
        return (float) Math.pow(1.1, Prefs.getUserLevel()) * Dimens.dpToPx(context, 60 + (roundCount * 2));
    }

    private void showNext(final ArrayList<TrainingItem> trainingItems, final String[] choices) {
        // The streak must exceed 5, so a bomb follows six correct answers in a row, and the streak
        // then starts over.
        boolean showBomb = streak > 5;
        if(showBomb)
            streak = 0;
        cardStack.pushCard(pickPair(trainingItems), showBomb);
        choiceRow.setChoices(choices);
    }

    private void queueRound(final ArrayList<TrainingItem> trainingItems) {
        // No new round once the stack is full, even if a request was already posted.
        if(cardStack.isFull())
            return;
        if(trainingItems.size() < 3)
            throw new IndexOutOfBoundsException("Items count must be over three");
        // Speed is raised when the round is queued, before the card appears.
        roundCount++;
        cardStack.setSpeed(currentDelay());
        final String[] choices = new String[3];
        for(int i = 0; i<3; i++)
            // language is word's first language
            if(language.equals(trainingItems.get(i).getLangCode1()))
                choices[i] = trainingItems.get(i).getWord2();
                // language is word's second language
            else
                choices[i] = trainingItems.get(i).getWord1();
        // Small breather before the next card starts falling.
        new Handler(Looper.getMainLooper()).postDelayed(() -> showNext(trainingItems, choices), 1000);
    }
}
