// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads). There is no ad server, so an
// interstitial never loads: isLoaded() stays false, no listener call ever comes, and every caller
// goes straight on.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    /** No request is sent; the ad stays unloaded. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** Shows nothing: an ad that never loaded cannot be shown. */
    public void show() {
    }
}
