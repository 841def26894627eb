/*
 * Runs a timed ten-question test that subclasses fill with questions. The constructor builds a
 * header holding a timer and a question counter, and a bottom column holding the answer bar and a
 * spacer. startTest resets the item list, starts the timer and asks the subclass for the first
 * question through loadNextQuestion. Subclasses report progress back through onQuestionAnswered,
 * showAnswerBar and onAnswerFeedback. The Next button either loads another question or calls
 * endTest once the counter reaches the limit, and endTest stops the timer and hands off to
 * showResult, which scores, stores and displays the run. The testFinished flag guards startTest,
 * endTest and leaving the screen.
 */
package com.bratenix.dictionarylibrary.test;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.WordListManager;

import app.base.BaseScreen;
import app.dialog.MessageDialog;
import app.listener.FeedbackPlayer;
import app.listener.ScoreHelper;
import app.setup.QuestionCountView;
import app.setup.KeyboardHelper;
import app.setup.TimerCountLayout;
import app.util.Device;
import app.util.Dimens;
import app.util.Strings;
import timing.TimeUtils;
import app.icon.Symbol;
import app.timer.TimerView;

import java.util.ArrayList;

public abstract class AbstractTestScreen extends BaseScreen {

    // Constants
    private final int questionLimit = 10;

    // Layouts
    protected final LinearLayout contentLayout2;
    /**
     * Holds the Verify and Next buttons; its listener submits answers and moves either to the next
     * question or to the end of the test.
     */
    private final ButtonBar answerBar;

    // Question views
    protected QuestionView questionView;

    // Common views
    private final QuestionCountView countView;
    private final TimerView timerView;

    // Test total
    protected boolean testFinished = true;
    /**
     * Every question served in the current run, in order, including the one on screen. startTest
     * creates it fresh, and showResult and the detailed results view read it. An item's position
     * in this list plus one is what the counter shows.
     */
    protected ArrayList questionItems;
    /**
     * Selects which stored history and best score the run belongs to, and which layout mode
     * onOrientationChanged uses.
     */
    private final int testType;

    // Feedback player
    private final FeedbackPlayer feedbackPlayer;

    // Trainer
    protected final TrainingDbHelper trainer;

    /**
     * questionView is still null when this returns, so the subclass constructor must assign it;
     * the Verify callback uses it without a null check.
     */
    public AbstractTestScreen(Activity activity, int _testType) {

        super(activity, true, false, false);

        testType = _testType;

        trainer = TrainingDbHelper.getInstance(appContext);

        // Header section
        // --------------------------------------------------------------------------------
        TimerCountLayout testHeader = new TimerCountLayout(appContext);

        // Add test header
        timerView = testHeader.getTimerView();
        countView = testHeader.getCountView();
        getContentArea().addView(testHeader);

        // Content layout
        // --------------------------------------------------------------------------------
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the answer column to the bottom of the content layout.
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        onLayoutParamsChanged(layoutParams2);

        contentLayout2 = new LinearLayout(appContext);
        contentLayout2.setOrientation(LinearLayout.VERTICAL);
        contentLayout2.setLayoutParams(layoutParams2);

        getContentLayout().addView(contentLayout2);

        // Layout params
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams3.gravity = Gravity.CENTER_HORIZONTAL;

        answerBar = new ButtonBar(appContext, new ButtonBar.ButtonBarListener() {
            @Override
            public void onVerify() {
                questionView.submitAnswer();
            }

            @Override
            public void onNext() {
                // Next stays disabled from here until onAnswerFeedback re-enables it after the
                // next answer.
                answerBar.setNextEnabled(false);
                // The counter holds the last value set by onQuestionAnswered, so with a limit of
                // 10 a count of 9 loads question ten and a count of 10 calls endTest.
                if (countView.getCount() >= questionLimit)
                    endTest();
                else
                    loadNextQuestion();
            }
        });

        answerBar.setLayoutParams(layoutParams3);
        contentLayout2.addView(answerBar);

        // Spacer
        layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams3.width = Dimens.dpToPx(appContext, 20);
        layoutParams3.height = Dimens.dpToPx(appContext, 40);

        // An invisible 20 by 40 dp view keeps a gap after the answer bar.
        View spacerLayout = new View(appContext);
        spacerLayout.setVisibility(View.INVISIBLE);
        spacerLayout.setLayoutParams(layoutParams3);
        contentLayout2.addView(spacerLayout);

        // Released in onClose so that no sound outlives the screen.
        feedbackPlayer = new FeedbackPlayer(appContext);
    }

