/*
 * A multiple-choice question view: an optional note line, a prompt card and a scrollable column of
 * checkable choices, all built once in the constructor. refreshView fills the choices from the
 * bound QuizQuestion, placing the correct answer at the question's random index and shifting the
 * other choices down one slot after it. A user's selection is stored on the question, the other
 * choices are unchecked and the inherited listener is notified, while clicking an item submits it.
 * Deactivating the view through setIsEnable disables the choices and marks them correct or wrong.
 * In hint mode, deactivation also fills the prompt's blank with the highlighted answer.
 */
package com.bratenix.dictionarylibrary.test;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.VolumeButtonsView;

import app.util.Dimens;
import app.util.Prefs;
import app.util.Theme;

public class QuestionView2 extends QuestionView {

    /**
     * In hint mode the prompt is smaller, plain and secondary-coloured, a note view is added, and
     * the inactive prompt shows the completed sentence.
     */
    private final boolean hasHint;
    private final TextView promptView;
    private final CheckableItemView[] choiceViews;
    /**
     * This stays null unless hasHint is set, which is why refreshView checks it before use.
     */
    private TextView hintView;

    /**
     * One listener instance is shared by every choice view.
     */
    private final CheckableItemView.ItemListener listener2 = new CheckableItemView.ItemListener() {
        @Override
        public void onItemClicked(CheckableItemView item) {
            submitAnswer();
        }

        @Override
        public void onItemChanged(CheckableItemView item, boolean checked, boolean userAction) {
            // Only a user-made check of a labelled item counts. Unchecks, changes with userAction
            // false and changes made while no question is bound are ignored, so the checks
            // refreshView sets do not overwrite the stored answer.
            if(!checked || questionItem == null || item.getLabel() == null || item.getLabel().isEmpty() || !userAction) return;

            ((QuizQuestion)questionItem).setUserAnswer(item.getLabel());

            // This unchecks every other item, so at most one choice stays selected, like a radio
            // group.
            for (CheckableItemView view : choiceViews) {
                if(item == view) continue;

                view.setChecked(false);
            }

            notifyListener();
        }
    };

    /**
     * The volume buttons' listen request is routed here, passing the current question and the flag
     * on to the listener.
     */
    private void notifyChanged(boolean valid){
        if(listener != null) listener.onAnswerResult(questionItem, valid);
    }

    @Override
    protected void refreshView() {
        if(questionItem == null) return;

        // Clearing first keeps a selection left over from the previous question from surviving the
        // refresh.
        for (CheckableItemView view : choiceViews) view.setChecked(false);
        
        if(hasHint && !active){
            promptView.setText(getSpannableString());
        }
        else{
            promptView.setText(questionItem.getQuestion());

            if(hintView != null){
                final String note = ((QuizQuestion)questionItem).getNote();
                // An empty string replaces a missing note, so the previous question's note is not
                // left on screen.
                if(note != null) hintView.setText(note); else hintView.setText("");
            }
        }

        // Once the answer slot has been passed, later slots read choices[i-1]. For example, with 4
        // views, random index 1 and choices {a,b,c}, the slots become a, answer, b, c. The view
        // count must not exceed choices.length + 1, or the lookup runs past the array. If the
        // random index is not below the view count, the answer is not shown at all.
        boolean swap = false;

        for(int i=0; i < choiceViews.length; i++){
            if(((QuizQuestion)questionItem).getRandomIndex() == i){
                choiceViews[i].setLabel(questionItem.getAnswer());
                swap = true;
            }
            else{
                choiceViews[i].setLabel( swap ? ((QuizQuestion)questionItem).getChoices()[i -1] : ((QuizQuestion)questionItem).getChoices()[i]);
            }

            // getHint returns the stored user answer, so this re-checks the previously chosen
            // label after a refresh.
            if(questionItem.getHint() != null && !questionItem.getHint().isEmpty() && questionItem.getHint().equals(choiceViews[i].getLabel())){
                choiceViews[i].setChecked(true);
            }

            // While the view is active, no correct or wrong marking is applied.
            if(active) continue;

            // The correct label is always marked Correct, and a checked label other than the
            // answer is marked Wrong.
            if(questionItem.getAnswer().equals(choiceViews[i].getLabel())) choiceViews[i].setState(AnswerState.Correct);
            else if(choiceViews[i].isChecked()) choiceViews[i].setState(AnswerState.Wrong);
        }
    }

    public QuestionView2(Context context){
        this(context, false);
    }

    public QuestionView2(Context context, boolean preferVolumeButtons){
        this(context,preferVolumeButtons,false);
    }

    public QuestionView2(Context context, boolean preferVolumeButtons, boolean hasHint){
        // By default the number of choices is the user level plus one.
        this(context,preferVolumeButtons,hasHint, Prefs.getUserLevel() + 1);
    }

