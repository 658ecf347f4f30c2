package com.welvavex.ag.nabu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ListView;

import com.welvavex.ag.AgBaseActivity;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.account.AccountManager;
import com.welvavex.ag.nabu.boundary2.BoundaryManager;
import com.welvavex.ag.nabu.dialog.JobCloseDialog;
import com.welvavex.ag.nabu.fragment.NabuHomeMenuFragment;
import com.welvavex.ag.nabu.record.RecordManager;
import com.welvavex.ag.nabu.record.encode.Encoder;
import com.welvavex.ag.nabu.record.upload.Uploader;
import com.welvavex.ag.nabu.resource.PicklistManager;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.session.SyncController;
import com.welvavex.ag.nabu.sync.SyncManager;
import com.welvavex.ag.nabu.sync.receiver.DataBackgroundReceiever;
import com.welvavex.ag.nabu.sync.service.BackgroundServiceScheduler;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.ag.settings.LocalCache;
import com.welvavex.mobile.DaoSession;
import com.welvavex.mobile.android.NabuApplication;
import com.welvavex.mobile.android.WelvavexBaseApplication;

import java.util.Locale;

/**
 * Base activity for all Nabu activities.
 *
 */
public abstract class NabuBaseActivity extends AgBaseActivity {
    /**
     * The account manager is created and handed this activity before anything else in onCreate,
     * including super.onCreate.
     */
    protected AccountManager accountManager = null;
    public DataManager dataManager = null;
    public BoundaryManager storageManager = null;
    protected RecordManager recordManager = null;
    private boolean receiverEnabled = false;
    private boolean receiverRegistered = false;
    private transient DataBackgroundReceiever dataReceiver = null;
    public transient Session session = null;
    protected transient String organizationId = null;
    protected PicklistManager resourceManager = null;
    protected SyncManager syncHelper = null;
    /** The same as organizationId, for the screens that read it under this name. */
    protected transient String orgId = null;
    /** The same sync manager as syncHelper. */
    protected SyncManager syncManager = null;
    /** The same session as session, handed to sync tasks. */
    protected transient Session syncHandler = null;
    /** Whether a full data sync should run once the user is signed in and online. */
    protected boolean pendingSync = false;
    private boolean mapStatePending = false;
    /** The application instance (process) that started the session. */
    private static Object sessionOwner = null;
    /** What the signed-in user may do. */
    public final UserProfile userProfile = new UserProfile();
    protected BackgroundServiceScheduler syncService = null;
    protected Encoder recordStore = null;
    protected Uploader recordCache = null;
    private SyncController sessionManager = null;
    /** The local data store (set by the main screen before the managers exist). */
    protected transient DaoSession daoSession = null;
    /** The app's cached files. */
    protected transient LocalCache offlineDataStore = null;

    public static final String ANALYTICS_KEY = "YOUR_ANALYTICS_KEY";

    public static final String ORG_ID_EXTRA = "org_id";

    public static final String MAP_DISPLAY_KEY = "Map_Display";

    /**
     * Dialog Ids
     */
    public static final int ERROR_DIALOG_ID = 1;
    public static final int ERROR_DIALOG_TYPE = 1;

    /*
     * User record start/stop status key
     */
    public static final String RECORD_STATUS_KEY = "recordStatus";

    public NabuHomeMenuFragment homeMenuFragment = null;

    @Override
    public WelvavexBaseApplication getWelvavexApplication() {
        return getNabuApplication();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // create the account manager first
        accountManager = AccountManager.getInstance(getApplicationContext());
        accountManager.addListener(this);

        setAnalyticsKey(ANALYTICS_KEY);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Stays null when the launching intent has no extras or no org_id entry; getOrgId then
            // returns null.
            organizationId = bundle.getString(ORG_ID_EXTRA);
        }

