/*
 * Robolectric test that starts CommingSoonActivity and checks that its native-ad template has
 * received an ad and has a white background.
 */
package com.velratra.player.hdplayer.playit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.google.android.ads.nativetemplates.TemplateView;
import com.velratra.player.hdplayer.playit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommingSoonActivityTest {

    // The ad request goes to the stand-in loader, whose placeholder ad reaches the template on white.
    @Test
    public void templateHoldsDeliveredAdOnWhite() {
        // setup() runs create through resume, so the ad load has been requested and answered
        // before the checks.
        CommingSoonActivity activity = Robolectric.buildActivity(CommingSoonActivity.class).setup().get();
        TemplateView template = activity.findViewById(R.id.my_template);
        assertNotNull(template.nativeAd);
        // The cast needs the template background to be a plain ColorDrawable.
        assertEquals(Color.WHITE, ((ColorDrawable) template.getBackground()).getColor());
    }
}
