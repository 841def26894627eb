/*
 * Runs one timed matching round. It loads 16 training words into a card grid and, as the grid
 * reports each answer, counts wrong pairings and adds score. When the grid reports completion, it
 * stops the timer, scores and saves the round, and shows a summary that lets the player restart or
 * view results. The answerable flag is false while a round runs and true once it ends, and leaving
 * mid-round asks for confirmation first. startTest runs from the constructor and again on each
 * restart, resetting timer, score and wrong count.
 */
package app.quiz.ui2;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.test.TestItem;
import com.bratenix.dictionarylibrary.test.TestResult;
import com.bratenix.dictionarylibrary.test.TestResultsDatabase;
import com.bratenix.dictionarylibrary.test.TestResultsView;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingRecordDatabase;
import com.bratenix.dictionarylibrary.training.WordListManager;

import java.util.ArrayList;

import app.base.BaseScreen;
import app.dialog.MessageDialog;
import app.icon.Symbol;
import app.listener.ResultListener;
import app.listener.FeedbackPlayer;
import app.listener.ScoreHelper;
import app.setup.KeyboardHelper;
import app.setup.ScoreHeaderView;
import app.setup.ScoreView;
import app.timer.TimerView;
import app.util.Device;
import app.util.Prefs;
import app.util.Strings;

public class TrainingTestScreen extends BaseScreen {

    private final TrainingDbHelper trainingDb;
    private final TimerView timer;
    private final CardGridLayout cardGrid;
    private final FeedbackPlayer scoreCounter;
    private final ScoreView scoreView;

    /**
     * Counts mismatched pairs in the current round; the count feeds the end-of-round delta and the
     * saved result.
     */
    private int wrongCount = 0;
    /**
     * False while a round is in progress; tryCloseBottomPanel reads it to decide whether to ask
     * before leaving.
     */
    private boolean answerable = true;

    public TrainingTestScreen(Activity activity) {
        super(activity, true, false, false);
        trainingDb = TrainingDbHelper.getInstance(appContext);
        ScoreHeaderView scoreHeader = new ScoreHeaderView(appContext);
        timer = scoreHeader.getTimerView();
        scoreView = scoreHeader.getScoreView();
        getContentArea().addView(scoreHeader);
        scoreCounter = new FeedbackPlayer(appContext);

        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        cardGrid = new CardGridLayout(appContext);
        cardGrid.setLayoutParams(cardParams);
        // The grid calls onAnswered once per pair attempt and onCompleted after the last pair is
        // matched.
        cardGrid.setListener(new ResultListener() {
            @Override
            public void onCompleted() {
                timer.stop();
                finishTest();
            }

            @Override
            public void onAnswered(boolean isCorrect, TestItem item) {
                // The streak bonus always gets 0 as its first argument, so only isCorrect changes
                // the amount added.
                scoreView.addScore(ScoreHelper.computeStreakBonus(0, isCorrect));
                TrainingRecordDatabase.getInstance(appContext).applyAnswer(appContext, item, isCorrect, getContentLayout());
                // Only a correct answer marks the item selected; a wrong one just increments
                // wrongCount before the counter hears the answer.
                if (!isCorrect) {
                    wrongCount++;
                } else {
                    item.setSelected(3);
                }
                scoreCounter.playResult(isCorrect);
            }
        });
        getContentLayout().addView(cardGrid.getView());
        startTest();
    }

    private void onLeaveConfirmed(MessageDialog dialog, MessageDialog.Result result) {
        if (result == MessageDialog.Result.OK) {
            activity.finish();
        }
    }

    private void onRetryChoice(int choice) {
        // Choice 1 replays with fresh words; any other choice closes the activity.
        if (choice == 1) {
            startTest();
        } else {
            activity.finish();
        }
    }

    private void onFinishChoice(int choice) {
        if (choice == 1) {
            startTest();
        } else {
            // Any choice other than 1 opens the results list over this round's items, and that
            // list's own choice goes to onRetryChoice.
            TestResultsView resultsView = new TestResultsView(activity);
            resultsView.setStepListener(c -> onRetryChoice(c));
            resultsView.setWords(getContentLayout(), cardGrid.getItems());
        }
    }

    private void startTest() {
        // Requesting 16 items gives 32 cards, one per cell of the grid's 4 by 8 or 8 by 4 layout.
        cardGrid.setItems(trainingDb.getRandomItemsByCorrect(16,
                WordListManager.getInstance().getSelectedList().getListId(),
                WordListManager.getInstance().isMemorizedTest(),
                Prefs.getUserLevel()));
        timer.start();
        scoreView.setScore(0);
        wrongCount = 0;
        answerable = false;
    }

    private void finishTest() {
        answerable = true;
        if (cardGrid.getItems() == null) {
            return;
        }
        // Sums the time spent on each item; this total becomes the coins granted, not part of the
        // score.
        int totalTime = 0;
        for (TestItem item : (ArrayList<TestItem>) cardGrid.getItems()) {
            totalTime += item.getTimeSpent();
        }
        int totalQuestions = cardGrid.getItems().size();
        // The end-of-round delta takes the question count as both of its first two arguments, then
        // the wrong count and the elapsed total truncated to int.
        scoreView.addScore(ScoreHelper.computeClampedDelta(totalQuestions, totalQuestions, wrongCount, (int) timer.getElapsedTime().getSeconds()));
        TestResult result = new TestResult(1, totalQuestions, totalQuestions, wrongCount, scoreView.getScore(),
                timer.getElapsedTime().getSeconds(), System.currentTimeMillis());
        StringBuilder highScoreMsg = new StringBuilder();
        // The comparison must come before saveResult, so the new score is measured against earlier
        // rounds and not against itself.
        if (scoreView.getScore() > TestResultsDatabase.getInstance(appContext).getBestPoint(1)) {
            highScoreMsg.append("\n\n\t\t").append(Strings.get(appContext, "congratu"))
                    .append("\n\t\t").append(Strings.get(appContext, "highScore"));
        }
        TestResultsDatabase.getInstance(appContext).saveResult(result);
        // Memorized-word rounds are still saved, but they add no lifetime score or coins and show
        // no badge.
        if (!WordListManager.getInstance().isMemorizedTest()) {
            ScoreHelper.addLifeTimeScore(scoreView.getScore());
            Device.addCoins(totalTime);
            KeyboardHelper.showBadge(getRootLayout());
        }
        TestResult.show(activity, result.buildSummary(appContext) + highScoreMsg,
                getContentLayout(), c -> onFinishChoice(c));
    }

    @Override
    public boolean tryCloseBottomPanel() {
        // While a round runs, a leave/stay dialog is shown and false is returned so the panel
        // stays open; choosing OK then finishes the activity.
        if (!answerable) {
            MessageDialog dialog = new MessageDialog(appContext);
            dialog.setTitle(Strings.get(appContext, "testNotOverYet"));
            dialog.setMessage(Strings.get(appContext, "wantToLeave"));
            dialog.setOkText(Strings.get(appContext, "leave"));
            dialog.setOkIcon(Symbol.LogOut);
            dialog.setCancelText(Strings.get(appContext, "stay"));
            dialog.setResultListener((d, r) -> onLeaveConfirmed(d, r));
            dialog.show2(getContentLayout());
            return false;
        }
        return super.tryCloseBottomPanel();
    }

    @Override
    public void onClose() {
        scoreCounter.release();
        super.onClose();
    }
}
