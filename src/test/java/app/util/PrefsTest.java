package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.NewProcess;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
    private SharedPreferences stored;

    @Before
    public void start() {
        Context context = NewProcess.start();
        stored = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    @Test
    public void premiumSurvivesARestartThroughItsMarker() {
        assertFalse(Prefs.hasPremiumAccess());
        Prefs.setPremium(true);
        NewProcess.start();
        assertTrue(Prefs.hasPremiumAccess());

        Prefs.setPremium(false);
        NewProcess.start();
        assertFalse(Prefs.hasPremiumAccess());
    }

    @Test
    public void plainPremiumFlagIsReadWhenNoMarkerAndGetsOne() {
        stored.edit().putInt("appIsPremium", 1).commit();
        assertTrue(Prefs.hasPremiumAccess());
        assertEquals(997, stored.getInt("menuColorChangeIndexKey", -1));
    }

    @Test
    public void markerOverridesThePlainFlag() {
        stored.edit().putInt("appIsPremium", 1).putInt("menuColorChangeIndexKey", 58).commit();
        assertFalse(Prefs.hasPremiumAccess());
    }

    @Test
    public void subscriptionAloneGrantsPremiumAccess() {
        Prefs.setHasPreSub(true);
        NewProcess.start();
        assertTrue(Prefs.hasPremiumAccess());
    }

    @Test
    public void falseFlagIsReadAgainButTrueStaysCached() {
        assertFalse(Prefs.isTrainingDbInstalled());
        stored.edit().putBoolean("istrainingdbinstalled", true).commit();
        assertTrue(Prefs.isTrainingDbInstalled());
        stored.edit().putBoolean("istrainingdbinstalled", false).commit();
        assertTrue(Prefs.isTrainingDbInstalled());
    }

    @Test
    public void cachedValuesHaveTheirDefaultsAndKeepWhatIsSet() {
        assertEquals(19f, Prefs.getFontSize(), 0f);
        assertEquals(1, Prefs.getUserLevel());
        assertEquals(-1, Prefs.getWordWidgetSelectedListId());
        Prefs.setFontSize(24f);
        Prefs.setWordWidgetSelectedListId(-2);
        NewProcess.start();
        assertEquals(24f, Prefs.getFontSize(), 0f);
        assertEquals(-2, Prefs.getWordWidgetSelectedListId());
    }

    @Test
    public void beforeInitReadsGiveDefaultsAndWritesAreDropped() {
        NewProcess.setStatic(Prefs.class, "prefs", null);
        Prefs.putIntPref("x", 5);
        assertEquals(7, Prefs.getIntPref("x", 7));
        assertFalse(stored.contains("x"));
    }
}
