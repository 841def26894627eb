package app.dictionary3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bratenix.ukrengfree.AppsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import app.dictionary.Dictionary;
import app.language.Language;
import testutil.NewProcess;

/** Database/phve.mer ("verb|meaning"), as the phrasal verbs page (pageId 6) lists it. */
@RunWith(RobolectricTestRunner.class)
public class PhrasalPagePanelTest {
    private Context context;

    @Before
    public void setUp() {
        context = NewProcess.start();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void rowIsSplitAtTheFirstBar() {
        PhrasalVerb verb = new PhrasalVerb("check out|виписуватися, перевіряти");
        assertEquals("check out", verb.getVerb());
        assertEquals("виписуватися, перевіряти", verb.getMeaning());
    }

    @Test
    public void pageListsEveryLineAndEachVerbHasADictionaryEntry() throws Exception {
        int lines = 0;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                context.getAssets().open("Database/phve.mer"), StandardCharsets.UTF_8))) {
            while (in.readLine() != null)
                lines++;
        }
        assertTrue(lines >= 100);

        Intent intent = new Intent().putExtra("pageId", 6);
        AppsActivity activity = Robolectric.buildActivity(AppsActivity.class, intent).setup().get();
        ListView list = findList(activity.getWindow().getDecorView());
        assertNotNull(list);
        assertEquals(lines, list.getAdapter().getCount());

        // the info button looks the verb up from English
        for (int i = 0; i < lines; i++) {
            PhrasalVerb verb = (PhrasalVerb) list.getAdapter().getItem(i);
            assertNotNull(verb.getVerb(), Dictionary.getWordContent(context, verb.getVerb(),
                    new Language("en"), new Language("uk")));
        }
    }
}
