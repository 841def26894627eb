package app.lesson;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.base.BaseScreen;
import app.dialog.LoadingPopup;
import app.dialog.MessageDialog;
import app.listener.ScoreHelper;
import app.listener.FeedbackPlayer;
import app.listener.TtsHelper;
import app.icon.Symbol;
import app.util.Dimens;
import app.util.Prefs;
import app.util.Strings;

import com.bratenix.dictionarylibrary.controls.TtsHelpDialog;
import com.bratenix.dictionarylibrary.test.AnswerState;
import com.bratenix.dictionarylibrary.test.TestItem;
import com.bratenix.dictionarylibrary.test.TestResultsView;

import java.util.ArrayList;

/**
 * Base view for lesson stages. When a stage is to be finished,
 * {@code finishStage()} will be called to send finish message to other components.
 */
public abstract class BaseStage extends LinearLayout {
	
	private static boolean isErrorShown = false;

	/** These members are available to children */
	protected final RelativeLayout questionContainer;
	protected final LinearLayout answerContainer;
	protected final ArrayList<TestItem> questions;
	protected final FeedbackPlayer soundPlayer;
	protected final Sentence.SentenceParser wordFilter;
	protected final String fromLanguage, toLanguage;
	protected final Context context;
	protected final Activity activity;
	protected final int padding, smallMargin;
	protected final String[] dataFiles;
	
	protected String stageName;
	protected int score = 0;
	protected int stageType = -1;
	
	protected int questionIndex = -1;

	private StageActionListener stageListener;

	public interface StageActionListener {
		void onStageLeave();
		void onStageFinish(int stageType, int stageScore);
		void onProgress(int done, int total);
	}

	public BaseStage(Activity activity, String[] dataFiles){
		super(activity.getApplicationContext());
		
		this.activity = activity;
		context = activity.getApplicationContext();
		
		padding = Dimens.dpToPx(context, 5);
		smallMargin = Dimens.dpToPx(context, 3);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT
		);

		setOrientation(VERTICAL);
		setLayoutParams(params);
		
		questions = new ArrayList<TestItem>();
		this.dataFiles = dataFiles;
		
		wordFilter = new Sentence.SentenceParser();
		
		fromLanguage = BaseScreen.getAdProvider().getSource().getCode();
        toLanguage = BaseScreen.getAdProvider().getTarget().getCode();

