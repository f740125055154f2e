// Stand-in for Meta Audience Network's com.facebook.ads.AdSettings (outside service, not rebuilt).
package com.facebook.ads;

public class AdSettings {

    public static void addTestDevice(String deviceIdHash) {
    }
}
