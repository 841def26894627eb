/*
 * Implements lesson stage 7: the learner assembles a sentence after hearing it. The constructor
 * wires a SentenceQuestionView to a ButtonBar, then builds one SentenceItem for each translation
 * that has a dictionary sentence in both the source and target language. Each question runs in a
 * fixed cycle. nextQuestion sets the item, then onQuestionSet hides both buttons and plays the
 * sentence after 750 ms. onQuestionRequest reveals Verify, and Verify submits the answer.
 * onAnswerSubmitted records the answer and reveals Next, which moves on. After the last question
 * the stage finishes.
 */
package app.lesson;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.dictionary.DelimitedPair;
import app.dictionary.Dictionary;

import com.bratenix.dictionarylibrary.makingsentence.SentenceItem;
import com.bratenix.dictionarylibrary.makingsentence.SentenceQuestionView;
import com.bratenix.dictionarylibrary.test.ButtonBar;
import com.bratenix.dictionarylibrary.test.QuestionView;
import com.bratenix.dictionarylibrary.test.TestItem;

import java.util.Locale;

import app.util.Strings;

/**
 * Amaç: cümle oluşturma soruları gösterir.
 */

public class MakeSentenceStage extends BaseStage {

    /**
     * These two views drive each other. Question events toggle the bar's buttons, and the bar's
     * Verify and Next call back into the question view and nextQuestion.
     */
    private final SentenceQuestionView sentenceView;
    private final ButtonBar wordBank;

    public MakeSentenceStage(Activity activity, String[] data, String[] otherData) {
        super(activity, data);

         {
            stageType = 7;
            stageName = Strings.get(context, "listenMakeSent");

            RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            l.addRule(RelativeLayout.CENTER_HORIZONTAL);
            sentenceView = new SentenceQuestionView(context, true);
            sentenceView.setLayoutParams(l);
            sentenceView.setOnQPActionListener(new QuestionView.QuestionListener() 
            {
                // Plays the sentence text of the item. The false flag is the same second argument
                // that onAnswerResult passes as its success value.
                private void openSentence(TestItem item) {
                    openWord(((SentenceItem)item).getSentence(), false);
                }
                @Override
                public void onQuestionSet(TestItem item) {
                    // Both buttons are hidden at every new question. A null item leaves them
                    // hidden and plays nothing.
                    wordBank.setNextVisibility(View.INVISIBLE);
                    wordBank.setVerifyVisibility(View.INVISIBLE);
                    if (item == null)
                        return;

                    // Open the sentence after a short delay.
                    Handler handler = new Handler(Looper.getMainLooper());
                    // The delay runs on the main looper, so openSentence executes on the UI thread
                    // 750 ms after the question appears.
                    handler.postDelayed(() -> openSentence(item), 750L);
                }

                @Override
                public void onAnswerSubmitted(TestItem item) {
                    // Hiding Verify here allows only one submission per question. The answer is
                    // recorded before the result is shown.
                    wordBank.setVerifyVisibility(View.INVISIBLE);
                    wordBank.setNextEnabled(true);
                    wordBank.setNextVisibility(View.VISIBLE);
                    recordAnswer(item);
                    sentenceView.showResult(item);
                }

                @Override
                public void onAnswerResult(TestItem item, boolean success) {
                    if (item != null)
                        openWord(((SentenceItem)item).getSentence(), success);
                }

                @Override
                public void onQuestionRequest(TestItem item) {
                    wordBank.setVerifyVisibility(View.VISIBLE);
                }
            });
            questionContainer.addView(sentenceView);

            LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            l1.gravity = Gravity.CENTER_HORIZONTAL;
            wordBank = new ButtonBar(context, new ButtonBar.ButtonBarListener() {
                @Override
                public void onVerify() {
                    sentenceView.submitAnswer();
                }

                @Override
                public void onNext() {
                    // Next is disabled before advancing, so a second tap cannot skip a question.
                    // onAnswerSubmitted enables it again for the next question.
                    wordBank.setNextEnabled(false);
                    nextQuestion();
                }
            });
            wordBank.setLayoutParams(l1);
            answerContainer.addView(wordBank);
        }

        // Questions come from otherData, the translations, not from data. A word missing a
        // sentence in either language is skipped, so there can be fewer questions than words, or
        // none. Each item gets the target-language text first, then the source-language text, and
        // the source locale.
        Locale fromLocale = new Locale(fromLanguage);
        for (String word : otherData) {
            DelimitedPair d0 = Dictionary.getSentence(context, fromLanguage, word);
            DelimitedPair d1 = Dictionary.getSentence(context, toLanguage, word);
            if (d0 == null || d1 == null)
                continue;

            questions.add(new SentenceItem(d1.getValue(), d0.getValue(), fromLocale));
        }
    }

    /**
     * Increments the index before using it, so onStart's first call moves to the next index. The
     * progress report is one-based; for example, index 0 of 5 questions reports 1 of 5.
     */
    private void nextQuestion() {
        questionIndex++;
        if (questionIndex >= questions.size()) {
            finishStage();
            return;
        }

        sentenceView.setQuestionItem((TestItem) questions.get(questionIndex));
        notifyProgress(questionIndex + 1, questions.size());
    }

    /**
     * With no usable sentences the stage finishes at once instead of showing an empty question.
     */
    @Override
    public void onStart() {
        if (questions.size() > 0)
            nextQuestion();
        else
            finishStage();
    }
}
