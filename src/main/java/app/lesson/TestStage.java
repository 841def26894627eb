/*
 * Runs a two-choice test: each sentence parsed from dataFiles becomes a question whose correct
 * answer is its second text and whose one alternative is the second text of another randomly
 * picked sentence. The button bar drives it: Verify submits the chosen answer, which recordAnswer
 * scores, and Next advances questionIndex until finishStage runs past the last item. No speech is
 * used, as onAnswerResult does nothing.
 */
package app.lesson;

import android.app.Activity;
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

/**
 * Multiple choice test stage. Each question offers its own answer
 * and the answer of another, randomly picked item.
 *
 */
public class TestStage extends BaseStage {
	private final QuestionView2 testView;
	private final ButtonBar controlPanel;
	
	public TestStage(Activity activity, String[] dataFiles){
		super(activity, dataFiles);
		// Stage type 1 is reported to the listener when the stage finishes.
		stageType = 1;
		stageName = Strings.getString(context, "title_activity_test");
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		testView = new QuestionView2(context, false, false, 2);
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
			}
			
			@Override
			public void onAnswerResult(TestItem question, boolean isCorrect) {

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
					// Picks are compared by reference, so a different Sentence with identical text
					// counts as another item; with a single sentence every one of the ten picks is
					// w itself, and that pick is kept as the alternative.
					tempSentence = wordPairs.get(Dictionary.RANDOM.nextInt(wordPairs.size()));

					if (tempSentence != w)
						break;
				}

				// A training database match by local language and text supplies the question id,
				// otherwise -1 is used.
				TrainingItem trainItem = TrainingDbHelper.getInstance(context).findItemByWord(w.getLocalLanguage(), w.getLocalText());
				//the values come from the selected files
				QuizQuestion question = new QuizQuestion(w.getFirstText(), w.getSecondText(),
						new String[] { tempSentence.getSecondText() }, trainItem != null ? trainItem.getId() : -1);

				// Questions in this stage carry a time spent of 0.
				question.setTimeSpent(0);
				
				questions.add(question);
			}
		} else {
            MessageDialog.showMessage(TestStage.this, "Error!", "The data file cannot read!");
		}
	}
	
	private void nextQuestion(){
		// From the initial -1, the first call shows item 0; with four items the fifth call reaches
		// index 4 and calls finishStage instead of showing a question.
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
		// An empty list, including after a read failure, finishes the stage immediately with a
		// score of 0.
		if (questions.size() > 0)
			nextQuestion();
		else
			finishStage();
	}
}
