/*
 * Shows a web page in a WebView under a toolbar with an Up button. The address comes from the
 * setting read through Session.getSetting, falling back to a page in the app's assets.
 */
package com.welvavex.ag.nabu.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import com.welvavex.ag.AgBaseActivity;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.api.Session;

/**
 * The side menu's "More apps": the page that presents the maker's other apps. Its address is the
 * setting PREF_MORE_APPS_URL, by default the page shipped in the assets.
 */
public class NabuMoreAppsActivity extends AgBaseActivity {

    public static final String PREF_MORE_APPS_URL = "more_apps_url";
    public static final String DEFAULT_MORE_APPS_URL = "file:///android_asset/more_apps.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
            if (title != null) {
                title.setText(R.string.more_apps);
            }
        }
        WebView webView = (WebView) findViewById(R.id.webview);
        // The page is loaded once in onCreate, so a changed setting only shows the next time the
        // screen opens.
        webView.loadUrl(Session.getSetting(this, PREF_MORE_APPS_URL, DEFAULT_MORE_APPS_URL));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up only finishes this screen, so the user returns to whatever screen opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getRootViewId() {
        return R.id.rootview;
    }
}
