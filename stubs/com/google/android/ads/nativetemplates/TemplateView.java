// Stand-in for Google's native ad template view com.google.android.ads.nativetemplates.TemplateView
// (outside code, not rebuilt). Holds the ad it is given and takes the style's main background colour.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.ce0;
import unnamed.zv;

public class TemplateView extends FrameLayout {

    public ce0 nativeAd;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(zv styles) {
        setBackground(styles.mainBackgroundColor);
    }

    public void setNativeAd(ce0 nativeAd) {
        this.nativeAd = nativeAd;
    }
}
