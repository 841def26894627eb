/*
 * Runs a timed round in which the user matches word pairs, then scores and saves the result and
 * offers another round. The constructor builds the score header and the pair view and starts the
 * first round. Each answer updates the score, the stored training record and the wrong count, and
 * plays feedback. Completion stops the timer and calls finishTest. The finished flag decides
 * whether closing the panel first asks for confirmation.
 */
package quiz;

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

import app.icon.Symbol;


import app.base.BaseScreen;
import app.dialog.MessageDialog;

import app.util.Device;
import app.util.Prefs;
import app.util.Strings;

import app.listener.FeedbackPlayer;
import app.listener.ResultListener;
import app.listener.ScoreHelper;

import app.setup.KeyboardHelper;
import app.setup.ScoreHeaderView;
import app.setup.ScoreView;

import app.timer.TimerView;

public class TestActivity extends BaseScreen {

    private final TimerView timer;
    private final ScoreView scoreView;
    private final FeedbackPlayer tracker;
    private final QuestionPairView pairView;
    private final TrainingDbHelper generator;

    private boolean finished;
    private int wrongCount;

    public TestActivity(Activity act_) {
        super(act_, true, false, false);

        wrongCount = 0;
        // startTest at the end of the constructor sets this back to false.
        finished = true;
        generator = TrainingDbHelper.getInstance(appContext);

        ScoreHeaderView scoreHeaderView = new ScoreHeaderView(appContext);
        getContentArea().addView(scoreHeaderView);
        timer = scoreHeaderView.getTimerView();
        scoreView = scoreHeaderView.getScoreView();

        tracker = new FeedbackPlayer(appContext);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        pairView = new QuestionPairView(appContext);
        pairView.setLayoutParams(params);
        pairView.setListener(new ResultListener() {
            @Override
            public void onCompleted() {
                timer.stop();
                finishTest();
            }

            @Override
            public void onAnswered(boolean correct, TestItem question) {
                // Each answer adds a bonus computed from a zero streak and its correctness, and
                // the training record is updated before the wrong count changes.
                scoreView.addScore(ScoreHelper.computeStreakBonus(0, correct));
                TrainingRecordDatabase.getInstance(appContext).applyAnswer(appContext, question, correct, getContentLayout());
                if (!correct) {
                    wrongCount++;
                } else {
                    question.setSelected(2);
                }
                tracker.playResult(correct);
            }
        });
        getContentLayout().addView(pairView);

        startTest();
    }

    /**
     * Only an OK result closes the activity, so cancelling keeps the round running.
     */
    private void onLeaveConfirmed(MessageDialog messageDialog, MessageDialog.Result result) {
        if (result == MessageDialog.Result.OK) {
            activity.finish();
        }
    }

    private void onRestartChoice(int value) {
        if (value == 1) {
            startTest();
        } else {
            activity.finish();
        }
    }

    /**
     * Choice 1 restarts at once. Any other value opens the per-word results view, whose own choice
     * then restarts the round or closes the activity.
     */
    private void onResultChoice(int value) {
        if (value == 1) {
            startTest();
        } else {
            TestResultsView testResultsView = new TestResultsView(activity);
            testResultsView.setStepListener((v) -> {
                onRestartChoice(v);
            });
            testResultsView.setWords(getContentLayout(), pairView.getItems());
        }
    }

    // ------------------------------------------------------

    private void startTest() {
        // Requests 12 random items, passing the selected list id, the memorized-test flag and the
        // user level. setItems rebuilds and reshuffles both columns.
        pairView.setItems(generator.getRandomItemsByCorrect(12, WordListManager.getInstance().getSelectedList().getListId(), WordListManager.getInstance().isMemorizedTest(), Prefs.getUserLevel()));
        timer.start();
        scoreView.setScore(0);
        // The counters are reset so that answers from the previous round do not carry over.
        wrongCount = 0;
        finished = false;
    }

    private void finishTest() {
        finished = true;

        // There is nothing to score if items were never set.
        if (pairView.getItems() == null) return;

        int correctChoiceCount = 0;
        for (TestItem item : ((ArrayList<TestItem>) pairView.getItems())) {
            // Each item's time-spent value is summed, and the total is added as coins later when
            // the round is not a memorized test.
            correctChoiceCount += item.getTimeSpent();
        }

        int totalItemCount = pairView.getItems().size();
        int questionCount = totalItemCount;

        // The end bonus uses the item count as both the total and the answered count, plus the
        // wrong count and the elapsed whole seconds.
        int scoreBonus = ScoreHelper.computeClampedDelta(questionCount, questionCount, wrongCount, (int) timer.getElapsedTime().getSeconds());
        scoreView.addScore(scoreBonus);

        // The result is stored under key 6, the same key used below to look up the best score.
        TestResult testResult = new TestResult(6,
                totalItemCount, questionCount,
                wrongCount, scoreView.getScore(),
                timer.getElapsedTime().getSeconds(), System.currentTimeMillis());


        String message = "";
        // The best score is read before saveResult, so the comparison is only against earlier
        // rounds. A tie shows no high-score text.
        if (scoreView.getScore() > TestResultsDatabase.getInstance(appContext).getBestPoint(6)) {
            message = "\n\n\t\t" + Strings.getString(appContext, "congratu") + "\n\t\t" + Strings.getString(appContext, "highScore");

        }
        TestResultsDatabase.getInstance(appContext).saveResult(testResult);

        // Memorized-test rounds leave the lifetime score, the coins and the badge untouched.
        if (!WordListManager.getInstance().isMemorizedTest()) {
            ScoreHelper.addLifeTimeScore(scoreView.getScore());
            Device.addCoins(correctChoiceCount);
            KeyboardHelper.showBadge(getRootLayout());
        }

        // The summary comes first and any high-score text follows it.
        message = testResult.buildSummary(appContext) + message;

        TestResult.show(activity, message, getContentLayout(), (v) -> {
            onResultChoice(v);
        });
    }

    // ------------------------------------------------------

    @Override
    public boolean tryCloseBottomPanel() {
        // While a round runs, closing is refused and a leave-or-stay dialog is shown. Returning
        // false keeps the panel open until the user confirms.
        if (!finished) {
            MessageDialog messageDialog = new MessageDialog(appContext);
            messageDialog.setTitle(Strings.getString(appContext, "testNotOverYet"));
            messageDialog.setMessage(Strings.getString(appContext, "wantToLeave"));
            messageDialog.setOkText(Strings.getString(appContext, "leave"));
            messageDialog.setOkIcon(Symbol.LogOut);
            messageDialog.setCancelText(Strings.getString(appContext, "stay"));
            messageDialog.setResultListener((messageDialog1, result) -> {
                onLeaveConfirmed(messageDialog1, result);
            });
            messageDialog.show2(getContentLayout());
            return false;
        } else {
            return super.tryCloseBottomPanel();
        }
    }

    // ------------------------------------------------------
    //region Overrides

    @Override
    public void onClose() {
        // The feedback player is released before the base class closes the screen.
        tracker.release();
        super.onClose();
    }

    //endregion
}
