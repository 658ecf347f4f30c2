/*
 * Builds the about screen: onCreate fills the toolbar title, logo and version from the layout and
 * points five buttons at onClick. onClick sends the three web links through getUrlSetting and then
 * openUrl, and the two asset pages through openPage to the subclass's help screen. Every address,
 * page name, the logo and the help activity class come from the abstract getters, so a subclass
 * supplies all content. The analytics checkbox mirrors the application's flag and reports each
 * change to onAnalyticsToggled. Each view lookup is null-checked, so a layout may leave any of
 * these views out.
 */
package com.welvavex.ag.settings;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavex.ag.AgBaseActivity;
import com.welvavex.ag.nabu.R;

/**
 * The about screen: logo, version, links to the licence, privacy and data use pages (browser),
 * the legal notices and the help page (assets, shown on the help screen), and the analytics switch.
 */
public abstract class AboutActivity extends AgBaseActivity implements View.OnClickListener {

    /** Default preferences keys that can replace the pages' addresses. */
    public static final String PREF_EULA_URL = "eula_url";
    public static final String PREF_PRIVACY_URL = "privacy_url";
    public static final String PREF_DATA_USE_URL = "data_use_url";

    private String unlockCode = null;

    protected abstract Class<?> getHelpActivityClass();

    protected abstract String getDataUseUrl();

    protected abstract String getPrivacyUrl();

    protected abstract String getLegalNoticesPage();

    protected abstract String getHelpPage();

    protected abstract String getEulaUrl();

    protected abstract Drawable getLogoDrawable();

    /** Called after the user switched analytics on or off. */
    protected void onAnalyticsToggled(boolean isChecked) {
    }

    public void setUnlockCode(String unlockCode) {
        this.unlockCode = unlockCode;
    }

    public String getUnlockCode() {
        return unlockCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Without a toolbar in the layout, the action bar setup and title are skipped, and the
        // rest of the screen still loads.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
            if (title != null) {
                title.setText(R.string.about);
            }
        }
        ImageView logo = (ImageView) findViewById(R.id.about_logo);
        if (logo != null) {
            logo.setImageDrawable(getLogoDrawable());
        }
        TextView version = (TextView) findViewById(R.id.about_version);
        if (version != null) {
            // Name and code are joined with a dot, so a version name "2.1" with code 45 shows as
            // "2.1.45".
            version.setText(getVersionName() + "." + getVersionCode());
        }
        // All five buttons share this activity as their click listener, and onClick tells them
        // apart by view id.
        int[] buttons = {R.id.about_eula, R.id.about_privacy, R.id.about_data_use, R.id.about_legal, R.id.about_help};
        for (int id : buttons) {
            View v = findViewById(id);
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
        CheckBox analytics = (CheckBox) findViewById(R.id.about_analytics);
        if (analytics != null) {
            // The box is checked before its listener is attached, so showing the stored state
            // neither writes the flag back nor calls onAnalyticsToggled.
            analytics.setChecked(getWelvavexApplication().isAnalyticsEnabled());
            analytics.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    getWelvavexApplication().setAnalyticsEnabled(isChecked);
                    onAnalyticsToggled(isChecked);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // For each web link, a stored preference under the matching key wins over the subclass's
        // default address.
        if (id == R.id.about_eula) {
            openUrl(getUrlSetting(PREF_EULA_URL, getEulaUrl()));
        } else if (id == R.id.about_privacy) {
            openUrl(getUrlSetting(PREF_PRIVACY_URL, getPrivacyUrl()));
        } else if (id == R.id.about_data_use) {
            openUrl(getUrlSetting(PREF_DATA_USE_URL, getDataUseUrl()));
        } else if (id == R.id.about_legal) {
            openPage(getLegalNoticesPage());
        } else if (id == R.id.about_help) {
            openPage(getHelpPage());
        }
    }

    /**
     * @return the address stored in the default preferences under key, else url
     */
    protected String getUrlSetting(String key, String url) {
        // getString returns url when the key is absent, so the subclass default holds until a
        // preference is stored under that key.
        return android.preference.PreferenceManager.getDefaultSharedPreferences(this).getString(key, url);
    }

    /** Opens url in the browser. */
    protected void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Without an app that can show the address, the tap does nothing rather than startActivity
        // throwing ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /** Shows the asset page on the help screen. */
    protected void openPage(String page) {
        Intent intent = new Intent(this, getHelpActivityClass());
        intent.putExtra(HelpActivity.EXTRA_PAGE, page);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow turned on in onCreate closes this screen, like Back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
