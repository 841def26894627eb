/*
 * Builds the gap-filling questions of a lesson from sample sentences. create(id) reads the sample
 * sentence with that id in the lesson's language and in the other language, blanks out one of its
 * words with "_____", and offers that word with n other words of the same sentence as choices; the
 * translation is the question's note (QuestionView2 shows it as the hint and, once answered, puts
 * the answer into the gap). A sentence that cannot be read or has too few words gives null.
 */
package app.quiz;

import android.content.Context;

import com.bratenix.dictionarylibrary.test.QuizQuestion;

import java.util.ArrayList;
import java.util.Locale;

import app.dictionary.DelimitedPair;
import app.dictionary.Dictionary;
import app.util.StringSanitizer;

public class GapQuestionFactory {
    private static final String GAP = "_____";

    private final Context context;
    private final String fromLanguage;
    private final String toLanguage;
    private final int wrongChoiceCount;

    /**
     * @param fromLang language of the sentence to fill in
     * @param toLang language of the translation shown as a hint
     * @param n number of wrong choices offered with the answer
     */
    public GapQuestionFactory(Context context, String fromLang, String toLang, int n) {
        this.context = context;
        this.fromLanguage = fromLang;
        this.toLanguage = toLang;
        this.wrongChoiceCount = n;
    }

    /**
     * @param sentenceId key of the sample sentence in both languages' sample files
     * @return the question, or null when the sentence is missing or has too few words
     */
    public QuizQuestion create(String sentenceId) {
        DelimitedPair sentence = Dictionary.getSentence(context, fromLanguage, sentenceId);
        if (sentence == null || sentence.getValue() == null)
            return null;

        DelimitedPair translation = Dictionary.getSentence(context, toLanguage, sentenceId);

        // Each piece keeps the delimiter that ends it, so the pieces joined give the sentence back.
        ArrayList pieces = StringSanitizer.splitWords(sentence.getValue(), StringSanitizer.punctuationChars, false);
        ArrayList<Integer> candidates = new ArrayList<>();
        for (int i = 0; i < pieces.size(); i++) {
            if (wordOf((String) pieces.get(i)).length() > 2)
                candidates.add(i);
        }

        if (candidates.size() < wrongChoiceCount + 1)
            return null;

        int gapIndex = candidates.remove(Dictionary.RANDOM.nextInt(candidates.size()));
        String answer = wordOf((String) pieces.get(gapIndex));

        // Wrong choices: other words of the sentence, each different from the answer and each other.
        Locale locale = new Locale(fromLanguage);
        ArrayList<String> choices = new ArrayList<>();
        while (choices.size() < wrongChoiceCount && candidates.size() > 0) {
            String word = wordOf((String) pieces.get(candidates.remove(Dictionary.RANDOM.nextInt(candidates.size()))));
            boolean taken = word.toLowerCase(locale).equals(answer.toLowerCase(locale));
            for (String choice : choices)
                taken |= choice.toLowerCase(locale).equals(word.toLowerCase(locale));
            if (!taken)
                choices.add(word);
        }

        if (choices.size() < wrongChoiceCount)
            return null;

        StringBuilder prompt = new StringBuilder();
        for (int i = 0; i < pieces.size(); i++) {
            String piece = (String) pieces.get(i);
            if (i == gapIndex)
                prompt.append(GAP).append(piece.substring(answer.length()));
            else
                prompt.append(piece);
        }

        QuizQuestion question = new QuizQuestion(prompt.toString(), answer,
                choices.toArray(new String[0]), -1);
        question.setNote(translation != null ? translation.getValue() : null);

        return question;
    }

    /** The piece without the delimiter that ends it. */
    private static String wordOf(String piece) {
        if (piece.length() > 0) {
            char last = piece.charAt(piece.length() - 1);
            for (char c : StringSanitizer.punctuationChars) {
                if (c == last)
                    return piece.substring(0, piece.length() - 1);
            }
        }
        return piece;
    }
}
