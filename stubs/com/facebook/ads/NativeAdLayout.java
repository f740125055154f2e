// Stand-in for Meta Audience Network's native ad container view com.facebook.ads.NativeAdLayout
// (outside service, not rebuilt). A plain view that inflates from XML.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
