package com.bratenix.ukrengfree;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.AppRunner;

@RunWith(RobolectricTestRunner.class)
public class AppsActivityTest {
    private static final int[] PAGES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 20, 21,
            23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33};

    @Test
    public void everyPageOfTheSwitchOpensAndShowsItsScreen() {
        AppRunner.completeFirstStart();
        AppRunner.hostPlayerService();
        StringBuilder failed = new StringBuilder();
        for (int pageId : PAGES) {
            try {
                AppsActivity page = AppRunner.openPage(pageId, 0);
                View content = page.findViewById(android.R.id.content);
                assertTrue("page " + pageId, ((android.view.ViewGroup) content).getChildCount() > 0);
                assertFalse("page " + pageId, page.isFinishing());
            } catch (Throwable t) {
                failed.append(pageId).append(": ").append(t).append('\n');
            }
        }
        assertTrue(failed.toString(), failed.length() == 0);
    }
}
