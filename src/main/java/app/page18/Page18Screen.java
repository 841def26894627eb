/*
 * Page 18, gap filling: the lesson's gap-filling stage (GapFillScreen) over example sentences of
 * words from the selected word list; each word's dictionary entry gives the ids of its example
 * sentences, as on the flashcards. The header shows the time and the question count, as in the
 * tests. When a round ends the stage shows its answer review; the round is saved as test result
 * type 9 ("gapFil"), its score is added as coins, as the lessons do, and a new round starts.
 */
package app.page18;

import android.app.Activity;

import com.bratenix.dictionarylibrary.test.TestResult;
import com.bratenix.dictionarylibrary.test.TestResultsDatabase;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.training.WordListManager;

import java.util.ArrayList;

import app.base.BaseScreen;
import app.dialog.MessageDialog;
import app.dictionary.Content;
import app.dictionary.Dictionary;
import app.language.Language;
import app.lesson.BaseStage;
import app.lesson.GapFillScreen;
import app.listener.ScoreHelper;
import app.setup.KeyboardHelper;
import app.setup.QuestionCountView;
import app.setup.TimerCountLayout;
import app.timer.TimerView;
import app.util.Device;
import app.util.Prefs;
import app.util.Strings;
import timing.TimeUtils;

public class Page18Screen extends BaseScreen implements BaseStage.StageActionListener {

    private final TimerView timerView;
    private final QuestionCountView countView;
    private GapFillScreen stage;
    private int questionCount;

    public Page18Screen(Activity activity) {
        super(activity, true, false, false);

        TimerCountLayout header = new TimerCountLayout(appContext);
        timerView = header.getTimerView();
        countView = header.getCountView();
        getContentArea().addView(header);

        startRound();
    }

    private void startRound() {
        // One example sentence of each of up to 10 words of the selected list
        ArrayList<String> words = new ArrayList<>();
        ArrayList<String> sentenceIds = new ArrayList<>();
        for (TrainingItem item : TrainingDbHelper.getInstance(appContext).getRandomItemsByCorrect(10,
                WordListManager.getInstance().getSelectedList().getListId(),
                WordListManager.getInstance().isMemorizedTest(), Prefs.getUserLevel())) {
            Content content = Dictionary.getWordContent(appContext, item.getWord1(),
                    new Language(item.getLangCode1()), new Language(item.getLangCode2()));
            if (content == null || content.getSentences() == null || content.getSentences().length == 0)
                continue;
            String id = content.getSentences()[Dictionary.RANDOM.nextInt(content.getSentences().length)];
            if (!sentenceIds.contains(id)) {
                words.add(item.getWord1());
                sentenceIds.add(id);
            }
        }

        if (stage != null)
            stage.releaseSound();
        getContentLayout().removeAllViews();
        questionCount = 0;

        stage = new GapFillScreen(activity, words.toArray(new String[0]), sentenceIds.toArray(new String[0]));
        stage.setOnStageActionListener(this);
        if (orientation == 0)
            stage.setLayoutMode(orientation);
        getContentLayout().addView(stage);
        timerView.start();
        stage.onStart();
    }

    // The user chose to leave in the stage's leave dialog
    @Override
    public void onStageLeave() {
        activity.finish();
    }

    @Override
    public void onStageFinish(int stageType, int stageScore) {
        timerView.stop();

        if (questionCount == 0) {
            stage = null;
            MessageDialog.showMessage(getContentLayout(), Strings.get(appContext, "gapFil"),
                    Strings.get(appContext, "tooFewWords"));
            return;
        }

        // The stage gives 10 points for each right answer, and every question is answered.
        int rightCount = stageScore / 10;
        int wrongCount = questionCount - rightCount;
        long seconds = timerView.getElapsedTime().getSeconds();

        TestResultsDatabase.getInstance(appContext).saveResult(new TestResult(9, questionCount,
                rightCount, wrongCount,
                ScoreHelper.computeRatingDelta(questionCount, rightCount, wrongCount, (int) seconds),
                seconds, TimeUtils.getInstance().getNow()));

        if (!WordListManager.getInstance().isMemorizedTest()) {
            Device.addCoins(stageScore);
            KeyboardHelper.showBadge(getRootLayout());
        }

        startRound();
    }

    @Override
    public void onProgress(int done, int total) {
        // (0, 0) follows the end of a round
        if (total > 0) {
            questionCount = total;
            countView.updateCount(done, total);
        }
    }

    @Override
    public boolean tryCloseBottomPanel() {
        if (stage != null)
            return stage.confirmLeave();
        return super.tryCloseBottomPanel();
    }

    @Override
    public void onClose() {
        if (stage != null)
            stage.releaseSound();
        super.onClose();
    }

    @Override
    protected void onOrientationChanged(int orientation, int width) {
        if (stage != null)
            stage.setLayoutMode(orientation);
    }
}
