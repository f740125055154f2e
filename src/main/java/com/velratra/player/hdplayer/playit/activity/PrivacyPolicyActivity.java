/*
 * Shows the privacy policy from NetworkChecker.privacyPolicyUrl in a WebView with JavaScript
 * enabled. A progress dialog covers the load until the WebViewClient dismisses it when a page
 * finishes. The same client shows load errors as toasts and hands non-web links to other apps.
 */
package com.velratra.player.hdplayer.playit.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.velratra.player.hdplayer.playit.R;

import androidx.appcompat.app.AppCompatActivity;
import unnamed.NetworkChecker;

public class PrivacyPolicyActivity extends AppCompatActivity {

    public WebView policyWebView;
    public ProgressDialog loadingDialog;

    /**
     * Back closes the screen instead of stepping back through the WebView's history.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        loadingDialog = new ProgressDialog(this);

        policyWebView = findViewById(R.id.wvPrivacyPolicy);
        WebSettings webSettings = policyWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        policyWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire again for later loads, so the dialog is dismissed only
                // while it is still showing.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(PrivacyPolicyActivity.this, description, Toast.LENGTH_SHORT).show();
            }

            // Non-web links are handed to another app, when one is installed
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https pages itself. For any other
                // scheme it returns true, even when no app handles the link, so the WebView never
                // tries to load it.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                try {
                    PrivacyPolicyActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        loadingDialog.setMessage("Loading...");
        // A tap outside cannot hide the dialog, so it stays up until a page finishes loading.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        policyWebView.loadUrl(NetworkChecker.privacyPolicyUrl);

    }
}
