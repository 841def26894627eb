/*
 * Decides whether the stored IAB TCF consent strings allow the app's purposes for one vendor
 * position. hasConsent reads four TCF strings from the default preferences and derives a vendor
 * consent flag and a vendor legitimate-interest flag from position 755. It then requires purpose 1
 * to have consent together with vendor consent. Each of purposes 2, 7, 9 and 10 must then have
 * either consent or legitimate interest. The singleton's only state is the preferences object
 * fetched by the most recent call.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import android.preference.PreferenceManager;

public class ConsentChecker {
    private static ConsentChecker instance;
    private SharedPreferences prefs;

    public static ConsentChecker getInstance() {
        if (instance == null) {
            instance = new ConsentChecker();
        }
        return instance;
    }

    private ConsentChecker() {
    }

    /**
     * Positions are 1-based, so position i is read at index i - 1. A null string or one shorter
     * than i counts as not set instead of throwing.
     */
    private boolean isConsentSet(String s, int i) {
        if (s != null && s.length() >= i) {
            return s.charAt(i - 1) == '1';
        }
        return false;
    }

    /**
     * Stops at the first listed purpose without consent. If every purpose passes, the result is
     * the vendor flag z, so an empty list just returns z.
     */
    private boolean allPurposesConsented(List list, String s, boolean z) {
        for (Object obj : list) {
            if (!isConsentSet(s, (Integer) obj)) {
                return false;
            }
        }
        return z;
    }

    // Every purpose needs either consent or legitimate interest
    private boolean anyInterestAllowed(List list, String s, String s2, boolean z, boolean z2) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Integer num = (Integer) it.next();
            if (!((isConsentSet(s2, num) && z2) || (isConsentSet(s, num) && z))) {
                return false;
            }
        }
        return true;
    }

    public boolean hasConsent(Context context) {
        // Fetches through the application context, so the cached preferences object is not tied to
        // the caller's activity or service.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        String string = prefs.getString("IABTCF_PurposeConsents", "");
        String string2 = prefs.getString("IABTCF_VendorConsents", "");
        String string3 = prefs.getString("IABTCF_VendorLegitimateInterests", "");
        String string4 = prefs.getString("IABTCF_PurposeLegitimateInterests", "");

        int i = 755; // vendor position checked in the vendor strings
        boolean isConsentSet = isConsentSet(string2, i);
        boolean isConsentSet2 = isConsentSet(string3, i);
        List arrayList = new ArrayList();
        arrayList.add(1);
        List arrayList2 = new ArrayList();
        arrayList2.add(2);
        arrayList2.add(7);
        arrayList2.add(9);
        arrayList2.add(10);
        // Missing keys default to empty strings, which read as not set everywhere, so a device
        // with no stored consent gets false. The either-or check for purposes 2, 7, 9 and 10 runs
        // only after purpose 1 and vendor consent have both passed.
        if (allPurposesConsented(arrayList, string, isConsentSet)) {
            return anyInterestAllowed(arrayList2, string, string4, isConsentSet, isConsentSet2);
        }
        return false;
    }

    public boolean hasConsentData(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Counts any non-empty purpose consents string as present, without checking its content.
        return !prefs.getString("IABTCF_PurposeConsents", "").isEmpty();
    }
}
