// Stand-in for Meta Audience Network's ad choices view com.facebook.ads.AdOptionsView (outside service,
// not rebuilt). A plain view; shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdOptionsView extends FrameLayout {

    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout adLayout) {
        super(context);
    }
}
