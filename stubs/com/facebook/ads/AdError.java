// Stand-in for Meta Audience Network's com.facebook.ads.AdError (outside service, not rebuilt).
package com.facebook.ads;

public class AdError {
}
