/*
 * Loads the privacy policy page bundled in assets into a WebView, under an action bar titled
 * Privacy Policy with an Up arrow.
 */
package com.quaranor.dashcam.autoblackbox;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;

/**
 * Shows the app's privacy policy, shipped in assets, in a WebView. Up and back close it.
 */
public class eu_consent_PrivacyPolicyActivity extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eu_consent_activity_privacy_policy);
        ActionBar supportActionBar = getSupportActionBar();
        // getSupportActionBar is null when the theme has no action bar; the page still loads
        // without a title.
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setTitle("Privacy Policy");
        }
        webView = findViewById(R.id.privacy_webview);
        webView.loadUrl("file:///android_asset/privacy_policy.html");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through the same back handling, so it closes this screen instead of starting
            // a parent screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
