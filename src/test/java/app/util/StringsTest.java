package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void keyIsLookedUpByItsResourceName() {
        assertEquals("Irregular Verbs", Strings.get(context, "title_activity_irregular_verbs"));
        assertEquals("You earned 5 stars!", String.format(Strings.getString(context, "earnedStarsMes"), 5));
    }

    @Test
    public void unknownKeyAnswersItself() {
        assertEquals("English", Strings.get(context, "English"));
    }
}
