/*
 * One card of the true-or-false game: a word, the translation offered for it, and whether that
 * translation is the right one.
 */
package quiz.ui;

class QuizItem {
  private String word;
  private String translation;
  private boolean correct;

  public QuizItem() {
  }

  public String getWord() {
    return word;
  }

  public void setWord(String word) {
    this.word = word;
  }

  public String getTranslation() {
    return translation;
  }

  public void setTranslation(String translation) {
    this.translation = translation;
  }

  /** @return true when the translation belongs to the word */
  public boolean isCorrect() {
    return correct;
  }

  public void setCorrect(boolean correct) {
    this.correct = correct;
  }
}
