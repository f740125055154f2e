// Stand-in for Meta Audience Network's banner size com.facebook.ads.AdSize (outside service, not rebuilt).
package com.facebook.ads;

public class AdSize {

    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize();
}
