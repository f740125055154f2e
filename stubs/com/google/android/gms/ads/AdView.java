// Stand-in for Google Mobile Ads' banner view com.google.android.gms.ads.AdView (outside service, not rebuilt).
// A plain view: no network, the banner shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.AdRequestBuilder;
import unnamed.AdSizes;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSizes adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequestBuilder adRequest) {
    }
}
