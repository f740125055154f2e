// Stand-in for Meta Audience Network's ad media view com.facebook.ads.MediaView (outside service, not
// rebuilt). A plain view that inflates from XML; shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
