/*
 * Lesson stage 3, the listening test: each word of the lesson is spoken (not shown), and the user
 * picks its meaning from two choices, its own and that of another word of the lesson. The volume
 * buttons say the word again, at normal or slow speed. Needs text-to-speech; LessonPage skips it
 * where there is none.
 */
package app.lesson;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.dialog.MessageDialog;
import app.dictionary.Dictionary;
import app.util.Strings;

import com.bratenix.dictionarylibrary.test.ButtonBar;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.QuestionView2;
import com.bratenix.dictionarylibrary.test.QuizQuestion;
import com.bratenix.dictionarylibrary.test.TestItem;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;

import java.util.ArrayList;

public class ListeningStage extends BaseStage {
	private final QuestionView2 testView;
	private final ButtonBar controlPanel;

	public ListeningStage(Activity activity, String[] dataFiles){
		super(activity, dataFiles);
		stageType = 3;
		stageName = Strings.getString(context, "listTest");

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
		);

		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		//the word is not shown; volume buttons take its place
		testView = new QuestionView2(context, true, false, 2);
		testView.setLayoutParams(params);
		testView.setOnQPActionListener(new QuestionView.QuestionListener() {
			@Override
			public void onQuestionRequest(TestItem item) {
				controlPanel.setVerifyVisibility(View.VISIBLE);
			}

			@Override
			public void onQuestionSet(TestItem question) {
				controlPanel.setNextVisibility(View.INVISIBLE);
				controlPanel.setVerifyVisibility(View.INVISIBLE);

				if (question != null) {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(() -> openWord(question.getQuestion(), false), 750);
				}
			}

			@Override
			public void onAnswerResult(TestItem question, boolean isSlow) {
				//a volume button was touched
				if (question != null)
					openWord(question.getQuestion(), isSlow);
			}

			@Override
			public void onAnswerSubmitted(TestItem question) {
				controlPanel.setVerifyVisibility(View.INVISIBLE);

				controlPanel.setNextEnabled(true);
				controlPanel.setNextVisibility(View.VISIBLE);

				recordAnswer(question);
			}
		});
		//add the test to container
		questionContainer.addView(testView);
		//control panel
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);

		linearParams.gravity = Gravity.CENTER_HORIZONTAL;

		controlPanel = new ButtonBar(context, new ButtonBar.ButtonBarListener() {
			@Override
			public void onNext() {
				controlPanel.setNextEnabled(false);
				nextQuestion();
			}

			@Override
			public void onVerify() {
				testView.submitAnswer();
			}
		});

		controlPanel.setLayoutParams(linearParams);
		//add the control panel to container
		answerContainer.addView(controlPanel);
		//read the items from the data files
		ArrayList<String> sentences = Dictionary.getTrainingItemLines(context, dataFiles);

		if (sentences != null) {
			ArrayList<Sentence> wordPairs = wordFilter.parseAll(sentences, fromLanguage);

			for (Sentence w : wordPairs) {
				Sentence tempSentence = null;

				//up to 10 tries to pick another item; the last pick is kept
				for (int attempt = 0; attempt < 10; attempt++) {
					tempSentence = wordPairs.get(Dictionary.RANDOM.nextInt(wordPairs.size()));

					if (tempSentence != w)
						break;
				}

				TrainingItem trainItem = TrainingDbHelper.getInstance(context).findItemByWord(w.getLocalLanguage(), w.getLocalText());
				QuizQuestion question = new QuizQuestion(w.getFirstText(), w.getSecondText(),
						new String[] { tempSentence.getSecondText() }, trainItem != null ? trainItem.getId() : -1);

				//counted as a listening answer
				question.setTimeSpent(2);

				questions.add(question);
			}
		} else {
			MessageDialog.showMessage(ListeningStage.this, "Error!", "The data file cannot read!");
		}
	}

	private void nextQuestion(){
		questionIndex++;

		if (questionIndex >= questions.size()) {
			finishStage();
		} else {
			testView.setQuestionItem(questions.get(questionIndex));

			notifyProgress(questionIndex + 1, questions.size());
		}
	}

	@Override
	public void onStart(){
		if (questions.size() > 0)
			nextQuestion();
		else
			finishStage();
	}
}
