/*
 * Stand-in for the Google Mobile Ads AdRequest (ad service, not served here): a request that
 * carries nothing, since the stand-in AdView loads no ads.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