    public QuestionView2(Context context, boolean preferVolumeButtons, boolean hasHint, int choiceCount){
        super(context);

        final int spaceX = Dimens.dpToPx(context, 5);
        final int spaceY = Dimens.dpToPx(context, 3);
        this.hasHint = hasHint;

        // The hint view is added before the prompt, so the note appears above it.
        if(hasHint) {
            LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            hintParams.setMargins(spaceX, 0, spaceX, 0);
            hintParams.width = Dimens.dpToPx(context, 300);
            hintParams.gravity = Gravity.CENTER_HORIZONTAL;

            hintView = new TextView(context);
            hintView.setTextSize(Prefs.getFontSize() - 2);
            hintView.setTextColor(Theme.getSecondaryTextColor());
            hintView.setTypeface(null, Typeface.NORMAL);
            hintView.setLayoutParams(hintParams);
            hintView.setGravity(Gravity.CENTER_HORIZONTAL);
            addView(hintView);
        }

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Theme.getCardColor());
        drawable.setCornerRadius(spaceX);

        LinearLayout.LayoutParams promptParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        promptParams.setMargins(spaceX, spaceX, spaceX, spaceY + spaceX);
        promptParams.width = Dimens.dpToPx(context, 300);
        promptParams.gravity = Gravity.CENTER_HORIZONTAL;

        promptView = new TextView(context);
        promptView.setTextSize(hasHint ? Prefs.getFontSize() + 1 : Prefs.getFontSize() + 5);
        promptView.setTextColor(hasHint ? Theme.getSecondaryTextColor() : Theme.getAccentColor());
        promptView.setTypeface(null, hasHint ? Typeface.NORMAL : Typeface.BOLD);
        promptView.setLayoutParams(promptParams);
        promptView.setBackground(drawable);
        promptView.setPadding(spaceY,spaceY,spaceY,spaceY);
        promptView.setGravity(Gravity.CENTER_HORIZONTAL);
        promptView.setElevation(spaceX);
        
        // With volume buttons preferred, the prompt is built but never added, so refreshView still
        // sets its text but the text is not shown.
        if(!preferVolumeButtons) addView(promptView);

        LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Weight 1 lets the scroll area take the space left over after the other children.
        scrollViewParams.weight = 1;

        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(scrollViewParams);
        addView(scrollView);

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frameLayoutParams.width = Dimens.dpToPx(context, 280);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(frameLayoutParams);
        scrollView.addView(linearLayout);

        LinearLayout.LayoutParams choiceParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        choiceParams.setMargins(spaceY, spaceY, spaceY, spaceX);
        choiceParams.gravity = Gravity.CENTER_HORIZONTAL;

        // The number of choice views is fixed here, so later questions are assumed to need no more
        // slots than this.
        choiceViews = new CheckableItemView[choiceCount];
        for(int i=0;i< choiceViews.length; i++){
            choiceViews[i] = new CheckableItemView(context);
            choiceViews[i].setLayoutParams(choiceParams);
            choiceViews[i].setListener(listener2);
            linearLayout.addView(choiceViews[i]);
        }

        // The volume control is added last, after the scroll area, and its listen request calls
        // notifyChanged.
        if(preferVolumeButtons){
            final LinearLayout.LayoutParams volumeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            volumeParams.gravity = Gravity.CENTER_HORIZONTAL;

            VolumeButtonsView volumeButtonsView = new VolumeButtonsView(context);
            volumeButtonsView.setLayoutParams(volumeParams);
            volumeButtonsView.setOnListenRequested(this::notifyChanged);

            addView(volumeButtonsView);
        }
    }

    private SpannableString getSpannableString() {
        final int startIndex = questionItem.getQuestion().indexOf("_____");
        SpannableString spannableString = new SpannableString(questionItem.getQuestion().replace("_____",questionItem.getAnswer()));

        spannableString.setSpan(new ForegroundColorSpan(Theme.getAccentColor()), startIndex, startIndex + questionItem.getAnswer().length(), 0);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + questionItem.getAnswer().length(), 0);
        return spannableString;
    }

    @Override
    protected void setIsEnable(boolean isActive) {
        // Repeated calls with an unchanged state do nothing, so the marking and text change only
        // on a real transition.
        if(active == isActive) return;

        active = isActive;

        if(hasHint && !isActive && questionItem != null){
            promptView.setText(getSpannableString());
        }

        for (CheckableItemView choiceView : choiceViews) {
            choiceView.setEnabled(active);
            // Correct and wrong states are applied only when deactivating with a question bound.
            // This repeats refreshView's marking so that results appear without a refresh.
            if (isActive || questionItem == null) continue;

            if(questionItem.getAnswer().equals(choiceView.getLabel())) choiceView.setState(AnswerState.Correct);
            else if(choiceView.isChecked()) choiceView.setState(AnswerState.Wrong);
        }
    }
}