		//question viewer
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT
		);
		
		linearParams.weight = 1;
		linearParams.setMargins(0, 0, 0, padding * 2);
		
		questionContainer = new RelativeLayout(context);
		questionContainer.setLayoutParams(linearParams);
		
		addView(questionContainer);
		
		//answer pad; place buttons here
		answerContainer = new LinearLayout(context);
		
		linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		
		linearParams.gravity = Gravity.CENTER_HORIZONTAL;
		
		answerContainer.setOrientation(HORIZONTAL);
		answerContainer.setLayoutParams(linearParams);
		
		addView(answerContainer);

		//invisible placeholder view
		
		linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		
		linearParams.width = Dimens.dpToPx(context, 20);
		linearParams.height = Dimens.dpToPx(context, 40);
		
		View fakeBtn = new View(context);
		fakeBtn.setVisibility(View.INVISIBLE);
		fakeBtn.setLayoutParams(linearParams);
		
		addView(fakeBtn);
		
		//sound player helper
		soundPlayer = new FeedbackPlayer(context);
	}
	
	/**
	 * Get the stage name.
	 * @return Stage name
	 */
	public String getStageName(){
		return stageName;
	}

	/**
	 * Call this to notify that the user leaves the stage so that the listener can do the acts.
	 */
	protected final void notifyLeave(){
		if (stageListener != null)
			stageListener.onStageLeave();
	}

	/**
	 * Call this to notify that a stage finishes so that the listener can do the acts.
	 */
	protected final void finishStage(){
		if (questions.size() > 0){

			View panel = null;

			if (getParent() != null && getParent() instanceof View)
				panel = (View) getParent();

			//review of the answers
			TestResultsView reviewContainer = new TestResultsView(activity, true);

			if (!Prefs.hasPremiumAccess() && panel != null) {
				LoadingPopup waitingPopup = new LoadingPopup(context);
				waitingPopup.show2(BaseStage.this);

				View popupParent = panel;

				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(() -> showReviewDialog(waitingPopup, reviewContainer, popupParent), 1000);
			} else {
				reviewContainer.setWords(BaseStage.this, questions);
			}

			int correctCount = 0, wrongCount = 0;

			for (TestItem item : questions) {
				AnswerState status = item.getStatus();

				if (status == AnswerState.Correct)
					correctCount++;
				else if (status == AnswerState.Wrong)
					wrongCount++;
			}

			int delta = ScoreHelper.computeRatingDelta(questions.size(), correctCount, wrongCount, questions.size() * 15);

			ScoreHelper.addLifeTimeScore(delta);
		}

		if (stageListener != null) {
			stageListener.onStageFinish(stageType, score);
			stageListener.onProgress(0, 0);
		}
	}

	/**
	 * Call this to notify the progress of the screen so that the listener can do the acts.
	 */
	protected final void notifyProgress(int done, int total){
		if (stageListener != null) {
			stageListener.onProgress(done, total);
		}
	}

	protected final void recordAnswer(TestItem item){
		AnswerState state = item.getStatus();		
		soundPlayer.playResult(state == AnswerState.Correct);

		if (state == AnswerState.Correct)
			score += 10;
	}

	/**
	 * Invoke this method to change the layout mode
	 */
	public final void setLayoutMode(int layoutMode){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
				
		//controls are placed at the right side
		if (layoutMode == Surface.ROTATION_0){
			params.gravity = Gravity.CENTER_VERTICAL;
			answerContainer.setOrientation(LinearLayout.VERTICAL);
			setOrientation(LinearLayout.HORIZONTAL);
			
		//controls are placed under components
		} else {
			params.gravity = Gravity.CENTER_HORIZONTAL;
			answerContainer.setOrientation(LinearLayout.HORIZONTAL);
			setOrientation(LinearLayout.VERTICAL);
		}
		
		answerContainer.setLayoutParams(params);
		setLayoutParams(getLayoutParams());
	}
	
	/**
	 * Override this to start the stage
	 */
	public void onStart(){

	}

	private void showReviewDialog(LoadingPopup waitingPopup, TestResultsView reviewContainer, View panel) {
		BaseScreen.showInterstitial(activity, not_shown -> afterReviewConfirm(waitingPopup, reviewContainer, panel, not_shown));
	}

	private void afterReviewConfirm(LoadingPopup waitingPopup, TestResultsView reviewContainer, View panel, boolean not_shown) {
		waitingPopup.dismiss();

		if (not_shown)
			reviewContainer.setWords(panel, questions);
	}

	/**
	 * Speak the specified word...
	 */
	protected final void openWord(String word, boolean isCorrect){
		float rate = isCorrect ? 0.4f : Prefs.getSpeechRate();

		TtsHelper.SpeechResult result = TtsHelper.speakWithRate(word, fromLanguage, rate);

        if (result.getStatus() != TtsHelper.SpeechStatus.SUCCESS) {
			if (result.getStatus() == TtsHelper.SpeechStatus.NOT_OPENED) {
				TtsHelper.init(context, TtsHelper.localeFor(fromLanguage));
			}
            else if (!isErrorShown) {
				isErrorShown = true;

                TtsHelpDialog.showTtsError(BaseStage.this, activity, result);
            }
		}
	}

	/**
	 * Asks the user to confirm leaving the stage.
	 * @return true if there is no listener and the stage can be left at once.
	 */
	public boolean confirmLeave(){
        if (stageListener != null) {
            MessageDialog dialog = new MessageDialog(context);

            dialog.setTitle(Strings.getString(context, "wantToLeave"));
            dialog.setOkText(Strings.getString(context, "leave"));
            dialog.setOkIcon(Symbol.LogOut);
            dialog.setCancelText(Strings.getString(context, "stay"));
            dialog.setResultListener((d, result) -> onLeaveChoice(d, result));

            dialog.show2(BaseStage.this);

            return false;
        }

		return true;
	}

	//ok button was touched; exit!
	private void onLeaveChoice(MessageDialog dialog, MessageDialog.Result result){
		if (result == MessageDialog.Result.OK)
			stageListener.onStageLeave();
	}

	/**
	 * Releases the sound player
	 */
	public void releaseSound(){
		soundPlayer.release();
	}

	/**
	 * Set the action listener to the components
	 */
	public final void setOnStageActionListener(StageActionListener listener){
		stageListener = listener;
	}
}
