/*
 * Builds the banner ad that pages put between their sections: an empty view for premium users,
 * else a banner with the app's banner unit.
 */
package p2;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.base.BaseScreen;
import app.util.Prefs;

public final class AdBanner {
    private AdBanner() {
    }

    public static class AdBannerBuilder {
        public View build(Context context) {
            if (Prefs.hasPremiumAccess() || BaseScreen.getAdProvider() == null) {
                View empty = new View(context);
                empty.setVisibility(View.GONE);
                return empty;
            }
            AdView banner = new AdView(context);
            banner.setAdUnitId(BaseScreen.getAdProvider().bannerAdUnitId());
            banner.setAdSize(AdSize.BANNER);
            banner.loadAd(new AdRequest.Builder().build());
            return banner;
        }
    }
}