    /**
     * Subclass hook that fetches one question, appends it to questionItems and shows it in
     * questionView; startTest and the Next button both call it.
     */
    protected abstract void loadNextQuestion();

    /**
     * Result of the leave dialog shown by tryCloseBottomPanel; only OK finishes the activity, and
     * any other result keeps the test running.
     */
    private void onLeaveConfirmed(MessageDialog dialog, MessageDialog.Result result) {
        if (result == MessageDialog.Result.OK) {
            activity.finish();
        }
    }

    /**
     * Step reported by the detailed results view: 1 starts a new run, and any other value finishes
     * the activity.
     */
    private void onRestartChoice(int step) {
        if (step == 1) {
            startTest();
        } else {
            activity.finish();
        }
    }

    /**
     * Step reported by the dialog from TestResult.show: 1, its Refresh button, restarts the test.
     * Any other value opens the per-question results view over the content layout, which offers
     * its own restart-or-leave choice.
     */
    private void onResultChoice(int step) {
        if (step == 1) {
            startTest();
        } else {
            TestResultsView resultsView = new TestResultsView(activity);
            resultsView.setStepListener(this::onRestartChoice);
            resultsView.setWords(getContentLayout(), questionItems);
        }
    }

    @Override
    public boolean tryCloseBottomPanel() {

        // While a run is active the panel stays open (false is returned) and a confirmation dialog
        // decides whether to leave; once the run is finished, the base behaviour applies.
        if (!testFinished) {

            MessageDialog dialog = new MessageDialog(appContext);
            dialog.setTitle(Strings.get(appContext, "testNotOverYet"));
            dialog.setMessage(Strings.get(appContext, "wantToLeave"));
            dialog.setOkText(Strings.get(appContext, "leave"));
            dialog.setOkIcon(Symbol.LogOut);
            dialog.setCancelText(Strings.get(appContext, "stay"));
            dialog.setResultListener(this::onLeaveConfirmed);
            dialog.show2(getContentLayout());

            return false;
        }

        return super.tryCloseBottomPanel();
    }

    @Override
    public void onClose() {
        // stop sound
        feedbackPlayer.release();
        super.onClose();
    }

