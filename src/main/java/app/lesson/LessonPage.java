/*
 * Runs one lesson as a sequence of up to eleven exercise stages, plus a completion stage, inside a
 * BaseScreen. The constructor loads the Lesson row for the static lessonIndex, or creates one. On
 * first start it charges the lesson's coin price, then reads words and translations from the
 * lesson file. Finally it shows either the welcome wheel or, for a finished lesson, the completion
 * stage. From the wheel, Next calls loadStage, which maps the lesson state to a stage, skipping
 * stages the language cannot support. When a stage finishes, stageListener advances the state,
 * pays coins, saves the row and returns to the wheel. lessonIndex must be set before the page is
 * constructed.
 */
package app.lesson;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BaseScreen;
import app.dialog.MessageDialog;
import app.listener.Analytics;
import app.listener.PhraseLoader;
import app.listener.TtsHelper;
import app.icons.Icons;
import app.setup.KeyboardHelper;
import widgets.ArcProgressView;
import widgets.ScoreBar;
import app.util.Device;
import app.util.Dimens;
import app.util.Prefs;
import app.util.StringSanitizer;
import app.util.Strings;
import app.util.Theme;
import app.icon.IconButton;
import app.icon.Symbol;

/**
 * Amaç: Ders sayfasini barindirir.
 */
public class LessonPage extends BaseScreen {

    /**
     * A thin bar whose width is a fraction of its parent's width. For example, a parent 300 px
     * wide with progress 3 of 12 gives a bar 75 px wide.
     */
    private static class ProgressBar2 extends ScoreBar {
        int progress = 0;
        int max = 1;
        public ProgressBar2(Context context) {
            super(context);
            setColor(Theme.progressColor);
        }
        /**
         * Inputs are clamped first. A max below 1 becomes 1 and a negative progress becomes 0. A
         * progress above max raises max to match, so the bar is never wider than its parent.
         */
        public void setProgress(int progress, int max) {
            this.progress = progress;
            this.max = max;
            if (this.max < 1)
                this.max = 1;
            if (this.progress < 0)
                this.progress = 0;
            if (this.max < this.progress)
                this.max = this.progress;

            // Before the bar is attached or has layout params, only the numbers are stored and the
            // width is left unchanged.
            if (getParent() == null) return;
            if (getLayoutParams() == null) return;

            getLayoutParams().width =
                    (int)(((ViewGroup)getParent()).getWidth() * (this.progress * 1f / this.max));
            setLayoutParams(getLayoutParams());
        }
    }

    /**
     * A 300 dp ring showing stage progress, with eleven stage icons placed around it. Child 0 is
     * the ring and children 1–11 are the icons, in stage order.
     */
    private static class WheelView extends RelativeLayout {
        private final ArcProgressView ring;
        public WheelView(Context context) {
            super(context);

            final int margin = Dimens.dpToPx(context, 5);

            LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            p.setMargins(margin, margin, margin, margin);
            p.addRule(CENTER_IN_PARENT);

            ring = new ArcProgressView(context);
            ring.setStartAngle(270);
            ring.setFillColor(Theme.withAlpha(35, Theme.accentColor()));
            ring.setStrokeWidth(margin);
            ring.setStrokeColor(Theme.accentColor());
            ring.setShadowWidth(margin);
            ring.setShadowColor(Theme.withAlpha(35, Theme.foregroundColor()));
            ring.setLayoutParams(p);
            addView(ring);
            
            p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            p.width = p.height = Dimens.dpToPx(context, 33);
            p.addRule(CENTER_IN_PARENT);

            // There is one icon per stage index 0–10, matching the switch in loadStage. Stages 7–8
            // share the sentence icon and stages 9–10 share the speaking icon.
            int[] items = {
                Icons.flashcard,
                Icons.test,
                Icons.wordFilling,
                Icons.listeningTest,
                Icons.writingTest,
                Icons.listeningWriting,
                Icons.gapFilling,
                Icons.sentence,
                Icons.sentence,
                Icons.speakingTest,
                Icons.speakingTest
            };

            for (int i= 0; i< 11; i++) {
                ImageView icon = new ImageView(context);
                icon.setLayoutParams(p);
                icon.setImageResource(items[i]);
                // Icon i sits at 360·i/11 degrees clockwise from the top, plus half a slot (about
                // 16.4°), so each icon is centred in its slot. Y is negated because screen Y grows
                // downward. For i = 0 the icon is about 31 dp right and 106 dp up from the centre,
                // on a 110 dp radius.
                double rot = Math.toRadians(180.f * 2 * i / 11 + (180f * 2 / 11 / 2));
                icon.setTranslationX(Dimens.dpToPx(context, 110) * (float) Math.sin(rot));
                icon.setTranslationY(-Dimens.dpToPx(context, 110) * (float) Math.cos(rot));
                addView(icon);
            }
        }

