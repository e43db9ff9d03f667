/*
 * Stand-in for the Google Mobile Ads class of the same name, which no registry here serves. An ad
 * service is not rebuilt: no ad ever loads.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
