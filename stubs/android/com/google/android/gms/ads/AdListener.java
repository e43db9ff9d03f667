/*
 * Stand-in for the Google Mobile Ads class of the same name, which no registry here serves. An ad
 * service is not rebuilt: no ad ever loads, so onAdLoaded is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
