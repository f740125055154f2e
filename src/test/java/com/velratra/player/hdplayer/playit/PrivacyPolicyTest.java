/*
 * Robolectric test of the privacy-policy screen: it opens the activity, checks that its web view
 * loads the policy address under a showing loading dialog, then calls the web view's client
 * directly to check that the dialog closes on page finish, that web links stay in the view, that
 * other schemes go out as a view intent even when nothing can take them, and that back finishes
 * the screen.
 */
package com.velratra.player.hdplayer.playit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velratra.player.hdplayer.playit.activity.PrivacyPolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.NetworkChecker;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyTest {
    @Test
    public void showsPolicyAndHandsOtherLinksOn() {
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.wvPrivacyPolicy);
        assertEquals(NetworkChecker.privacyPolicyUrl, shadowOf(web).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // No real page loads under Robolectric, so the finish callback is called by hand to close
        // the dialog.
        client.onPageFinished(web, NetworkChecker.privacyPolicyUrl);
        assertFalse(activity.loadingDialog.isShowing());
        // False leaves the https link to the web view itself, while true means the client took the
        // link and started an activity for it.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/terms"));
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:team@example.com"));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("mailto:team@example.com", sent.getDataString());
        // A link that no installed app takes leaves the page open.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that nothing resolves fails, yet the client
        // must still return true and keep the screen alive.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:123"));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
