/*
 * Keeps one app-wide InterstitialAd behind an eagerly built singleton. getAd returns null until
 * createAd has run, and each createAd call replaces the held ad and starts a fresh load.
 */
package com.pelveno.reader.pdfviewer.pdftooffice.utility;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the one interstitial ad of the app.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();
    private InterstitialAd interstitialAd;

    public static AdManager getInstance() {
        return instance;
    }

    public void createAd(Activity activity) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public InterstitialAd getAd() {
        return interstitialAd;
    }
}
