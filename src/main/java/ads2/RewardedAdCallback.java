/*
 * Abstract AdLoadCallback subtype that AdLoadTask carries into the ad load call.
 */
package ads2;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdCallback extends AdLoadCallback{
}
