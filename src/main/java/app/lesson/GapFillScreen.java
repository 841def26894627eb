/*
 * Runs a gap-fill quiz stage whose constructor turns each entry of pLevels into a question through
 * GapQuestionFactory, dropping any entry it cannot build. The stage then shows the questions one
 * at a time. The question view's callbacks and the button bar pass control back and forth: a new
 * question hides both buttons and a request shows Verify. Verify submits the answer, and
 * submission hides Verify, shows Next and records the answer before Next advances.
 */
package app.lesson;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.test.ButtonBar;
import com.bratenix.dictionarylibrary.test.QuestionView2;
import com.bratenix.dictionarylibrary.test.QuizQuestion;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.TestItem;

import app.util.Strings;

import app.quiz.GapQuestionFactory;

public class GapFillScreen extends BaseStage {

    private final QuestionView2 questionView;
    private final ButtonBar controlPanel;

    public GapFillScreen(Activity oActivity, String[] pDataFiles, String[] pLevels) {
        super(oActivity, pDataFiles);

        stageType = 6;
        stageName = Strings.get(context, "gapFil");

        // Question View
        RelativeLayout.LayoutParams oQPLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        oQPLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        oQPLP.addRule(RelativeLayout.CENTER_HORIZONTAL);

        questionView = new QuestionView2(context, false, true, 2);
        questionView.setLayoutParams(oQPLP);
        questionView.setOnQPActionListener(new QuestionView.QuestionListener() {
            @Override
            public void onQuestionSet(TestItem oTestItem) {

                controlPanel.setNextVisibility(View.INVISIBLE);
                controlPanel.setVerifyVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnswerSubmitted(TestItem oTestItem) {

                controlPanel.setVerifyVisibility(View.INVISIBLE);
                controlPanel.setNextEnabled(true);
                controlPanel.setNextVisibility(View.VISIBLE);

                recordAnswer(oTestItem);
            }

            @Override
            public void onAnswerResult(TestItem oTestItem, boolean pIsCoRrect) {
            }

            @Override
            public void onQuestionRequest(TestItem oTestItem) {

                controlPanel.setVerifyVisibility(View.VISIBLE);
            }
        });

        questionContainer.addView(questionView);

        // Control Panel
        LinearLayout.LayoutParams oControlPanelLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        oControlPanelLP.gravity = Gravity.CENTER_HORIZONTAL;

        controlPanel = new ButtonBar(context, new ButtonBar.ButtonBarListener() {
            @Override
            public void onVerify() {
                questionView.submitAnswer();
            }

            @Override
            public void onNext() {
                // Next is disabled before advancing, and only onAnswerSubmitted enables it again.
                controlPanel.setNextEnabled(false);
                showNextQuestion();
            }
        });

        controlPanel.setLayoutParams(oControlPanelLP);

        answerContainer.addView(controlPanel);

        GapQuestionFactory factory = new GapQuestionFactory(context, fromLanguage, toLanguage, 1);

        // Questions come from pLevels; pDataFiles is only passed to the base stage.
        for (String wStr : pLevels) {

            QuizQuestion qq = factory.create(wStr);

            if (qq != null)
                questions.add(qq);
        }

    }

    private void showNextQuestion() {
        ++questionIndex;

        // Past the last question the stage finishes; otherwise progress is one-based, so index 0
        // of four questions reports 1 of 4.
        if (questionIndex >= questions.size()) {
            finishStage();
        } else {
            questionView.setQuestionItem((TestItem) questions.get(questionIndex));
            notifyProgress(questionIndex + 1, questions.size());
        }
    }

    @Override
    public void onStart() {

        // An empty question list, for example when the factory built nothing, ends the stage at
        // once instead of showing an empty view.
        if (questions.size() > 0) {
            showNextQuestion();
        } else {
            finishStage();
        }

    }
}
