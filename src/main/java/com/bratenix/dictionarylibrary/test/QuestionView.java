/*
 * Base view for one test question; subclasses supply refreshView and may override setIsEnable.
 * setQuestionItem stores the item, enables input only if it is unanswered, and plays a slide-out
 * then slide-in with refreshView between them. submitAnswer disables input, tells the listener,
 * then hands the item and a correctness flag to TrainingRecordDatabase.applyAnswer.
 */
package com.bratenix.dictionarylibrary.test;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.widget.LinearLayout;

import app.util.Animations;

import com.bratenix.dictionarylibrary.training.TrainingRecordDatabase;

public abstract class QuestionView extends LinearLayout {
    public interface QuestionListener {
        void onQuestionSet(TestItem item);
        void onAnswerSubmitted(TestItem item);
        void onAnswerResult(TestItem item, boolean succeed);
        void onQuestionRequest(TestItem item);
    }

    protected boolean active = true;

    protected QuestionListener listener;

    protected TestItem questionItem;

    protected abstract void refreshView();

    protected void setIsEnable(boolean enable){}

    private void startLoop(){
        // refreshView runs only when the slide-out ends or is cancelled, so the old content stays
        // visible while it slides away.
        AnimatorSet _anim = Animations.slideOutToSide(this, 1);
        _anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                refreshView();
                Animations.slideInFromSide(QuestionView.this, 1).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                refreshView();
                Animations.slideInFromSide(QuestionView.this, 1).start();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        _anim.start();
    }
    public final TestItem getQuestionItem() {
        return questionItem;
    }

    public final void setOnQPActionListener(QuestionListener listener) {
        this.listener = listener;
    }
    /**
     * questionItem must be non-null, since isAnswered is called on it directly.
     */
    public final void setQuestionItem(TestItem questionItem) {
        this.questionItem = questionItem;
        setIsEnable(!this.questionItem.isAnswered());
        startLoop();
        // onQuestionSet fires right away, before the animation finishes and before refreshView has
        // shown the new item.
        if(listener != null){
            listener.onQuestionSet(this.questionItem);
        }
    }

    protected final void notifyListener(){
        // Nothing is requested without an item, for an already answered item, or with no listener.
        if(questionItem == null ||
                questionItem.isAnswered() || listener == null){
            return;
        }

        listener.onQuestionRequest(this.questionItem);
    }

    public final void submitAnswer(){
        if(questionItem == null ||
                questionItem.isAnswered()){
            return;
        }
        questionItem.reset();
        setIsEnable(false);
        if(listener != null){
            listener.onAnswerSubmitted(this.questionItem);
        }

        // The correctness flag is true only when getStatus() is AnswerState.Correct, read after
        // reset(); this view is passed along with it.
        TrainingRecordDatabase.getInstance(context)
                .applyAnswer(context, questionItem, questionItem.getStatus() == AnswerState.Correct, this);
    }

    protected final Context context;

    public QuestionView(Context context) {
        super(context);

        this.context = context;

        setOrientation(VERTICAL);
    }

}
