// Stand-in for com.google.android.gms.ads.AdRequest of the Google Mobile Ads SDK (not served):
// a request carries nothing, as no ad network is reached.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error code the SDK reports when the ad server has no ad for the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
