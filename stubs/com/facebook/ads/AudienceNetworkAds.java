// Stand-in for Meta Audience Network's com.facebook.ads.AudienceNetworkAds (outside service, not rebuilt).
// No network: initialisation never completes.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }

    public static boolean isInitialized(Context context) {
        return false;
    }
}