        dataManager = DataManager.getInstance(getApplicationContext());
        // The organization flag stays set only if the database is also open; a closed database
        // clears it before super.onCreate runs.
        boolean orgStatus = dataManager.isOrganizationFlag() && dataManager.isDbOpen();
        // set the show splash screen flag
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        dataManager.setOrganizationFlag(orgStatus);
        // The preference is rewritten only when it is currently false, so showSplash ends up true
        // whenever the organization flag holds. A missing key reads as true and is left unwritten.
        if (dataManager.isOrganizationFlag() && (prefs.getBoolean("showSplash", true) == false)) {
            // reset splash
            prefs.edit().putBoolean("showSplash", true).commit();
        }
        // The parent onCreate runs before the managers below are assigned. Anything it triggers
        // sees session, storageManager and the other manager fields still null.
        super.onCreate(savedInstanceState);

        // create the managers
        session = Session.getInstance(getApplicationContext());
        storageManager = BoundaryManager.getInstance(getApplicationContext());
        sessionManager = SyncController.getInstance(getApplication());
        recordManager = RecordManager.getInstance(getApplicationContext());

        resourceManager = PicklistManager.getInstance(getApplicationContext());
        syncHelper = SyncManager.getInstance(getApplicationContext());
        syncManager = syncHelper;
        syncHandler = session;
        orgId = organizationId;
        syncService = BackgroundServiceScheduler.getInstance(getApplicationContext());
        recordStore = Encoder.getInstance(getApplicationContext());
        recordCache = Uploader.getInstance(getApplicationContext());
        offlineDataStore = new LocalCache(getApplicationContext());

