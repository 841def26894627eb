/*
 * Lesson stage 8, make the sentence: the translation of each sample sentence of the lesson is
 * shown, and the user puts the words of the sentence in order. Nothing is spoken; LessonPage skips
 * it for languages written without spaces (zh, ja).
 */
package app.lesson;

import android.app.Activity;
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

public class SentenceStage extends BaseStage {

    private final SentenceQuestionView sentenceView;
    private final ButtonBar wordBank;

    public SentenceStage(Activity activity, String[] data, String[] otherData) {
        super(activity, data);

        stageType = 8;
        stageName = Strings.get(context, "makeSent");

        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        l.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // not in listen mode: the translation is shown as the question
        sentenceView = new SentenceQuestionView(context, false);
        sentenceView.setLayoutParams(l);
        sentenceView.setOnQPActionListener(new QuestionView.QuestionListener() {
            @Override
            public void onQuestionSet(TestItem item) {
                wordBank.setNextVisibility(View.INVISIBLE);
                wordBank.setVerifyVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnswerSubmitted(TestItem item) {
                wordBank.setVerifyVisibility(View.INVISIBLE);
                wordBank.setNextEnabled(true);
                wordBank.setNextVisibility(View.VISIBLE);
                recordAnswer(item);
                sentenceView.showResult(item);
            }

            @Override
            public void onAnswerResult(TestItem item, boolean success) {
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
                wordBank.setNextEnabled(false);
                nextQuestion();
            }
        });
        wordBank.setLayoutParams(l1);
        answerContainer.addView(wordBank);

        // questions from the sample sentences found in both languages
        Locale fromLocale = new Locale(fromLanguage);
        for (String id : otherData) {
            DelimitedPair d0 = Dictionary.getSentence(context, fromLanguage, id);
            DelimitedPair d1 = Dictionary.getSentence(context, toLanguage, id);
            if (d0 == null || d1 == null)
                continue;

            questions.add(new SentenceItem(d1.getValue(), d0.getValue(), fromLocale));
        }
    }

    private void nextQuestion() {
        questionIndex++;
        if (questionIndex >= questions.size()) {
            finishStage();
            return;
        }

        sentenceView.setQuestionItem((TestItem) questions.get(questionIndex));
        notifyProgress(questionIndex + 1, questions.size());
    }

    @Override
    public void onStart() {
        if (questions.size() > 0)
            nextQuestion();
        else
            finishStage();
    }
}
