/*
 * Holds the totals of one finished test run and presents them. The test screen builds one through
 * the full constructor, while the no-argument constructor and setters allow filling one field by
 * field. buildSummary formats the totals as localized lines for the result dialog. show displays
 * that dialog, preceded for non-premium users by a loading popup and an interstitial step.
 * getTitles supplies the localized name of each test type for the history spinner.
 */
package com.bratenix.dictionarylibrary.test;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.base.BaseScreen;
import app.dialog.LoadingPopup;
import app.dialog.MessageDialog;
import app.util.Prefs;
import app.util.Strings;
import timing.TimeUtils;
import app.icon.Symbol;

public class TestResult {

    private int rightCount;
    /**
     * Time of the run, taken from TimeUtils when the result is built.
     */
    private long timestamp;
    /**
     * Rating delta computed by ScoreHelper; the test screen passes it as an int.
     */
    private float points;
    private int questionCount;
    private int testType;
    /**
     * Seconds elapsed on the test timer.
     */
    private long timeTaken;
    private int wrongCount;

    public TestResult(int _testType, int _questionCount, int _rightCount, int _wrongCount, float _points, long _timeTaken, long _timestamp) {
        testType = _testType;
        questionCount = _questionCount;
        rightCount = _rightCount;
        wrongCount = _wrongCount;
        points = _points;
        timeTaken = _timeTaken;
        timestamp = _timestamp;
    }

    public TestResult() {
    }

    public int getRightCount() {
        return rightCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getPoints() {
        return points;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public int getTestType() {
        return testType;
    }

    public long getTimeTaken() {
        return timeTaken;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPoints(float points) {
        this.points = points;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public void setTimeTaken(long timeTaken) {
        this.timeTaken = timeTaken;
    }

    public void setWrongCount(int wrongCount) {
        this.wrongCount = wrongCount;
    }

    public String buildSummary(Context context) {
        // result summary
        String summary;
        // Writes one label-and-value line per total. The time goes through TimeUtils.fromSeconds,
        // and points print as a float, so 45 shows as 45.0.
        summary = Strings.get(context, "quesCount") + " : \t" + questionCount + "\n";
        summary += Strings.get(context, "rightAns") + " : \t" + rightCount + "\n";
        summary += Strings.get(context, "wronAns") + " : \t" + wrongCount + "\n";
        summary += Strings.get(context, "time") + " : \t\t" + TimeUtils.fromSeconds(timeTaken) + "\n";
        summary += Strings.get(context, "point") + " : \t\t" + points;
        return summary;
    }

    public static interface ResultCallback {
        void onResult(int step);
    }

    private static void notifyChoice(ResultCallback resultCallback, MessageDialog dialog, MessageDialog.Result result) {
        // Maps the Cancel button, labelled Refresh, to step 1 (restart) and every other result to
        // step 0 (open the detailed results).
        resultCallback.onResult(result == MessageDialog.Result.CANCEL ? 1 : 0);
    }

    /**
     * Runs once the interstitial step reports back; it always dismisses the loading popup and
     * shows the result dialog when shownAd is true.
     */
    private static void onDialogShown(LoadingPopup loadingPopup, MessageDialog messageDialog, View rootView, boolean shownAd) {
        loadingPopup.dismiss();
        if (shownAd) {
            messageDialog.show2(rootView);
        }
    }

    private static void showDialogWhenReady(Activity activity, LoadingPopup loadingPopup, MessageDialog messageDialog, View rootView) {
        BaseScreen.showInterstitial(activity, (shownAd) -> {
            onDialogShown(loadingPopup, messageDialog, rootView, shownAd);
        });
    }

    public static void show(Activity activity, String summary, View rootView, ResultCallback resultCallback) {

        // Get App Context
        Context appContext = activity.getApplicationContext();

        final MessageDialog messageDialog = new MessageDialog(appContext);
        // Outside touches are turned off, so the dialog waits for one of its two buttons.
        messageDialog.setRetainable(false);
        messageDialog.setOutsideTouchable(false);
        messageDialog.setCancelIcon(Symbol.Refresh);
        messageDialog.setCancelText(Strings.get(appContext, "refresh"));
        messageDialog.setOkIcon(Symbol.ListBullet);
        messageDialog.setOkText(Strings.get(appContext, "testRes"));
        messageDialog.setTitle(Strings.get(appContext, "testRes"));
        messageDialog.setMessage(summary);

        messageDialog.setResultListener((sender, result) -> notifyChoice(resultCallback, sender, result));

        // Premium users see the dialog at once; others see a loading popup, then after 1000 ms the
        // interstitial step.
        if (Prefs.hasPremiumAccess()) {
            messageDialog.show2(rootView);
        } else {

            // Show loading popup, then the dialog after a short delay
            LoadingPopup loadingPopup = new LoadingPopup(appContext);
            loadingPopup.show2(rootView);

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> showDialogWhenReady(activity, loadingPopup, messageDialog, rootView), 1000);
        }
    }

    // Localized test titles, indexed by test type
    private static String[] titles;
    /**
     * The titles are built on the first call and cached in a static field, so later calls return
     * strings looked up with the first context.
     */
    public static String[] getTitles(Context context) {
        if (titles == null) {
            titles = new String[] {
                    Strings.get(context, "title_activity_test"), // 0
                    Strings.get(context, "title_activity_dual_game"), // 1
                    Strings.get(context, "title_activity_writing_test"), // 2
                    Strings.get(context, "tof"), // 3
                    Strings.get(context, "listTest"), // 4
                    Strings.get(context, "listWri"), // 5
                    Strings.get(context, "matcGame"), // 6
                    Strings.get(context, "pelviLor"), // 7
                    Strings.get(context, "wordFilling"), // 8
                    Strings.get(context, "gapFil"), // 9
                    Strings.get(context, "speTest"), // 10
                    Strings.get(context, "findWord") // 11
            };
        }
        return titles;
    }
}