        // Must follow the session assignment above, because setupPickers starts that session.
        setupPickers();
    }

    /**
     * Makes the session available before onCreate has run (the main screen's start).
     */
    protected void initSession() {
        if (session == null) {
            session = Session.getInstance(getApplicationContext());
        }
        if (organizationId == null) {
            organizationId = session.getOrgId();
        }
    }

    /**
     * @return true when this process already started the session (the screen was made again
     *         while the app kept running), false on a cold start
     */
    protected boolean isSessionRestored() {
        return sessionOwner == getApplication();
    }

    /**
     * Starts the user session
     */
    private void setupPickers() {
        session.startSession();
        sessionOwner = getApplication();
    }

    /**
     * Takes effect only at the next onResume or onPause; it neither registers nor unregisters the
     * receiver by itself.
     */
    public void setReceiverEnabled(boolean enabled) {
        receiverEnabled = enabled;
    }

    /**
     * onResume default
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but the menu fragment is built only once and only when the layout
        // has both drawer views.
        showStartStopTitles();

        // Stopping the services also disables the receiver, so the block below does not register
        // it on this resume.
        if (shouldStopServices()) {
            // stop all services
            BackgroundServiceScheduler.getInstance(getApplicationContext()).stopAllServices();
            setReceiverEnabled(false);
        }

        if (receiverEnabled) {
            // One receiver instance is reused across resumes; receiverRegistered keeps it from
            // being registered twice.
            if (dataReceiver == null) {
                dataReceiver = new DataBackgroundReceiever(this);
            }

            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(DataBackgroundReceiever.ACTION_DATA_UPDATE);
                // Only ACTION_DATA_UPDATE broadcasts in the default category reach the receiver.
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                registerReceiver(dataReceiver, filter);
                receiverRegistered = true;
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregister the receiver if registered
        if (receiverRegistered) {
            unregisterReceiver(dataReceiver);
            receiverRegistered = false;
        }
        // The drawer is closed on pause so the activity comes back with it closed.
        if (homeMenuFragment != null) {
            homeMenuFragment.closeDrawer();
        }
    }

    @Override
    protected void onDestroy() {
        // The account manager outlives the activity, so the listener added in onCreate goes here.
        accountManager.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void toggleNavigationDrawer() {
        homeMenuFragment.toggleDrawer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Any key closes an open drawer and is consumed; the key reaches the superclass only when
        // no drawer is open.
        if (homeMenuFragment != null && homeMenuFragment.isDrawerOpen()) {
            homeMenuFragment.closeDrawer();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Handles the incoming activity results. This will inspect and respond to specific activity result codes and pass
     * the remaining to the superclass method. You should always call the superclass method for non-explicitly handled
     * action request codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 29 logs out only on result code 2, and its other results are not passed to the
        // superclass. Request 100 always runs the logout result handler.
        if (requestCode == 29) {
            if (resultCode == 2) {
                logout(logTag);
            }
        } else if (requestCode == 100) {
            handleLogoutResult();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sets up the navigation drawer when the layout provides one
     */
    private void showStartStopTitles() {
        // Activities whose layout lacks either drawer view return here, leaving homeMenuFragment
        // null.
        if ((ListView) findViewById(R.id.left_drawer) == null) {
            return;
        }
        if ((DrawerLayout) findViewById(R.id.drawer_layout) == null) {
            return;
        }
        hideStopTime();
    }

    /**
     * Creates the home menu fragment and attaches it to the drawer layout.
     */
    private void hideStopTime() {
        // The null check makes the fragment get created once per activity instance, even though
        // every onResume reaches this method.
        if ((homeMenuFragment == null) && ((ListView) findViewById(R.id.left_drawer) != null)) {
            DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

            if (mDrawerLayout != null) {
                homeMenuFragment = new NabuHomeMenuFragment(getApplicationContext(), this);
                mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                homeMenuFragment.onCreateDrawer(mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            }
        }
    }

    /**
     * Executes on Logout. Clears cached data, stops the services and calls the parent logout handler
     */
    @Override
    public void logout(final String source) {
        // since the user is out of the app, clear cache.
        if (session.isLoggedIn()) {
            // Cleared only while the user still counts as logged in, with false here;
            // clearSessionData below passes true instead.
            NabuSettingsActivity.clearSessionData(getApplicationContext(), false);
        }
        if (sessionManager != null) {
            sessionManager.shutdown();
        }

        NabuSettingsActivity.interruptThreadsOnClose();
        // reset the visible map dialog to false
        RecordListActivity.setDialogShown(false, this);
        storageManager.clear();
        dataManager.clearAllCache();
        // stop all services
        syncService.stopAllServices();
        recordStore.stop();
        recordCache.stop();


        // The session ends only after the stores and background services are stopped, and just
        // before the parent logout handler runs.
        Session.endSession();

        super.logout(source);
    }

    /**
     * Clears all the session data
     */
    @Override
    protected void clearSessionData(boolean deviceOff) {
        // deviceOff is stored as the session's active flag exactly as passed.
        session.setSessionActive(deviceOff);
        NabuSettingsActivity.clearSessionData(this, true);
    }

    /**
     * Get a string resource by its name
     *
     * @param textName, name of the text message
     * @return the text
     */
    public String getStringByName(final String textName) {
        return ((NabuApplication) getApplication()).getStringByName(textName);
    }

    public String translate(Locale locale, final String s) {
        return ((NabuApplication) getApplication()).getLocalizedString(locale, s);
    }

    /**
     * Display the device type dependant UI If its a tablet show the tablet UI else the mobile UI
     *
     * @return
     */
    @Override
    public boolean isTablet() {
        // The value comes from a boolean resource, so it follows the resource qualifiers of the
        // current configuration.
        return (getResources().getBoolean(R.bool.isTablet));
    }

    /**
     * Creates a modal dialog box for the activity
     *
     * @param id
     * @return
     */
    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            // The dialog is also kept in currentDialog, including whatever the superclass returns
            // for other ids.
            case ERROR_DIALOG_ID:
                currentDialog = new JobCloseDialog(this, R.style.DialogSlideAnim, this);
                break;
            default:
                currentDialog = super.onCreateDialog(id);
                break;
        }
        return (currentDialog);
    }

    /**
     * Get a drawable resource based on its string name
     *
     * @param name
     */
    public Drawable getDrawableByName(final String name) {
        // Returns null for a null name. An unknown name gives resource id 0 from getIdentifier,
        // getDrawable then throws NotFoundException, and the catch leaves null.
        Drawable drawable = null;
        // resolve the resource ID
        if (name != null) {
            try {
                // get definitions
                String packageName = getPackageName();
                int resId = getResources().getIdentifier(name, "drawable", packageName);
                drawable = getResources().getDrawable(resId);
            } catch (Resources.NotFoundException e) {
            }
        }
        return (drawable);
    }

    /**
     * @return the org id when logged in
     */
    public String getOrgId() {
        return (organizationId);
    }

    public String getOrganizationId() {
        return getOrgId();
    }

    /**
     * The organisation changed (organizationId holds the new one): its data is to be synced.
     */
    public void onOrganizationChanged() {
        orgId = organizationId;
        pendingSync = true;
        if (homeMenuFragment != null) {
            // the side menu offers "Change org" by the user's organisations
            homeMenuFragment.loadOrganizations();
        }
        if (this instanceof com.welvavex.ag.nabu.fragment.ResultListener) {
            // a screen that syncs when its result is in (the home screen) starts the pending sync
            ((com.welvavex.ag.nabu.fragment.ResultListener) this).onFinished(true);
        }
    }

    public Session getUserSession() {
        if (session == null) {
            session = Session.getInstance(getApplicationContext());
        }
        return session;
    }

    public Session getSyncSession() {
        return getUserSession();
    }

    /**
     * @return the id of the signed-in user, stored with the values the user enters
     */
    public String getUserKey() {
        return getUserSession().getUserId();
    }

    /**
     * @return the signed-in account (user name)
     */
    public String getAccount() {
        return getUserSession().getAccountName();
    }

    /**
     * @return the language code texts are looked up for
     */
    public String getDefaultName() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * @return the application, which provides the weather client
     */
    public NabuApplication getServiceProvider() {
        return getNabuApplication();
    }

    public String localize(String name) {
        return getStringByName(name);
    }

    public String getLocalizedString(String name) {
        return getStringByName(name);
    }

    public String getLocalizedName(String name) {
        return getStringByName(name);
    }

    public String translateNutrientName(String name) {
        return getStringByName(name);
    }

    public String getDisplayText(String name) {
        return getStringByName(name);
    }

    public String translate(String name) {
        return getStringByName(name);
    }

    public String translateForLocale(Locale locale, String name) {
        return translate(locale, name);
    }

    public void showWaitDialog(int messageId) {
        showProgressDialog(messageId);
    }

    public void hideWaitDialog() {
        dismissProgressDialog();
    }

    public void enableDataUpdates(boolean enabled) {
        setReceiverEnabled(enabled);
    }

    public void setReceiveUpdates(boolean enabled) {
        setReceiverEnabled(enabled);
    }

    /**
     * @return true when the user needs no sign-in before the screen can show data
     */
    public boolean isSetupComplete() {
        return !getUserSession().isLoginRequired();
    }

    public boolean isMapStatePending() {
        return mapStatePending;
    }

    public void setMapStatePending(boolean pending) {
        this.mapStatePending = pending;
    }

    /**
     * @return whether the user may change data (not in demo mode)
     */
    public static boolean hasEditPermission(android.content.Context context) {
        return !AccountManager.getInstance(context.getApplicationContext()).isDemoMode();
    }

    /**
     * The signed-in user's rights on this device.
     */
    public class UserProfile {
        /** @return true when the user may look but not change (demo mode) */
        public boolean isReadOnly() {
            return !hasEditPermission(NabuBaseActivity.this);
        }
    }

    public static boolean canDeleteItems(NabuBaseActivity activity) {
        return hasEditPermission(activity);
    }

    /**
     * @return whether resource pick lists show their delete button (a user who may delete items)
     */
    public static boolean isShowDeleted(NabuBaseActivity activity) {
        return canDeleteItems(activity);
    }

    /**
     * @return the current record manager
     */
    public RecordManager getRecordManager() {
        return (recordManager);
    }

    /**
     * @return the application
     */
    public NabuApplication getNabuApplication() {
        // Holds only while the application class is NabuApplication; any other type throws
        // ClassCastException, as do getStringByName and translate.
        return ((NabuApplication) getApplication());
    }

    /**
     * Configures the specific analytics account
     */
    protected void configureAnalytics() {
        String username = session.getUsername();
        Log.d("test", "username is :" + username);

        // Enable dry running for internal accounts.
        if (username != null) {
            // contains is case-sensitive, and dry run is only ever switched on here, never back
            // off for other usernames.
            if (username.contains("vendor.example") || username.contains("partner.example") || username.contains("ag.cf.vendor.example")
                    || username.contains("agcf")) {
                Log.i("test", "setDryRun to true for :" + username);
                com.google.android.gms.analytics.GoogleAnalytics.getInstance(getApplicationContext()).setDryRun(true);
            }
        }
    }
}