        /**
         * The ring sweeps 360·index/11 degrees. For example, index 3 gives about 98°. Only icon
         * index + 1 is tinted with the accent colour, because child 0 is the ring. An index of 11
         * highlights no icon.
         */
        public void highlight(int index) {
            ring.setSweepAngle(360f * index / 11);
            for (int i=1; i<getChildCount(); i++) {
                if (!(getChildAt(i) instanceof ImageView)) continue;
                ((ImageView) getChildAt(i)).setColorFilter(((i == index + 1) ? Theme.accentColor() : Theme.foregroundColor()));
            }
        }
    }

    /**
     * A non-static inner class so that its Next button can call the page's loadStage. It also
     * exposes the wheel to the listener and constructor.
     */
    private class WelcomeStage extends BaseStage {
        private final WheelView wheel;
        public WelcomeStage(Activity activity, String[] data) {
            super(activity, data);
            
            RelativeLayout.LayoutParams wl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            wl.width = wl.height = Dimens.dpToPx(context, 300);
            wl.addRule(RelativeLayout.CENTER_IN_PARENT);

            wheel = new WheelView(context);
            wheel.setLayoutParams(wl);
            questionContainer.addView(wheel);

            final int d5 = Dimens.dpToPx(context, 5);
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            l.gravity = Gravity.CENTER_HORIZONTAL;
            l.setMargins(d5, d5 * 4, d5, d5 * 2);

            IconButton btn = new IconButton(context, true);
            btn.setSymbol(Symbol.ArrowRight);
            btn.setText(Strings.get(context, "next"));
            btn.setDisabledForeground(Theme.secondaryColor);
            btn.setTextSize(25);
            btn.setClipToPadding(false);
            btn.setElevation(d5);
            btn.setLayoutParams(l);
            btn.setOnClickListener(this::onNextClicked);
            answerContainer.addView(btn);
        }

        /**
         * Builds and shows the stage for the lesson's current state. The wheel is not advanced
         * here; the state only changes when that stage finishes.
         */
        private void onNextClicked(View v) {
            loadStage();
        }

        @Override
        public boolean confirmLeave() {
            return true;
        }
    }

    /**
     * The final screen, reached at state 11 or any state the switch does not cover. It has a
     * refresh button, added first, and a leave button below it. Leaving goes through notifyLeave
     * to stageListener.onStageLeave, which finishes the activity.
     */
    private static class CompletionStage extends BaseStage {
        public CompletionStage(Activity activity) {
            super(activity, new String[] { "" });
            stageType = -1;
            score = 0;

            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.CENTER_IN_PARENT);

            TextView tx = new TextView(context);
            tx.setTextColor(Theme.foregroundColor());
            tx.setTextSize(23f);
            tx.setLayoutParams(rl);
            tx.setText(Strings.get(context, "congratu") + "\n" + Strings.get(context, "lessonCompMes"));
            questionContainer.addView(tx);

            final int d5 = Dimens.dpToPx(context, 5);
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            l.gravity = Gravity.CENTER_HORIZONTAL;
            l.setMargins(d5, d5 * 4, d5, d5 * 2);

            IconButton leaveBtn = new IconButton(context, true);
            leaveBtn.setSymbol(Symbol.LogOut);
            leaveBtn.setText(Strings.get(context, "leave"));
            leaveBtn.setDisabledForeground(Theme.secondaryColor);
            leaveBtn.setTextSize(25);
            leaveBtn.setClipToPadding(false);
            leaveBtn.setElevation(d5);
            leaveBtn.setLayoutParams(l);
            leaveBtn.setOnClickListener(this::onLeaveClicked);

            {
                IconButton btn = new IconButton(context);
                btn.setSymbol(Symbol.Refresh);
                btn.setText(Strings.get(context, "refresh"));
                btn.setDisabledForeground(Theme.secondaryColor);
                btn.setTextSize(25);
                btn.setClipToPadding(false);
                btn.setElevation(d5);
                btn.setLayoutParams(l);
                btn.setOnClickListener(this::onRefreshClicked);
                answerContainer.addView(btn);
            }

            answerContainer.addView(leaveBtn);
        }

        private void onLeaveClicked(View view) {
            notifyLeave();
        }

