/*
 * Hosts a QuizPanel under a header with a timer and a score, and turns the panel's results into
 * points, saved answers and a final summary. Each answer adds half its streak bonus to the score,
 * is kept in answeredItems and is saved. When the panel reports completion, onTestComplete stops
 * the timer, saves a TestResult and shows the summary, whose choices restart, list the answered
 * words or leave. resetTest starts each round, both from the constructor and on restart, and while
 * a round runs, closing asks for confirmation.
 */
package quiz.ui;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import app.base.BaseScreen;
import app.dialog.MessageDialog;
import app.listener.FeedbackPlayer;
import app.listener.ResultListener;
import app.listener.ScoreHelper;
import app.setup.KeyboardHelper;
import app.setup.ScoreHeaderView;
import app.setup.ScoreView;

import com.bratenix.dictionarylibrary.test.TestItem;
import com.bratenix.dictionarylibrary.test.TestResult;
import com.bratenix.dictionarylibrary.test.TestResultsDatabase;
import com.bratenix.dictionarylibrary.test.TestResultsView;
import com.bratenix.dictionarylibrary.training.TrainingRecordDatabase;
import com.bratenix.dictionarylibrary.training.WordListManager;

import java.util.ArrayList;

import app.icon.Symbol;


import app.util.Device;
import app.util.Strings;

import app.timer.TimerView;

/**
 * Timed test screen.
 */
public class TestActivity extends BaseScreen {

  private final TimerView timerView;
  private final ScoreView scoreView;
  /**
   * Answers of the current round, shown in the results list and cleared by resetTest.
   */
  private final ArrayList answeredItems;
  private final FeedbackPlayer statsTracker;
  private final QuizPanel quizPanel;

  public TestActivity(Activity activity) {
    super(activity, true, false, false);

    ScoreHeaderView scoreHeader = new ScoreHeaderView(appContext);

    timerView = scoreHeader.getTimerView();
    scoreView = scoreHeader.getScoreView();

    getContentArea().addView(scoreHeader);

    answeredItems = new ArrayList();
    statsTracker = new FeedbackPlayer(appContext);

    // Quiz panel
    quizPanel = new QuizPanel(appContext);
    quizPanel.setLayoutParams(new RelativeLayout.LayoutParams(
        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
        android.view.ViewGroup.LayoutParams.MATCH_PARENT));
    quizPanel.setListener(new ResultListener() {
      // getCorrectCount is read before QuizPanel counts this answer. The bonus is halved with
      // integer division, so a bonus of 7 adds 3 points.
      @Override
      public void onAnswered(boolean answer, TestItem item) {
        // Update the score
        scoreView.addScore(
            ScoreHelper.computeStreakBonus(quizPanel.getCorrectCount(), answer)
                / 2);
        answeredItems.add(item);

        // Saves the answer to the db.
        TrainingRecordDatabase.getInstance(appContext).applyAnswer(appContext,
            item, answer, getContentLayout());

        // Show an indicator feed back
        statsTracker.playResult(answer);
      }

      @Override
      public void onCompleted() {
        // Quiz completed
        onTestComplete();
      }
    });
    getContentLayout().addView(quizPanel);

    // Starts the first round; QuizPanel.reset unpauses the panel so its timer can run once it is
    // attached.
    resetTest();
  }

  private void onLeaveDialogResult(MessageDialog dlg, MessageDialog.Result result) {
    if (result == MessageDialog.Result.OK) {
      activity.finish();
    }
  }

  private void onRetryChoice(int choice) {
    // Choice 1 restarts; any other value closes the screen.
    if (choice == 1) {
      resetTest();
    } else {
      activity.finish();
    }
  }

  private void onFinishChoice(int choice) {
    // Choice 1 restarts. Otherwise the answered words are listed, and that list's own choice then
    // restarts or leaves through onRetryChoice.
    if (choice == 1) {
      resetTest();
    } else {
      // Shows the answered words.
      TestResultsView listView = new TestResultsView(activity);
      listView.setStepListener(choiceIndex -> {
        onRetryChoice(choiceIndex);
      });
      listView.setWords(getContentLayout(), answeredItems);
    }
  }

  private void resetTest() {
    answeredItems.clear();
    quizPanel.reset();
    scoreView.setScore(0);
    timerView.start();
  }

  private void onTestComplete() {
    // The header timer stops first, so the elapsed seconds stored in the result are final.
    timerView.stop();

    // Builds the result.
    TestResult result = new TestResult(3, quizPanel.getQuestionCount(), quizPanel.getCorrectCount(),
        quizPanel.getWrongCount(), scoreView.getScore(), timerView.getElapsedTime().getSeconds(),
        System.currentTimeMillis());

    // plus adds a high-score note to the summary. The comparison runs before saveResult and uses
    // the same 3 as the TestResult above.
    String plus = "";

    if ((scoreView.getScore()) > TestResultsDatabase.getInstance(appContext)
        .getBestPoint(3)) {
      plus = "\n\n" + "\t\t" + Strings.get(appContext, "congratu") + "\n\t\t"
          + Strings.get(appContext, "highScore");
    }

    // Save result.
    TestResultsDatabase.getInstance(appContext).saveResult(result);

    // If app is in memorize mode then don't track life time scores.
    if (!WordListManager.getInstance().isMemorizedTest()) {
      ScoreHelper.addLifeTimeScore(scoreView.getScore());
      // Coins are a tenth of the score, rounded down, so 257 points give 25 coins.
      Device.addCoins(scoreView.getScore() / 10);
      KeyboardHelper.showBadge(getRootLayout());
    }

    TestResult.show(activity,
        result.buildSummary(appContext) + plus,
        getContentLayout(),
        choiceIndex -> {
          onFinishChoice(choiceIndex);
        });
  }

  @Override
  public boolean tryCloseBottomPanel() {
    // While a round runs, the dialog decides: OK finishes the activity, and any other result keeps
    // the test going. Once the panel is paused, the normal close applies.
    if (!quizPanel.isPaused()) {
      MessageDialog dlg = new MessageDialog(appContext);
      dlg.setTitle(Strings.get(appContext, "testNotOverYet"));
      dlg.setMessage(Strings.get(appContext, "wantToLeave"));
      dlg.setOkText(Strings.get(appContext, "leave"));
      dlg.setOkIcon(Symbol.LogOut);
      dlg.setCancelText(Strings.get(appContext, "stay"));
      dlg.setResultListener((s, r) -> {
        onLeaveDialogResult(s, r);
      });
      dlg.show2(getContentLayout());
    } else {
      return super.tryCloseBottomPanel();
    }

    // Keeps the screen open while the test is running.
    return false;
  }

  @Override
  public void onClose() {
    statsTracker.release();

    super.onClose();
  }

  @Override
  protected void onOrientationChanged(int current, int last) {
    // Orientation 0 hides the top bar; any other value shows it.
    if (current == 0) {
      setTopBarVisibility(View.GONE);
    } else {
      setTopBarVisibility(View.VISIBLE);
    }
  }
}
