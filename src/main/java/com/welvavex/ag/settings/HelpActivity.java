/*
 * Sets up a toolbar titled Help whose up arrow finishes the activity, then loads the asset page
 * named by the intent into the WebView. The user's analytics switch is read once, at creation.
 */
package com.welvavex.ag.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import com.welvavex.ag.AgBaseActivity;
import com.welvavex.ag.nabu.R;

/**
 * Shows an HTML page from the assets (extra EXTRA_PAGE, the help page by default).
 */
public class HelpActivity extends AgBaseActivity {

    public static final String EXTRA_PAGE = "page";
    public static final String DEFAULT_PAGE = "field-app-help.html";
    private static final String ASSET_URL_FORMAT = "file:///android_asset/%s";

    /** Whether analytics events are sent (the user's analytics switch). */
    protected boolean analyticsEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read only here, so a change to the switch while the screen is open is not seen until it
        // is created again.
        analyticsEnabled = getWelvavexApplication().isAnalyticsEnabled();
        setContentView(R.layout.activity_help);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Without a toolbar in the layout, the title and up arrow are skipped but the page still
        // loads.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
            if (title != null) {
                title.setText(R.string.Help);
            }
        }
        String page = getIntent().getStringExtra(EXTRA_PAGE);
        WebView webView = (WebView) findViewById(R.id.help_webview);
        if (webView != null) {
            // When the intent has no page extra, DEFAULT_PAGE is shown.
            webView.loadUrl(String.format(ASSET_URL_FORMAT, page != null ? page : DEFAULT_PAGE));
        }
    }

    /** Reports an analytics event given by string resources. */
    protected void sendAnalyticsEvent(int category, int action) {
        trackEvent(category, action);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only closes this screen; other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
