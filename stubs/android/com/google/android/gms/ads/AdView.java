/*
 * Stand-in for the Google Mobile Ads banner view, which no registry here serves. An ad service is
 * not rebuilt: loadAd never loads an ad, so the listener never hears of one.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }
}
