/*
 * Hosts one falling-words game: a timer and score header on top and GameBoard as the content, with
 * a toolbar toggle for spoken questions when text-to-speech supports the source language.
 * GameBoard reports each answer, which updates the score, the training record and the list used
 * for review. It also reports when its stack is full, which stops the timer and stores and shows
 * the result. A new game starts whenever the content view is attached, and again from the result
 * or review dialogs. Pressing back during a running game asks for confirmation before leaving.
 */
package app.pelvilor;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.test.TestItem;
import com.bratenix.dictionarylibrary.test.TestResult;
import com.bratenix.dictionarylibrary.test.TestResultsDatabase;
import com.bratenix.dictionarylibrary.test.TestReviewView;
import com.bratenix.dictionarylibrary.training.TrainingRecordDatabase;
import com.bratenix.dictionarylibrary.training.WordListManager;

import java.util.ArrayList;

import app.base.BaseScreen;
import app.dialog.MessageDialog;
import app.game.AchievementChecker;
import app.setup.ScoreView;
import app.game.TimerScoreView;
import app.icon.IconView;
import app.icon.Symbol;
import app.listener.AnswerFeedback;
import app.listener.ResultListener;
import app.listener.ScoreCalculator;
import app.listener.TtsHelper;
import app.time.DateTime;
import app.timer.TimerView;
import app.util.Points;
import app.util.Prefs;
import app.util.Strings;

/**
 * "Falling Words" screen: a timer and score header above the {@link GameBoard},
 * an optional pronunciation toggle, and the result and review dialogs shown
 * once the card stack is full.
 */
public class PelviLorScreen extends BaseScreen {

    /**
     * Cached pronunciation setting: -1 until first read from preferences, then 1 for on or 0 for
     * off.
     */
    private int listenSetting = -1;
    private final AnswerFeedback answerFeedback = new AnswerFeedback(context);
    /**
     * Items answered in this game, in order, handed to the review view and cleared on restart.
     */
    private final ArrayList<TestItem> answeredItems = new ArrayList<>();
    private final TimerView timerView;
    private final ScoreView scoreView;
    private final GameBoard gameBoard;

    public PelviLorScreen(Activity activity) {
        super(activity, true, false, false);
        TimerScoreView header = new TimerScoreView(context);
        timerView = header.getTimerView();
        scoreView = header.getScoreView();
        getHeaderLayout().addView(header);

        gameBoard = new GameBoard(context, BaseScreen.getApp().getLanguages().getSource());
        gameBoard.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Spoken questions follow the saved pronunciation setting.
        gameBoard.setAutoAdvance(canListen());
        gameBoard.setListener(new ResultListener() {
            @Override
            public void onBoardFull() {
                PelviLorScreen.this.finishGame();
            }

            @Override
            public void onAnswered(boolean isCorrect, TestItem item) {
                // GameBoard has already counted this answer, so the correct count passed here
                // includes it.
                scoreView.addScore(ScoreCalculator.getPoints(gameBoard.getCorrectCount(), isCorrect));
                TrainingRecordDatabase.getInstance(context).record(context, item, isCorrect, getContentView());
                answeredItems.add(item);
                answerFeedback.onAnswer(isCorrect);
            }
        });
        getContentView().addView(gameBoard);

        if (TtsHelper.isSupported(BaseScreen.getApp().getLanguages().getSource())) {
            IconView listenButton = addToolbarButton(canListen() ? Symbol.VolumeUp : Symbol.VolumeOff);
            listenButton.setOnClickListener(view -> onListenClick(listenButton, view));
        }

        // Every attach of the content view starts a fresh game, the first one included.
        getContentView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                restart();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {

            }
        });
    }

    private boolean canListen() {
        // The preference defaults to 1, so pronunciation starts enabled.
        if (listenSetting == -1)
            listenSetting = Prefs.getIntPref("pelviLorCanListen", 1);
        return listenSetting == 1;
    }

    private void onListenClick(IconView listenButton, View view) {
        // Saves the flipped value before the icon and the board read it back.
        setCanListen(!canListen());
        listenButton.setSymbol(canListen() ? Symbol.VolumeUp : Symbol.VolumeOff);
        gameBoard.setAutoAdvance(canListen());
    }

    private void onLeaveDialogResult(MessageDialog dialog, MessageDialog.Result result) {
        // Only OK leaves; any other result keeps the game running.
        if (result == MessageDialog.Result.OK)
            activity.finish();
    }

    // 1 starts a new game, anything else leaves the screen.
    private void onReviewClosed(int code) {
        if (code == 1)
            restart();
        else
            activity.finish();
    }

    // 1 starts a new game, anything else opens the review of the answered words.
    private void onResultDialogClosed(int code) {
        if (code == 1) {
            restart();
        } else {
            TestReviewView reviewView = new TestReviewView(activity);
            reviewView.setOnCloseListener(reviewCode -> onReviewClosed(reviewCode));
            reviewView.show(getContentView(), answeredItems);
        }
    }

    private void restart() {
        // Clears the review list and the board's counters before restarting the timer at a zero
        // score.
        answeredItems.clear();
        gameBoard.reset();
        scoreView.setScore(0);
        timerView.start();
    }

    private void setCanListen(boolean value) {
        listenSetting = value ? 1 : 0;
        Prefs.putIntPref("pelviLorCanListen", value ? 1 : 0);
    }

    private void finishGame() {
        timerView.stop();
        // The total counts correct answers and misses, and cards that landed unanswered count as
        // misses.
        int total = gameBoard.getCorrectCount() + gameBoard.getWrongCount();
        // 7 is this game's mode in the test results.
        TestResult result = new TestResult(7, total, gameBoard.getCorrectCount(),
                gameBoard.getWrongCount(), scoreView.getScore(), timerView.getElapsedTime().getTotalSeconds(), DateTime.now().getValue());
        // The high score is read before this result is stored, so the game is compared only with
        // earlier ones.
        String highScoreText = scoreView.getScore() > TestResultsDatabase.getInstance(context).getHighScore(7)
                ? "\n\n\t\t" + Strings.get(context, "congratu") + "\n\t\t" + Strings.get(context, "highScore") : "";
        TestResultsDatabase.getInstance(context).add(result);
        // Memorized-list games are still stored in the results but add no total score, points or
        // achievements.
        if (!WordListManager.getInstance().isMemorizedTest()) {
            ScoreCalculator.addTotalScore(scoreView.getScore());
            // Integer division: a score of 257 adds 25 points.
            Points.add(scoreView.getScore() / 10);
            AchievementChecker.check(getHost());
        }
        TestResult.showResultDialog(activity, result.getSummary(context) + highScoreText, getContentView(), code -> onResultDialogClosed(code));
    }

    @Override
    public boolean onBackPressed() {
        // While the stack is not full, a confirmation dialog is shown and false is returned
        // instead of leaving.
        if (!gameBoard.isFull()) {
            MessageDialog dialog = new MessageDialog(context);
            dialog.setTitle(Strings.get(context, "testNotOverYet"));
            dialog.setMessage(Strings.get(context, "wantToLeave"));
            dialog.setPositiveButtonText(Strings.get(context, "leave"));
            dialog.setPositiveButtonSymbol(Symbol.LogOut);
            dialog.setNegativeButtonText(Strings.get(context, "stay"));
            dialog.setOnResultListener((source, result) -> onLeaveDialogResult(source, result));
            dialog.show(getContentView());
            return false;
        }
        return super.onBackPressed();
    }

    @Override
    public void onClose() {
        // Releases the answer feedback before the base close runs.
        answerFeedback.release();
        super.onClose();
    }
}
