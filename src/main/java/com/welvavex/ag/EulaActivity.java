package com.welvavex.ag;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.welvavex.ag.nabu.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Shows the licence agreement (asset eula.html, from the folder of the device language when there
 * is one) and returns RESULT_OK when the user accepts it, RESULT_CANCELED when the user declines
 * or goes back.
 */
public abstract class EulaActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String EULA_FILE_NAME = "eula.html";
    public static final String ASSET_URL_FORMAT = "file:///android_asset/%s";
    public static final String LOCALIZED_ASSET_URL_FORMAT = "file:///android_asset/%s/%s";

    /** @return the logo shown in landscape on phones */
    protected abstract int getLogoWithoutBannerResId();

    /** @return the logo shown otherwise */
    protected abstract int getLogoResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula);
        ImageView logo = (ImageView) findViewById(R.id.eula_logo);
        if (logo != null) {
            boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            logo.setImageResource(landscape ? getLogoWithoutBannerResId() : getLogoResId());
        }
        WebView webView = (WebView) findViewById(R.id.eula_webview);
        if (webView != null) {
            webView.loadUrl(getEulaUrl());
        }
        findViewById(R.id.eula_accept).setOnClickListener(this);
        findViewById(R.id.eula_decline).setOnClickListener(this);
    }

    /**
     * @return the asset URL of the agreement in the device language, or of the default one
     */
    protected String getEulaUrl() {
        String language = Locale.getDefault().getLanguage();
        try {
            String[] files = getAssets().list(language);
            if (files != null && Arrays.asList(files).contains(getEulaFileName())) {
                return String.format(LOCALIZED_ASSET_URL_FORMAT, language, getEulaFileName());
            }
        } catch (IOException ignored) {
            // no folder for this language
        }
        return String.format(ASSET_URL_FORMAT, getEulaFileName());
    }

    protected String getEulaFileName() {
        return EULA_FILE_NAME;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.eula_accept) {
            setResult(RESULT_OK);
            finish();
        } else if (v.getId() == R.id.eula_decline) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
