/*
 * Contract for one question in a test run, which the screens read for status, answer, attempts and
 * time spent.
 */
package com.bratenix.dictionarylibrary.test;

/*
* AbstractTestScreen item contract
* */
public interface TestItem {
    void setSelected(int selected);
    String getQuestion();
    int getAttempts();
    AnswerState getStatus();
    boolean isAnswered();
    int getTimeSpent();
    String getAnswer();
    String getHint();
    void setTimeSpent(int timeSpent);
    void reset();
    int getScore();
}
