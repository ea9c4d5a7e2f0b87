/*
 * Stand-in for the Google Mobile Ads AdSize (ad service, not served here): only the BANNER
 * constant.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
