package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.NewProcess;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    @Before
    public void start() {
        NewProcess.start();
    }

    @Test
    public void walletStartsAt1100AndKeepsItsBalanceAcrossRestarts() {
        assertEquals(1100, Device.getTotalCoins());
        Device.addCoins(50);
        assertEquals(1150, Device.getTotalCoins());
        assertEquals(1100, Device.getPreviousTotal());
        Device.spendCoins(150);
        NewProcess.start();
        assertEquals(1000, Device.getTotalCoins());
    }

    @Test
    public void spendingMoreThanTheBalanceLeavesZero() {
        Device.spendCoins(5000);
        assertEquals(0, Device.getTotalCoins());
        NewProcess.start();
        assertEquals(0, Device.getTotalCoins());
    }

    @Test
    public void snapshotMakesLaterChangesTheOnlyDifference() {
        Device.addCoins(10);
        Device.snapshotPrevious();
        assertEquals(Device.getTotalCoins(), Device.getPreviousTotal());
    }

    @Test
    public void premiumReadsAMillionAndIgnoresChanges() {
        Prefs.setPremium(true);
        Device.spendCoins(100);
        assertEquals(1000000, Device.getTotalCoins());
        Prefs.setPremium(false);
        assertEquals(1100, Device.getTotalCoins());
    }
}
