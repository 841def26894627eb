/*
 * Runs a fill-in exercise: each sentence parsed from dataFiles whose first text is longer than
 * three characters becomes a question asking for that text in lower case, with the second text as
 * its meaning. Items failing the length check are dropped, so the question count and progress
 * total can be smaller than the number of parsed lines. Verify submits through the writing view,
 * recordAnswer scores the result, and Next moves on until finishStage runs.
 */
package app.lesson;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.dialog.MessageDialog;
import app.dictionary.Dictionary;
import app.quiz.WordQuestion;
import app.quiz.WritingQuestionView;
import app.util.Strings;

import com.bratenix.dictionarylibrary.test.ButtonBar;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.TestItem;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements the fill stage view. In this case, the user fills in the word
 * for the shown translation.
 *
 */
public class WordFillingStage extends BaseStage {
	private final WritingQuestionView fillView;
	private final ButtonBar controlPanel;
	
	public WordFillingStage(Activity activity, String[] dataFiles){
		super(activity, dataFiles);
		stageType = 2;
		stageName = Strings.getString(context, "wordFilling");
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		
		// The writing view spans the full width at the bottom of questionContainer.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		fillView = new WritingQuestionView(context, fromLanguage);
		fillView.setLayoutParams(params);
		fillView.setShowMeaning(true);
		fillView.setOnQPActionListener(new QuestionView.QuestionListener() {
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
		questionContainer.addView(fillView);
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
				fillView.submitAnswer();
			}
		});

		controlPanel.setLayoutParams(linearParams);
		//add the control panel to container
		answerContainer.addView(controlPanel);
		//read the items from the data files
		ArrayList<String> sentences = Dictionary.getTrainingItemLines(context, dataFiles);
		
		if (sentences != null) {
			ArrayList<Sentence> wordPairs = wordFilter.parseAll(sentences, fromLanguage);
					
			for (Sentence w : wordPairs){
				// A training database match by local language and text gives the id; without one
				// the question gets -1.
				TrainingItem trainItem = TrainingDbHelper.getInstance(context).findItemByWord(w.getLocalLanguage(), w.getLocalText());
				WordQuestion question = createFillQuestion(w, trainItem != null ? trainItem.getId() : -1);
				
				// A null question means the first text was too short, and the item is skipped
				// entirely.
				if (question != null){
					// Each fill question carries a time spent of 1.
					question.setTimeSpent(1);
					questions.add(question);
				}
			}
		} else
            MessageDialog.showMessage(WordFillingStage.this, "Error!", "The data file cannot read!");
	}
	
	//only words longer than three letters become questions
	private WordQuestion createFillQuestion(Sentence sentence, int wordId){
		// Example: "cat" has length 3 and is dropped, while "house" has length 5 and is kept;
		// lowercasing uses a Locale built from the fromLanguage code, so that language's case
		// rules apply.
		if (sentence.getFirstText().length() > 3)
			return new WordQuestion(sentence.getFirstText().toLowerCase(new Locale(fromLanguage)), sentence.getSecondText(), wordId);
		
		return null;
	}
	
	private void nextQuestion(){
		// From -1 the first call shows item 0; with two kept items the third call reaches index 2
		// and finishes the stage.
		questionIndex++;
		
		if (questionIndex >= questions.size()) {
			finishStage();
		} else {
			fillView.setQuestionItem(questions.get(questionIndex));
			
			notifyProgress(questionIndex + 1, questions.size());
		}
	}

	
	@Override
	public void onStart(){
		// The list is also empty when every parsed item was too short, and then the stage finishes
		// at once with a score of 0.
		if (questions.size() > 0)
			nextQuestion();
		else
			finishStage();
	}
}
