/*
 * Edits the server address stored in the Session. The field starts with the current address. Save
 * runs normalize and either shows an error or stores the result and finishes with RESULT_OK, while
 * Cancel finishes with RESULT_CANCELED and stores nothing.
 */
package com.welvavex.ag.nabu.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavex.ag.AgBaseActivity;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.api.Session;

/**
 * Lets the user choose the server (scheme and host, e.g. https://host:port). The choice is stored
 * as the session's server setting and RESULT_OK returned; the settings screen then ends the
 * session and opens sign-in against the new server.
 */
public class NabuServerSwitchActivity extends AgBaseActivity implements View.OnClickListener {

    private EditText urlView = null;
    private TextView errorView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nabu_server_switch);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
            TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
            if (title != null) {
                title.setText(R.string.Change_Server);
            }
        }
        urlView = (EditText) findViewById(R.id.server_switch_url);
        errorView = (TextView) findViewById(R.id.server_switch_error);
        urlView.setText(Session.getInstance(getApplicationContext()).getServerUrl());
        findViewById(R.id.server_switch_save).setOnClickListener(this);
        findViewById(R.id.server_switch_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.server_switch_save) {
            // Invalid input keeps the screen open with the error shown and leaves the stored
            // address unchanged.
            String url = normalize(urlView.getText().toString());
            if (url == null) {
                errorView.setText(R.string.Enter_Valid_Data);
                errorView.setVisibility(View.VISIBLE);
                return;
            }
            Session.getInstance(getApplicationContext()).setServerUrl(url);
            setResult(RESULT_OK);
            finish();
        } else if (v.getId() == R.id.server_switch_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * @return scheme://host[:port] of text (https when no scheme is given), or null when text
     *         names no host
     */
    static String normalize(String text) {
        // A null text is treated as empty, and surrounding spaces are trimmed before any check, so
        // blank input gives null.
        String value = text == null ? "" : text.trim();
        if (value.length() == 0) {
            return null;
        }
        if (!value.contains("://")) {
            value = "https://" + value;
        }
        Uri uri = Uri.parse(value);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || host.length() == 0 || !("http".equals(scheme) || "https".equals(scheme))) {
            return null;
        }
        return scheme + "://" + host + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
    }

    @Override
    protected int getRootViewId() {
        return R.id.rootview;
    }
}
