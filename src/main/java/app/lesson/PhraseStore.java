/*
 * Lesson stage 5, listen and write: each word of the lesson is spoken (not shown), and the user
 * spells it on the letter keyboard. The volume buttons say it again, at normal or slow speed.
 * Needs text-to-speech; LessonPage skips it where there is none.
 */
package app.lesson;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.test.ButtonBar;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.TestItem;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.writing.WritingQuestion;
import com.bratenix.dictionarylibrary.writing.WritingQuestionView;

import java.util.ArrayList;

import app.dialog.MessageDialog;
import app.dictionary.Dictionary;
import app.util.Strings;

public class PhraseStore extends BaseStage {

    private final WritingQuestionView questionView;
    private final ButtonBar controlPanel;

    public PhraseStore(Activity oActivity, String[] pDataFiles) {
        super(oActivity, pDataFiles);

        stageType = 5;
        stageName = Strings.get(context, "listWri");

        // WritingQuestionView with volume buttons; the word itself stays hidden
        RelativeLayout.LayoutParams oQPLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        oQPLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        questionView = new WritingQuestionView(context, true);
        questionView.setLayoutParams(oQPLP);
        questionView.setOnQPActionListener(new QuestionView.QuestionListener() {
            @Override
            public void onQuestionSet(TestItem testItem) {

                controlPanel.setNextVisibility(View.INVISIBLE);
                controlPanel.setVerifyVisibility(View.INVISIBLE);

                if (testItem != null) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> openWord(testItem.getAnswer(), false), 750);
                }
            }

            @Override
            public void onAnswerSubmitted(TestItem testItem) {

                controlPanel.setVerifyVisibility(View.INVISIBLE);
                controlPanel.setNextEnabled(true);
                controlPanel.setNextVisibility(View.VISIBLE);

                recordAnswer(testItem);
            }

            @Override
            public void onAnswerResult(TestItem testItem, boolean slow) {
                // a volume button was touched
                if (testItem != null)
                    openWord(testItem.getAnswer(), slow);
            }

            @Override
            public void onQuestionRequest(TestItem testItem) {
                controlPanel.setVerifyVisibility(View.VISIBLE);
            }
        });

        questionContainer.addView(questionView);

        // ControlPanel
        LinearLayout.LayoutParams oControlPanelLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        oControlPanelLP.gravity = Gravity.CENTER_HORIZONTAL;

        controlPanel = new ButtonBar(context, new ButtonBar.ButtonBarListener() {
            @Override
            public void onVerify() {
                questionView.submitAnswer();
            }

            @Override
            public void onNext() {
                controlPanel.setNextEnabled(false);
                showNextQuestion();
            }
        });

        controlPanel.setLayoutParams(oControlPanelLP);

        answerContainer.addView(controlPanel);

        // Questions: the word is the answer, its meaning the (hidden) prompt
        WritingQuestion.WritingQuestionFactory oFactory = new WritingQuestion.WritingQuestionFactory(fromLanguage);

        ArrayList diList = Dictionary.getTrainingItemLines(context, dataFiles);

        if (diList != null) {

            ArrayList<Sentence> items = (ArrayList<Sentence>) wordFilter.parseAll(diList, fromLanguage);

            for (Sentence item : items) {

                TrainingItem ti = TrainingDbHelper.getInstance(context).findItemByWord(item.getLocalLanguage(), item.getLocalText());

                WritingQuestion wq = oFactory.createFromWord(item, ti != null ? ti.getId() : -1);

                if (wq != null) {

                    // counted as a listening answer
                    wq.setTimeSpent(2);
                    questions.add(wq);
                }
            }

        } else {
            MessageDialog.showMessage(this, "Error!", "The data file cannot read!");
        }
    }

    private void showNextQuestion() {

        ++questionIndex;

        if (questionIndex >= questions.size()) {

            finishStage();

        } else {

            questionView.setQuestionItem((TestItem) questions.get(questionIndex));
            notifyProgress(questionIndex + 1, questions.size());
        }
    }

    @Override
    public void onStart() {

        if (questions.size() > 0) {
            showNextQuestion();
        } else {
            finishStage();
        }
    }
}
