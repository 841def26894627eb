/*
 * Runs a speaking test built from training data: lines read from dataFiles are parsed into
 * sentences in the source language, and each becomes an item linked to its training database id
 * when one is found. The user answers by speaking into the recognizer, which is started only after
 * the microphone permission is granted. onStart shows the first item, and each Next or Skip moves
 * questionIndex on through nextQuestion until the list is exhausted and finishStage reports the
 * score. Each item is read aloud after it appears and again once the answer is judged.
 */
package app.lesson;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.dialog.MessageDialog;
import app.dialog.SlideBanner;
import app.dictionary.Dictionary;
import app.listener.SpeechRecognizerHelper;
import app.quiz.ui.QuizItem;
import app.quiz.ui.QuizQuestionView;
import app.icon.Symbol;
import app.util.Strings;
import app.util.Theme;

import com.bratenix.dictionarylibrary.test.ButtonBar;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.TestItem;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;

import java.util.ArrayList;

/**
 * Implements the speaking test stage; the user speaks the shown item to answer.
 */
public class SpeakTestStage extends BaseStage {
	private final QuizQuestionView speakQuestion;
	private final ButtonBar controlPanel;
	private final SpeechRecognizerHelper speechHelper;
	
	public SpeakTestStage(Activity activity, String[] dataFiles){
		super(activity, dataFiles);
		// Stage type 9 is what the listener receives in onStageFinish for this stage.
		stageType = 9;
		stageName = Strings.getString(context, "speTest");
		//pronunciation test view
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		speakQuestion = new QuizQuestionView(context);
		speakQuestion.setLayoutParams(params);
		speakQuestion.setOnQPActionListener(new QuestionView.QuestionListener() {
			@Override
			public void onQuestionRequest(TestItem item) {
				controlPanel.setVerifyVisibility(View.VISIBLE);
			}

			@Override
			public void onQuestionSet(TestItem question) {
				// Both buttons start hidden for each item; Verify appears on onQuestionRequest and
				// Next only after onAnswerSubmitted.
				controlPanel.setNextVisibility(View.INVISIBLE);
				controlPanel.setVerifyVisibility(View.INVISIBLE);
				
				if (question != null){
					speechHelper.stopListening();

					final TestItem current = question;

					Handler handler = new Handler(Looper.getMainLooper());
					// 750 ms after the item appears its text is spoken at the preferred rate,
					// since openWordDelayed passes isCorrect as false.
					handler.postDelayed(() -> openWordDelayed(current), 750);
				}
			}
			
			@Override
			public void onAnswerResult(TestItem question, boolean isCorrect) {
				if (question != null){
					speechHelper.stopListening();

					final TestItem current = question;

					// A correct answer is repeated at the slow rate 0.4, a wrong one at the
					// preferred rate.
					openWord(current.getQuestion(), isCorrect);
				}
			}
			
			@Override
			public void onAnswerSubmitted(TestItem question) {
				controlPanel.setVerifyVisibility(View.INVISIBLE);
				
				controlPanel.setNextEnabled(true);
				controlPanel.setNextVisibility(View.VISIBLE);
				
				recordAnswer(question);
			}

			private void openWordDelayed(TestItem question){
				openWord(question.getQuestion(), false);
			}
		});
		speakQuestion.getSpeakBtn().setOnClickListener((View.OnClickListener) (v) -> onSpeakClick(v));
		//add the test to container
		questionContainer.addView(speakQuestion);
		//control panel
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);

		linearParams.gravity = Gravity.CENTER_HORIZONTAL;

