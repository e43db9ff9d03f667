/*
 * Stand-in for the Google Mobile Ads interstitial, which no registry here serves. An ad service is
 * not rebuilt: loadAd never loads an ad, isLoaded stays false and show is never reached.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
