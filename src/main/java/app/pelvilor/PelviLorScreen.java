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
import com.bratenix.dictionarylibrary.test.TestResultsView;
import com.bratenix.dictionarylibrary.training.TrainingRecordDatabase;
import com.bratenix.dictionarylibrary.training.WordListManager;

import java.util.ArrayList;

import app.base.BaseScreen;
import app.dialog.MessageDialog;
import app.game.AchievementChecker;
import app.setup.ScoreView;
import app.setup.ScoreHeaderView;
import app.icon.IconView;
import app.icon.Symbol;
import app.listener.FeedbackPlayer;
import app.listener.ResultListener;
import app.listener.ScoreHelper;
import app.listener.TtsHelper;
import timing.TimeUtils;
import app.timer.TimerView;
import app.util.Device;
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
    private final FeedbackPlayer answerFeedback = new FeedbackPlayer(appContext);
    /**
     * Items answered in this game, in order, handed to the review view and cleared on restart.
     */
    private final ArrayList<TestItem> answeredItems = new ArrayList<>();
    private final TimerView timerView;
    private final ScoreView scoreView;
    private final GameBoard gameBoard;

    public PelviLorScreen(Activity activity) {
        super(activity, true, false, false);
        ScoreHeaderView header = new ScoreHeaderView(appContext);
        timerView = header.getTimerView();
        scoreView = header.getScoreView();
        getContentArea().addView(header);

        gameBoard = new GameBoard(appContext, BaseScreen.getAdProvider().getSource().getCode());
        gameBoard.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Spoken questions follow the saved pronunciation setting.
        gameBoard.setAutoAdvance(canListen());
        gameBoard.setListener(new ResultListener() {
            @Override
            public void onCompleted() {
                PelviLorScreen.this.finishGame();
            }

            @Override
            public void onAnswered(boolean isCorrect, TestItem item) {
                // GameBoard has already counted this answer, so the correct count passed here
                // includes it.
                scoreView.addScore(ScoreHelper.computeStreakBonus(gameBoard.getCorrectCount(), isCorrect));
                TrainingRecordDatabase.getInstance(appContext).applyAnswer(appContext, item, isCorrect, getContentLayout());
                answeredItems.add(item);
                answerFeedback.playResult(isCorrect);
            }
        });
        getContentLayout().addView(gameBoard);

        if (TtsHelper.isSupported(BaseScreen.getAdProvider().getSource().getCode())) {
            IconView listenButton = createIconButton(canListen() ? Symbol.VolumeUp : Symbol.VolumeOff);
            listenButton.setOnClickListener(view -> onListenClick(listenButton, view));
        }

        // Every attach of the content view starts a fresh game, the first one included.
        getContentLayout().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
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
            TestResultsView reviewView = new TestResultsView(activity);
            reviewView.setStepListener(reviewCode -> onReviewClosed(reviewCode));
            reviewView.setWords(getContentLayout(), answeredItems);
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
                gameBoard.getWrongCount(), scoreView.getScore(), timerView.getElapsedTime().getSeconds(), TimeUtils.getInstance().getNow());
        // The high score is read before this result is stored, so the game is compared only with
        // earlier ones.
        String highScoreText = scoreView.getScore() > TestResultsDatabase.getInstance(appContext).getBestPoint(7)
                ? "\n\n\t\t" + Strings.get(appContext, "congratu") + "\n\t\t" + Strings.get(appContext, "highScore") : "";
        TestResultsDatabase.getInstance(appContext).saveResult(result);
        // Memorized-list games are still stored in the results but add no total score, points or
        // achievements.
        if (!WordListManager.getInstance().isMemorizedTest()) {
            ScoreHelper.addLifeTimeScore(scoreView.getScore());
            // Integer division: a score of 257 adds 25 points.
            Device.addCoins(scoreView.getScore() / 10);
            AchievementChecker.check(activity);
        }
        TestResult.show(activity, result.buildSummary(appContext) + highScoreText, getContentLayout(), code -> onResultDialogClosed(code));
    }

    @Override
    public boolean tryCloseBottomPanel() {
        // While the stack is not full, a confirmation dialog is shown and false is returned
        // instead of leaving.
        if (!gameBoard.isFull()) {
            MessageDialog dialog = new MessageDialog(appContext);
            dialog.setTitle(Strings.get(appContext, "testNotOverYet"));
            dialog.setMessage(Strings.get(appContext, "wantToLeave"));
            dialog.setOkText(Strings.get(appContext, "leave"));
            dialog.setOkIcon(Symbol.LogOut);
            dialog.setCancelText(Strings.get(appContext, "stay"));
            dialog.setResultListener((source, result) -> onLeaveDialogResult(source, result));
            dialog.show2(getContentLayout());
            return false;
        }
        return super.tryCloseBottomPanel();
    }

    @Override
    public void onClose() {
        // Releases the answer feedback before the base close runs.
        answerFeedback.release();
        super.onClose();
    }
}