    @Override
    protected void onOrientationChanged(int _orientation, int _width) {

        // These test types place the question beside the answer bar
        boolean leftRightMode = testType == 2 ||
                testType == 8 ||
                testType == 5;

        // New params are built on each call, so a bottom rule added in one orientation is not
        // carried into the other.
        RelativeLayout.LayoutParams parentLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams questionLayoutParams = null;
        LinearLayout.LayoutParams answerBarLayoutParams = null;

        // Orientation 0 places the question and the answer bar side by side; any other value
        // stacks them vertically against the bottom edge.
        if (_orientation == 0) {

            contentLayout2.setOrientation(LinearLayout.HORIZONTAL);
            contentLayout2.setLayoutParams(parentLayoutParams);

            if (questionView != null) {

                questionLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                if (leftRightMode) {
                    // The question takes the full width minus 240 dp left for the answer bar; for
                    // example, 1920 px at 3x density leaves 1920 - 720 = 1200 px.
                    questionLayoutParams.width = _width - Dimens.dpToPx(appContext, 240);
                } else {
                    questionLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                    questionLayoutParams.setMargins(Dimens.dpToPx(appContext, 30), 0, 0, 0);
                }

                questionView.setLayoutParams(questionLayoutParams);
            }

            answerBarLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // In side-by-side modes the bar sits flush against the question; otherwise a 60 dp gap
            // separates them.
            answerBarLayoutParams.setMargins(leftRightMode ? 0 : Dimens.dpToPx(appContext, 60), 0, 0, 0);
            answerBarLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        } else {

            parentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            contentLayout2.setOrientation(LinearLayout.VERTICAL);
            contentLayout2.setLayoutParams(parentLayoutParams);

            if (questionView != null) {

                // When stacked, side-by-side modes let the question use the full width, while the
                // other types wrap it and centre it.
                questionLayoutParams = new LinearLayout.LayoutParams(
                        leftRightMode ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                if (!leftRightMode) questionLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

                questionView.setLayoutParams(questionLayoutParams);
            }

            answerBarLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            answerBarLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        }

        answerBar.setLayoutParams(answerBarLayoutParams);
    }

    protected void endTest() {

        // Only the first call in a run proceeds. The flag is set before any other work, so
        // repeated calls from Next or from a subclass do nothing.
        if (testFinished) {
            return;
        } else {
            testFinished = true;
        }

        // With no items there is nothing to submit or score, so the run is only marked finished.
        if (questionItems == null || questionItems.size() == 0)
            return;

        // Give the last chance
        questionView.submitAnswer();

        // Stop timer
        timerView.stop();

        // Show result
        showResult();
    }

    /**
     * Shows Verify; subclasses call this once a question is ready to be answered.
     */
    protected final void showAnswerBar() {
        answerBar.setVerifyVisibility(View.VISIBLE);
    }

    /**
     * Sets the counter to the item's 1-based position in questionItems and hides both buttons
     * until feedback arrives; for example, the third item shows 3 of 10. Nothing happens for a
     * null item or before a list exists, and an item missing from the list gives indexOf -1 + 1 =
     * 0.
     */
    protected final void onQuestionAnswered(TestItem item) {

        if (item == null || questionItems == null)
            return;

        countView.updateCount(questionItems.indexOf(item) + 1, 10);

        answerBar.setNextVisibility(View.INVISIBLE);
        answerBar.setVerifyVisibility(View.INVISIBLE);
    }

    /**
     * Swaps Verify for an enabled Next and plays the right or wrong sound. item must not be null,
     * since its status is read directly.
     */
    protected final void onAnswerFeedback(TestItem item) {

        answerBar.setVerifyVisibility(View.INVISIBLE);
        answerBar.setNextEnabled(true);
        answerBar.setNextVisibility(View.VISIBLE);
        feedbackPlayer.playResult(item.getStatus() == AnswerState.Correct);
    }

    /**
     * Tallies the run, scores it, saves it and shows the summary dialog. Items whose status is
     * neither Correct nor Wrong count toward neither total.
     */
    protected final void showResult() {

        if (questionItems == null)
            return;

        int scoreAmount = 0;
        int correctAnswers = 0, wrongAnswers = 0;
        int timeSpent = 0;

        for (Object questionObj : questionItems) {

            TestItem testItem = (TestItem) questionObj;
            // Summed item times feed only the coin reward; the score and the stored time use the
            // timer's elapsed seconds instead.
            timeSpent += testItem.getTimeSpent();

            if (testItem.getStatus() == AnswerState.Correct) {
                correctAnswers++;
            } else if (testItem.getStatus() == AnswerState.Wrong) {
                wrongAnswers++;
            }
        }

        // Calculate score
        scoreAmount = ScoreHelper.computeRatingDelta(questionItems.size(),
                correctAnswers, wrongAnswers, (int)timerView.getElapsedTime().getSeconds());

        // Build test result
        TestResult testResult = new TestResult(testType,
                questionItems.size(),
                correctAnswers,
                wrongAnswers,
                scoreAmount,
                timerView.getElapsedTime().getSeconds(),
                TimeUtils.getInstance().getNow());

        // Check is new best score
        String newHighScore = "";
        // The comparison happens before saving so that this run's score is not yet among the
        // stored points; for example, a best of 40 and a score of 45 adds the congratulation
        // lines.
        if (scoreAmount > TestResultsDatabase
                .getInstance(appContext).getBestPoint(testType)) {
            newHighScore = "\n\n\t\t"
                    + Strings.get(appContext, "congratu")
                    + "\n\t\t"
                    + Strings.get(appContext, "highScore");
        }

        // Save test result
        TestResultsDatabase.getInstance(appContext).saveResult(testResult);

        // Runs on memorized words add no lifetime score or coins and leave the keyboard as it is.
        if (!WordListManager.getInstance().isMemorizedTest()) {
            // Update score
            ScoreHelper.addLifeTimeScore(scoreAmount);

            // Add time spent
            Device.addCoins(timeSpent);
            // lets hide the keyboard..
            hideKeyboard();
        }

        // Show result
        TestResult.show(activity, testResult.buildSummary(appContext) + newHighScore, getContentLayout(), this::onResultChoice);
    }

    /**
     * Ignored while a run is active; otherwise it clears the items, starts the timer and serves
     * the first question. Both result dialogs call it to restart.
     */
    protected void startTest() {

        if (!testFinished) return;

        testFinished = false;
        questionItems = new ArrayList<>();

        timerView.start();
        loadNextQuestion();
    }
}
