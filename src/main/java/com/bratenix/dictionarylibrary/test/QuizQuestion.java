/*
 * Holds one multiple-choice question: prompt, correct answer, distractor choices, the user's pick
 * and a note. At construction it picks the random slot that QuestionView2 uses to place the answer
 * among the choices. Several TestItem methods map onto differently named fields: getHint returns
 * the user's answer, getScore returns the constructor count, getAttempts returns what setTimeSpent
 * stored, getTimeSpent returns the setSelected offset, and reset marks the question answered.
 */
package com.bratenix.dictionarylibrary.test;

import common.RandomProvider;

public class QuizQuestion implements  TestItem {

    private final String prompt;
    private final String answer;
    private String userAnswer;
    private boolean answered = false;
    private final int randomIndex;
    private final String[] choices;
    private final int choiceCount;
    private int offset = 0;
    private int score;
    private String note;

    @Override
    public void setSelected(int index) {
        // The offset is the choice count plus the index. For example, 3 choices and index 1 give
        // 4.
        this.offset = choices.length + index;
    }


    @Override
    public String getQuestion() {
        return prompt;
    }

    @Override
    public int getAttempts() {
        return score;
    }

    @Override
    public AnswerState getStatus() {
        // A null or empty pick is Empty, an exact match with the answer is Correct, and anything
        // else is Wrong.
        if(userAnswer == null || userAnswer.isEmpty()) return AnswerState.Empty;
        if(userAnswer.equals(answer)) return AnswerState.Correct;
        return AnswerState.Wrong;
    }

    @Override
    public boolean isAnswered() {
        return answered;
    }

    @Override
    public int getTimeSpent() {
        return offset;
    }

    @Override
    public String getAnswer() {
        return answer;
    }

    @Override
    public String getHint() {
        return userAnswer;
    }

    @Override
    public void setTimeSpent(int second) {
        this.score = second;
    }

    @Override
    public void reset() {
        answered = true;
    }

    @Override
    public int getScore() {
        return this.choiceCount;
    }

    int getRandomIndex(){
        return randomIndex;
    }

    public String getNote() {
        return note;
    }

    String[] getChoices(){
        return choices;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public QuizQuestion(String prompt, String answer, String[] choices, int count){
        this.prompt = prompt;
        this.answer = answer;
        // The index is drawn from 0 to choices.length inclusive, one slot more than there are
        // choices, so the answer can land before, between or after all of them. choices must not
        // be null.
        randomIndex = RandomProvider.random.nextInt(choices.length + 1);
        this.choices = choices;
        this.choiceCount = count;
    }
}
