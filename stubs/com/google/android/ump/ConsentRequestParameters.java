/*
 * Stand-in for Google's User Messaging Platform (the ad-consent form), which is not served here.
 * Not rebuilt: consent is never required, so every form is dismissed at once without an error.
 */
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
