package unnamed;

import android.content.Context;

import com.facebook.ads.InterstitialAd;

/**
 * Holds one interstitial, loaded on creation, and shows it when asked once it has loaded.
 */
public class InterstitialManager {

    public InterstitialAd interstitialAd;

    public InterstitialManager(Context context) {
        interstitialAd = new InterstitialAd(context, AdConfig.INTERSTITIAL_ID);
        interstitialAd.loadAd();
    }

    public void showAd() {
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }
}
