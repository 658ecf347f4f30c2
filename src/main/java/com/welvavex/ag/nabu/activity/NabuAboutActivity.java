/*
 * Fills in the hooks of the shared AboutActivity screen for this app. These include fixed privacy,
 * data-use and EULA URLs, local help and legal-notice page names, the logo, the help activity
 * class and the analytics screen name. An unlock code is set in the constructor, and the menu
 * selection extra is read before the base onCreate. Toggling analytics saves the choice in the
 * session and clears session data. The DataUpdateListener callbacks do nothing.
 */
package com.welvavex.ag.nabu.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.core.task.LoginTask;
import com.welvavex.ag.nabu.sync.receiver.DataUpdateListener;
import com.welvavex.ag.settings.AboutActivity;

/**
 * Page contains app version information, EULA, legal notices and etc.
 */

public class NabuAboutActivity extends AboutActivity implements View.OnClickListener, DataUpdateListener {
    /**
     * Each URL and page name is returned unchanged by its matching getter override.
     */
    private static final String PRIVACY_URL = "http://www.company.example/Privacy.aspx";
    private static final String DATA_USE_URL = "https://www.product.example/DataUse";
    private static final String HELP_PAGE = "field-app-help.html";
    private static final String EULA_URL = "https://www.product.example/legal/eula/";
    private static final String LEGAL_NOTICES_PAGE = "legalnotices.html";
    private transient LoginTask screenTracker = null;
    private transient Session session = null;

    /**
     * Instantiates a new NabuAboutActivity.
     */
    public NabuAboutActivity() {
        super();
        // Set in the constructor so the code is already in place before any lifecycle method of
        // the base class runs.
        this.setUnlockCode("UNLOCK_CODE_PLACEHOLDER");
    }

    /*
     * (non-Javadoc)
     * @see com.welvavex.ag.settings.AboutActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Assigned before super.onCreate, so the value is already set when the base onCreate
            // runs. A bundle without "Menu_Selection" gives 0.
            menuSelection = bundle.getInt("Menu_Selection");
        }
        super.onCreate(savedInstanceState);
        // Both objects are created after the base onCreate and kept in transient fields.
        screenTracker = new LoginTask(this);
        session = Session.getInstance(getApplicationContext());
    }

    /*
     * (non-Javadoc)
     * @see com.welvavex.ag.settings.AboutActivity#onAnalyticsToggled(boolean)
     */
    @Override
    protected void onAnalyticsToggled( boolean isChecked ) {
        Session.getInstance(getApplicationContext()).setAnalyticsEnabled(isChecked);
        // The new analytics choice is saved first, then session data is cleared with the flag set
        // to true.
        NabuSettingsActivity.clearSessionData(this, true);
    }

    /*
     * (non-Javadoc)
     * @see com.welvavex.ag.settings.AboutActivity#getAnalyticsScreenName()
     */
    @Override
    protected String getAnalyticsScreenName() {
        // The screen name comes from a string resource, so it follows the app's localized strings.
        return getString(R.string.Analytics_Screen_About);
    }

    /*
     * (non-Javadoc)
     * @see com.welvavex.ag.settings.AboutActivity#getHelpActivityClass()
     */
    @Override
    protected Class<?> getHelpActivityClass() {
        return NabuHelpActivity.class;
    }

    /*
     * (non-Javadoc)
     * @see com.welvavex.ag.settings.AboutActivity#getDataUseUrl()
     */
    @Override
    protected String getDataUseUrl() {
        return DATA_USE_URL;
    }

    /*
     * (non-Javadoc)
     * @see com.welvavex.ag.settings.AboutActivity#getPrivacyUrl()
     */
    @Override
    protected String getPrivacyUrl() {
        return PRIVACY_URL;
    }

    /*
     * (non-Javadoc)
     * @see com.welvavex.ag.settings.AboutActivity#getLegalNoticesPage()
     */
    @Override
    protected String getLegalNoticesPage() {
        return LEGAL_NOTICES_PAGE;
    }

    /*
     * (non-Javadoc)
     * @see com.welvavex.ag.settings.AboutActivity#getHelpPage()
     */
    @Override
    protected String getHelpPage() {
        return HELP_PAGE;
    }

    /*
     * (non-Javadoc)
     * @see com.welvavex.ag.settings.AboutActivity#getEulaUrl()
     */
    @Override
    protected String getEulaUrl() {
        return EULA_URL;
    }

    /*
     * (non-Javadoc)
     * @see com.welvavex.ag.settings.AboutActivity#getLogoDrawable()
     */
    @Override
    protected Drawable getLogoDrawable() {
        return getResources().getDrawable(R.drawable.logo_vertical);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.welvavex.ag.nabu.sync.receiver.DataUpdateListener#onDataRefresh()
     */
    @Override
    public void onDataRefresh() {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.welvavex.ag.nabu.sync.receiver.DataUpdateListener#onBackgroundUpdate
     * (int, int)
     */
    @Override
    public void onBackgroundUpdate( int recordId, int value ) {

    }
}
