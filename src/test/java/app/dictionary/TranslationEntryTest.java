package app.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import testutil.NewProcess;

/** Database/irre.mer: base|past|participle|3rd person|-ing form|translation. */
@RunWith(RobolectricTestRunner.class)
public class TranslationEntryTest {
    private Context context;

    @Before
    public void setUp() {
        context = NewProcess.start();
        NewProcess.setStatic(TranslationEntry.class, "verbs", null);
    }

    @Test
    public void everyFormFindsItsVerb() {
        for (String form : new String[]{"go", "went", "gone", "goes", "going"})
            assertEquals(form, "go", TranslationEntry.find(context, form).baseForm());
        TranslationEntry go = TranslationEntry.find(context, "went");
        assertEquals("went", go.pastSimple());
        assertEquals("gone", go.pastParticiple());
        assertEquals("goes", go.thirdPersonSingular());
        assertEquals("going", go.presentParticiple());
        assertEquals("йти", go.translation());
        // a form with variants is found by each of them
        assertEquals("learn", TranslationEntry.find(context, "learnt").baseForm());
        assertEquals("learn", TranslationEntry.find(context, "learned").baseForm());
        assertEquals("be", TranslationEntry.find(context, "were").baseForm());
    }

    @Test
    public void onlyWholeFormsOfIrregularVerbsMatch() {
        assertNull(TranslationEntry.find(context, "walk"));
        assertNull(TranslationEntry.find(context, "wen"));
        assertNull(TranslationEntry.find(context, "went "));
        assertNull(TranslationEntry.find(context, "learnt/learned"));
        // the translation is no form
        assertNull(TranslationEntry.find(context, "йти"));
    }

    @Test
    public void everyLineHoldsSixFields() {
        ArrayList<TranslationEntry> verbs = Dictionary.getIrregularVerbs(context);
        assertTrue(verbs.size() >= 100);
        for (TranslationEntry verb : verbs) {
            for (String field : new String[]{verb.baseForm(), verb.pastSimple(), verb.pastParticiple(),
                    verb.thirdPersonSingular(), verb.presentParticiple(), verb.translation()})
                assertFalse(verb.baseForm(), field.isEmpty());
            assertTrue(verb.baseForm(), verb.translation().matches("[а-щьюяєії' ]+"));
        }
    }
}
