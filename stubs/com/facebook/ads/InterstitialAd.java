// Stand-in for Meta Audience Network's com.facebook.ads.InterstitialAd (outside service, not rebuilt).
// No network: a load marks the ad loaded; show() shows nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
        loaded = false;
    }
}
