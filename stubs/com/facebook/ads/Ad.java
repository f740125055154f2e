// Stand-in for Meta Audience Network's ad type com.facebook.ads.Ad (outside service, not rebuilt).
package com.facebook.ads;

public interface Ad {
}
