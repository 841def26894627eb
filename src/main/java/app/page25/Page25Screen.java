/*
 * Page 25, "find the word": a test on the shared test framework (result type 11, "findWord"). Each
 * question shows a word's translation from the selected word list, and the user finds the word in
 * the language being learned among the choices, as in the multiple-choice test it extends.
 */
package app.page25;

import android.app.Activity;

import com.bratenix.dictionarylibrary.test.QuestionTestView;

public class Page25Screen extends QuestionTestView {

    public Page25Screen(Activity activity) {
        super(activity, 11);
    }
}
