// Stand-in for the Facebook SDK (com.facebook), which is not served: only the members CalcKit
// calls. It serves no ad and reports nothing: no ad is ever loaded or shown.
package com.facebook.ads;

/** Why an ad failed, as the listener's onError names it. */
public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
