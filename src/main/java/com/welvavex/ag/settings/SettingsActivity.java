package com.welvavex.ag.settings;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.welvavex.ag.AgBaseActivity;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.dialog.ChangeOrgDialog;
import com.welvavex.ag.nabu.settings.UnitSystemActivity;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.android.dialog.AlertDialogActivity;
import com.welvavex.mobile.android.log.LogManager;

import java.util.ArrayList;

/**
 * The settings screen: unit system (request 8 to UnitSystemActivity), server, organisation
 * (dialog 13), sign out and clearing the app's data (confirmation, request 10, result 2).
 */
public abstract class SettingsActivity extends AgBaseActivity {

    public static final int REQUEST_UNIT_SYSTEM = 8;
    public static final int REQUEST_SERVER_SWITCH = 9;
    public static final int REQUEST_CLEAR_DATA = 10;
    public static final int DIALOG_CHANGE_ORG = 13;

    /** Default preferences key: the organisation locked the template settings. */
    public static final String PREF_TEMPLATE_LOCKED = "templateLocked";

    /** The chosen unit system (index into the unit list: 0 metric, 1 US). */
    protected int unitSystem = 0;
    protected boolean templateLocked = false;
    /** The view that started a screen whose result is pending; disabled until then. */
    protected int pendingViewId = -1;
    protected boolean resultPending = false;
    protected int lastRequest = -1;
    protected LocalCache localCache = null;
    protected LogManager logger = null;
    /** The dialog made last by the subclass's onCreateDialog. */
    protected Dialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localCache = new LocalCache(this);
        if (logger == null) {
            logger = LogManager.getInstance(getApplicationContext());
        }
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
            TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
            if (title != null) {
                title.setText(R.string.Settings);
            }
            toolbar.setNavigationIcon(getIconDrawable(R.string.f_menu_btn,
                    (int) getResources().getDimension(R.dimen.action_bar_action_item_text_size)));
        }
        loadSettings();
        initCustomSettings();
        showUnitSystem();
    }

    /**
     * Reads the stored settings.
     */
    protected void loadSettings() {
        unitSystem = getWelvavexApplication().getUnitSystem();
        templateLocked = android.preference.PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(PREF_TEMPLATE_LOCKED, false);
    }

    /** Sets up the app's own settings rows. */
    protected abstract void initCustomSettings();

    /** @return the signed-in account */
    protected abstract String getAccountName();

    /** @return the app's internal name */
    protected abstract String getInternalAppName();

    /** @return true while a user is signed in */
    protected abstract boolean isSessionActive();

    /** Deletes the app's data (runs on a worker thread). */
    protected void clearCache() {
        localCache.clearEntries();
        localCache.clearMetadata();
    }

    /** @return the question asked before the app's data is cleared */
    protected String getClearCacheMessage() {
        return getString(R.string.Clear_Cache_Message);
    }

    /** @return files offered when settings are shared */
    protected ArrayList<Uri> getShareAttachments() {
        return new ArrayList<Uri>();
    }

    /**
     * Copies the database into the log directory, from where it can be attached.
     *
     * @param external whether the database lives at databasePath (else in the app's database
     *            directory)
     * @return the copy's Uri, or null when the copy failed
     */
    protected Uri getDatabaseUri(boolean external, String databaseName, String databasePath) {
        String source = external ? databasePath : getDatabasePath(databaseName).getAbsolutePath();
        if (logger.copyFile(logger.logDirectory, databaseName, source, null)) {
            return Uri.fromFile(new java.io.File(logger.logDirectory, databaseName));
        }
        return null;
    }

    public Class<?> getAboutActivity() {
        return null;
    }

    public Class<?> getHelpActivity() {
        return null;
    }

    public Class<?> getDealerActivity() {
        return null;
    }

    public Class<?> getFeedbackActivity() {
        return null;
    }

    /**
     * Enables or disables the rows that need a signed-in user.
     */
    public void setSettingsEnabled(boolean enabled) {
        int[] ids = {R.id.settings_units, R.id.change_orgid, R.id.sign_out, R.id.category_chooser_ll,
                R.id.template_name_style_rl};
        boolean active = enabled && isSessionActive();
        for (int id : ids) {
            View v = findViewById(id);
            if (v != null) {
                v.setEnabled(id == R.id.settings_units ? enabled : active);
            }
        }
    }

    private void showUnitSystem() {
        TextView value = (TextView) findViewById(R.id.settings_units_value);
        if (value != null) {
            String[] names = getUnitSystemNames();
            value.setText(names[Math.max(0, Math.min(unitSystem, names.length - 1))]);
        }
    }

    protected String[] getUnitSystemNames() {
        return new String[] {getString(R.string.Units_Metric), getString(R.string.Units_US)};
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.settings_units) {
            startForResult(v, UnitSystemActivity.class, REQUEST_UNIT_SYSTEM);
        } else if (id == R.id.clear_app) {
            Intent intent = new Intent(this, AlertDialogActivity.class);
            intent.putExtra(AlertDialogActivity.EXTRA_TITLE, R.string.warning);
            intent.putExtra(AlertDialogActivity.EXTRA_MESSAGE_TEXT, getClearCacheMessage());
            intent.putExtra(AlertDialogActivity.EXTRA_POSITIVE, R.string.Yes);
            intent.putExtra(AlertDialogActivity.EXTRA_NEGATIVE, R.string.No);
            lastRequest = REQUEST_CLEAR_DATA;
            startActivityForResult(intent, REQUEST_CLEAR_DATA);
        }
    }

    private void startForResult(View v, Class<?> screen, int requestCode) {
        if (resultPending) {
            return;
        }
        Intent intent = new Intent(this, screen);
        if (requestCode == REQUEST_UNIT_SYSTEM) {
            intent.putExtra(UnitSystemActivity.EXTRA_DATA, getUnitSystemNames());
            intent.putExtra(UnitSystemActivity.EXTRA_INDEX, unitSystem);
        }
        pendingViewId = v.getId();
        resultPending = true;
        v.setEnabled(false);
        lastRequest = requestCode;
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_UNIT_SYSTEM) {
            if (resultCode == RESULT_OK && data != null) {
                int index = data.getIntExtra(UnitSystemActivity.EXTRA_INDEX, -1);
                if (index >= 0) {
                    unitSystem = index;
                    getWelvavexApplication().setUnitSystem(index == 1
                            ? WelvavexBaseApplication.UNIT_SYSTEM_ENGLISH : WelvavexBaseApplication.UNIT_SYSTEM_METRIC);
                    showUnitSystem();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Ends work that waits for a result when the screen goes away. */
    protected void stopPendingWork() {
        if (resultPending && pendingViewId != -1) {
            View v = findViewById(pendingViewId);
            if (v != null) {
                v.setEnabled(true);
            }
        }
    }

    /** The organisation changed: show it again. */
    public void onOrgIdChanged() {
    }

    /** Updates the options menu and the side menu. */
    public void refreshMenu() {
        supportInvalidateOptionsMenu();
        if (menuFragment != null) {
            menuFragment.refreshMenu();
        }
    }

    /** Closes the app. */
    public void closeApp(String caller) {
        exitApplication(caller);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        if (id == DIALOG_CHANGE_ORG) {
            Intent intent = new Intent(this, ChangeOrgDialog.class);
            intent.putExtra("Menu_Selection", menuSelection);
            startActivity(intent);
            return null;
        }
        return super.onCreateDialog(id);
    }
}
