/*
 * Gathers the user's consent to ads through the User Messaging Platform: asks for the consent
 * status at start, shows the consent form where it is required, and the privacy options form when
 * the user asks for it.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentManager {
    private static ConsentManager instance;
    private final ConsentInformation information;

    private ConsentManager(Context context) {
        information = UserMessagingPlatform.getConsentInformation(context);
    }

    public static ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Updates the consent status and shows the form if required; the listener gets the error or null. */
    public void gatherConsent(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        information.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, listener),
                listener::onConsentFormDismissed);
    }

    public void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, listener);
    }

    /** True where the user must be able to reopen the privacy options form. */
    public boolean isFormAvailable() {
        return information.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public boolean canRequestAds() {
        return information.canRequestAds();
    }

    public int getConsentStatus() {
        return information.getConsentStatus();
    }
}