        /**
         * Reports this stage as finished, so its result goes through the same onStageFinish path
         * as an exercise stage.
         */
        private void onRefreshClicked(View view) {
            finishStage();
        }

        @Override
        public boolean confirmLeave() {
            return true;
        }
    }

    private final ProgressBar2 progressBar;
    private final WelcomeStage welcomeStage;
    /**
     * The single listener attached to every stage by showStage. It advances the lesson, pays
     * rewards, saves, and returns to the wheel or the completion stage.
     */
    private final BaseStage.StageActionListener stageListener = new BaseStage.StageActionListener() {
        @Override
        public void onStageLeave() {
            activity.finish();
        }

        @Override
        public void onStageFinish(int score, int totalCoin) {
            // The next state is score + 1. For example, a reported score of 4 moves the lesson to
            // state 5.
            lessonStarted = true;
            lesson.setState(score + 1);
            // Coins are added only while the lesson is unfinished. Because reaching state 11 sets
            // finished, replaying a completed lesson pays nothing and does not log the event
            // again.
            if (!lesson.isFinished()) {
                Device.addCoins(totalCoin);
                if (lesson.getState() == 11) {
                    lesson.setFinished(true);
                    Analytics.logEvent(appContext, "LS_finished");
                }

                KeyboardHelper.showBadge(getRootLayout());
            }

            // The row is saved after every stage, including replays, so progress survives closing
            // the page.
            LessonDatabase.getInstance(appContext).updateLesson(lesson);
            // Below 11 the same welcome stage is reused, with the wheel moved to the new state. At
            // 11 or above, loadStage shows the completion stage.
            if (lesson.getState() < 11) {
                currentStage = welcomeStage;
                welcomeStage.wheel.highlight(lesson.getState());
                showStage();
            }
            else
                loadStage();
        }

        @Override
        public void onProgress(int value, int max) {
            progressBar.setProgress(value, max);
        }
    };

    public LessonPage(Activity activity) {
        super(activity, true, false, false);

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView = new TextView(appContext);
        titleView.setTextSize(19f);
        titleView.setTextColor(Theme.secondaryColor);
        titleView.setLayoutParams(rl);
        getContentArea().addView(titleView);

        // Looks up the row for the static lessonIndex. If none exists, an in-memory lesson is
        // created and marked started, so the coin-spending branch below is skipped for it.
        lesson = LessonDatabase.getInstance(appContext).findLesson(lessonIndex);
        if (lesson == null) {
            lesson = new Lesson.LessonFactory(appContext).createLesson(lessonIndex);
            lesson.setStarted(true);
        }
        
        // Runs only for a stored lesson opened for the first time. It records premium access in
        // extra, saves the started flag and then spends the lesson's coin price. Because the flag
        // is saved, the price is charged once.
        if (!lesson.isStarted()) {
            lesson.setStarted(true);
            lesson.setExtra(Prefs.hasPremiumAccess());
            LessonDatabase.getInstance(appContext).updateLesson(lesson);
            Device.spendCoins(lesson.getNeededCoins());
            lessonStarted = true;
            Analytics.logEvent(appContext, "LS_started");
        }

        // The welcome stage is built before the progress bar. The bar starts 0 px wide and 3 dp
        // tall, sitting 42 dp below the top of the top bar.
        welcomeStage = new WelcomeStage(this.activity, new String[] { "" });
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.height = Dimens.dpToPx(appContext, 3);
        p.width = 0;
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        p.setMargins(0, Dimens.dpToPx(appContext, 42), 0, 0);
        progressBar = new ProgressBar2(appContext);
        progressBar.setLayoutParams(p);
        topBar.addView(progressBar);

        String strLesson =  PhraseLoader.getInstance().loadLesson(appContext, lessonIndex);
        // If the file cannot be read, an error dialog is shown and the constructor stops early. No
        // stage is displayed and the words stay unset.
        if (strLesson == null) {
            MessageDialog.showMessage(getContentLayout(), "Error!", "Lesson could not read from the file!");
            return;
        }

        // The lesson text must have at least three '|'-separated fields. Field 1 holds the
        // comma-separated words and field 2 the translations, and field 0 is not used. For
        // example, "x|a,b|c,d" gives words [a, b] and translations [c, d].
        String[] items = StringSanitizer.splitByChar(strLesson, '|');
        lesson.setWords(StringSanitizer.splitByChar(items[1], ','));
        lesson.setTranslations(StringSanitizer.splitByChar(items[2], ','));

        // This is the same branching as in onStageFinish: unfinished lessons open on the wheel,
        // and finished ones go straight to completion.
        if (lesson.getState() < 11) {
            currentStage = welcomeStage;
            welcomeStage.wheel.highlight(lesson.getState());
            showStage();
        }
        else
            loadStage();
    }

    private Lesson lesson;
    /**
     * These are static, so they are shared by every LessonPage. lessonIndex picks which lesson the
     * next page opens. lessonStarted is set whenever a lesson is started or a stage finishes.
     */
    public static boolean lessonStarted = false;
    public static int lessonIndex = 0;
    private BaseStage currentStage;
    private final TextView titleView;

    /**
     * Replaces whatever is in the content area with the current stage. The listener is attached
     * before onStart so that progress and finish reports from the start are delivered. The title
     * is updated from the stage's name.
     */
    private void showStage() {
        getContentLayout().removeAllViews();

        currentStage.setOnStageActionListener(stageListener);
        // Layout mode is pushed here only for orientation 0. Other orientations rely on the
        // stage's default until onOrientationChanged runs.
        if (orientation == 0)
            currentStage.setLayoutMode(orientation);
        getContentLayout().addView(currentStage);
        currentStage.onStart();
        titleView.setText(currentStage.getStageName());
    }

    private void loadStage() {
        String lang = BaseScreen.getAdProvider().getLanguage().getCode();

        // Without text-to-speech for the language, the state steps forward past 3, 5, 7, 9 and 10
        // until it reaches a stage that does not use audio. For example, 3 becomes 4, and 9
        // becomes 10 and then 11, which is completion. The changed state is saved only when the
        // next stage finishes.
        if (!TtsHelper.isSupported(lang)) {
            while (lesson.getState() == 3 || lesson.getState() == 5 || lesson.getState() == 9
                    || lesson.getState() == 7 || lesson.getState() == 10)
                lesson.setState(lesson.getState() + 1);
        }

        // For Chinese and Japanese, the gap-filling and sentence stages 6–8 are skipped by jumping
        // to state 9.
        if ((lesson.getState() == 6 || lesson.getState() == 8 || lesson.getState() == 7)
                && ("zh".equals(lang) || "ja".equals(lang)))
            lesson.setState(9);

        // Case numbers match the wheel icon order. Stages 6, 7, 8 and 10 also receive the
        // translations. Any state outside 0–10 falls into the completion stage.
        switch (lesson.getState()) {
            case 0:
                currentStage = new Flashcard(activity, lesson.getWords());
                break;

            case 1:
                currentStage = new TestStage(activity, lesson.getWords());
                break;

            case 2:
                currentStage = new WordFillingStage(activity, lesson.getWords());
                break;

            case 3:
                currentStage = new ListeningStage(activity, lesson.getWords());
                break;

            case 4:
                currentStage = new WritingTest(activity, lesson.getWords());
                break;

            case 5:
                currentStage = new PhraseStore(activity, lesson.getWords());
                break;

            case 6:
                currentStage = new GapFillScreen(activity, lesson.getWords(),
                        lesson.getTranslations());
                break;

            case 7:
                currentStage = new MakeSentenceStage(activity, lesson.getWords(),
                        lesson.getTranslations());
                break;

            case 8:
                currentStage = new SentenceStage(activity, lesson.getWords(),
                        lesson.getTranslations());
                break;

            case 9:
                currentStage = new SpeakTestStage(activity, lesson.getWords());
                break;

            case 10:
                currentStage = new SpeakSentenceStage(activity, lesson.getWords(),
                        lesson.getTranslations());
                break;

            case 11:
            default:
                currentStage = new CompletionStage(activity);
                break;
        }
        showStage();
    }

    /**
     * While a stage is shown, its confirmLeave decides whether the panel may close. The welcome
     * and completion stages always allow it.
     */
    @Override
    public boolean tryCloseBottomPanel() {
        if (currentStage != null)
            return currentStage.confirmLeave();
        return super.tryCloseBottomPanel();
    }

    /**
     * Releases the current stage's sound before the base screen closes.
     */
    @Override
    public void onClose() {
        if (currentStage != null)
            currentStage.releaseSound();
        super.onClose();
    }

    /**
     * Orientation 0 hides the top bar, which also hides the progress bar inside it. The mode is
     * passed to the current stage only; stages created later get it in showStage.
     */
    @Override
    protected void onOrientationChanged(int orientation, int width) {
        if (currentStage != null)
            currentStage.setLayoutMode(orientation);
        topBar.setVisibility(orientation == 0 ? View.GONE : View.VISIBLE);
    }
}
