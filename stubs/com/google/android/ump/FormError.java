/*
 * Stand-in for Google's User Messaging Platform (the ad-consent form), which is not served here.
 * Not rebuilt: consent is never required, so every form is dismissed at once without an error.
 */
package com.google.android.ump;

public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