		controlPanel = new ButtonBar(context, new ButtonBar.ButtonBarListener() {
			@Override
			public void onVerify() {
				speakQuestion.submitAnswer();
			}

			@Override
			public void onNext() {
				// Disabling Next before advancing keeps a quick second tap from moving on twice.
				controlPanel.setNextEnabled(false);
				nextQuestion();
			}
		});
		controlPanel.setLayoutParams(linearParams);
		//add the control panel to container
		answerContainer.addView(controlPanel);
		//skip button
		linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);

		linearParams.gravity = Gravity.RIGHT;

		TextView skipBtn = new TextView(context);
		skipBtn.setTextSize(19);
		skipBtn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		skipBtn.setLayoutParams(linearParams);
		skipBtn.setText("Skip");
		skipBtn.setTextColor(Theme.getTextColor());
		skipBtn.setPadding(padding * 2, padding * 3, padding * 2, padding * 3);
		// Skipping bypasses submitAnswer, so the item is never passed to recordAnswer and earns no
		// points.
		skipBtn.setOnClickListener(v -> onSkipClick(v));

		addView(skipBtn);
		//speech recognition
		speechHelper = new SpeechRecognizerHelper(context, fromLanguage, new SpeechRecognizerHelper.RecognitionCallback() {
			@Override
			public void onReady() {
				speakQuestion.getSpeakBtn().setEnabled(true);
				speakQuestion.getSpeakBtn().setBackColor(Theme.accentColor);
			}

			@Override
			public void onResult(ArrayList<String> results) {
				speakQuestion.setUserAnswer(results);
			}

			@Override
			public void onListening() {
				speakQuestion.getSpeakBtn().setEnabled(false);
				speakQuestion.getSpeakBtn().setBackColor(Theme.disabledColor);
			}

			@Override
			public void onError(String message) {
				SlideBanner.showMessageWithDuration(SpeakTestStage.this, message, Symbol.Exclamation, 3000);
			}
		});
		//read the items from the data files
		ArrayList<String> sentences = Dictionary.getTrainingItemLines(context, dataFiles);

		// A null result means the data files could not be read; the list then stays empty, an
		// error dialog is shown and onStart finishes the stage at once.
		if (sentences != null) {
			ArrayList<Sentence> wordPairs = wordFilter.parseAll(sentences, fromLanguage);

			for (Sentence w : wordPairs) {
				// The training database is searched by the sentence's local language and text; a
				// match supplies its id, otherwise the item gets -1.
				TrainingItem trainItem = TrainingDbHelper.getInstance(context).findItemByWord(w.getLocalLanguage(), w.getLocalText());
				QuizItem item = new QuizItem(w.getFirstText(), w.getSecondText(), trainItem != null ? trainItem.getId() : -1);

				item.setTimeSpent(3);

				questions.add(item);
			}
		} else {
			MessageDialog.showMessage(SpeakTestStage.this, "Error!", "The data file cannot read!");
		}
	}

	private void onSpeakClick(View v){
		requestSpeech();
	}

	private void onSkipClick(View v){
		nextQuestion();
	}
	
	/**
	 * Starting from -1, the first call shows item 0; with two items progress reads 1/2 then 2/2,
	 * and the third call reaches index 2 and finishes.
	 */
	private void nextQuestion(){
		questionIndex++;
		
		if (questionIndex >= questions.size()) {
			finishStage();
		} else {
			speakQuestion.setQuestionItem(questions.get(questionIndex));
			
			notifyProgress(questionIndex + 1, questions.size());
		}
	}
	
	private void requestSpeech(){
		//check the audio permission
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Below Android 6.0 this check is skipped because the permission is granted at install
			// time.
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
	            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
					MessageDialog.showMessage(SpeakTestStage.this, Strings.getString(context, "micPermTitle"), Strings.getString(context, "micPermMessage"));
	            }
	            // Returning after the request means this tap does not start listening; speak must
	            // be tapped again after the grant.
	            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 1);

				return;
	        }
		}
		//start listening
		speechHelper.startListening();
	}
	
	@Override
	public void releaseSound(){
		// The feedback player is released by the base class before the recognizer.
		super.releaseSound();
		//stop recognition engine
		speechHelper.release();
	}
	
	@Override
	public void onStart(){
		// An empty list finishes at once, reporting a score of 0 without review or rating change.
		if (questions.size() > 0)
			nextQuestion();
		else
			finishStage();
	}
}
