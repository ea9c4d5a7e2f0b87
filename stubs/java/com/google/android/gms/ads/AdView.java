/*
 * Stand-in for the Google Mobile Ads AdView (ad service, not served here): an empty view that
 * loads nothing and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
        // No ad service here: nothing is loaded and the view stays empty.
    }
}
