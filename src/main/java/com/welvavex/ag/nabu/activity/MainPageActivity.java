/*
 * Shows the main menu and performs first-start setup. On a new state it clears the map tile cache
 * and stored credentials, picks a data source, and schedules background services. It then builds
 * the layout, adds a gesture detector on the logo, and fetches upgrade JSON into default shared
 * preferences. Each resume shows either the sign-in row or the map row, depending on login state.
 * Navigation goes through launchActivity, and onActivityResult handles login success, the exit
 * confirmation and update results, using the session, daoSession, syncService, updateChecker and
 * offlineDataStore fields inherited from NabuBaseActivity.
 */
package com.welvavex.ag.nabu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.remote.json.loader.JsonLoader;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.sync.service.BackgroundServiceScheduler;
import com.welvavex.mobile.android.WelvavexBaseActivity;
import com.welvavex.mobile.android.util.AndroidUtils;
import com.welvavex.mobile.DaoSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPageActivity extends NabuBaseActivity {
    public static final int REQUEST_UPGRADE = 6;
    public static final int REQUEST_SYNC = 7;
    public static final int REQUEST_EXIT = 8;
    private static final String LOG_TAG = "MainPageActivity";
    private static final String APP_UPGRADE_URL = "https://cdn-upgrade.example/v1/mobile/upgrade/appUpgrade.json";
    private static final String VERSION_INFO_URL = "https://cdn-versions.example/v1/mobile/versions/app/android/versionInfo.json";
    /**
     * launchActivity also copies the request code into the "Map_Display" extra. The code decides
     * whether this activity survives: REQUEST_RECORD_LIST (3) replaces it, while REQUEST_MAP (4)
     * and REQUEST_LOGIN (5) keep it on the stack and return a result.
     */
    public static final int REQUEST_RECORD_LIST = 3;
    public static final int REQUEST_MAP = 4;
    public static final int REQUEST_LOGIN = 5;
    private static final String CLASS_TAG = MainPageActivity.class.getSimpleName();
    /**
     * Created in onCreate and used only by the logo's touch listener.
     */
    private transient GestureDetector gestureDetector;
    private transient View.OnTouchListener touchListener;

    /*
     * (non-Javadoc)
     * @see
     * com.welvavex.ag.nabu.activity.NabuBaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When a saved bundle exists, isNewState takes its "state_new" value, or false if the key
        // is absent, which skips the fresh-start work below.
        if (savedInstanceState != null) {
            isNewState = savedInstanceState.getBoolean("state_new", false);

        }
        if (isNewState) {
            // Clears every file under the map tile base directory so a new state starts with an
            // empty tile cache.
            AndroidUtils.clearDirectory(org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants.TILE_PATH_BASE.getAbsolutePath());
        }
        // shouldShowSplash also stores the current version code, so it is called once per
        // onCreate. When it returns true, the EULA flag is cleared.
        if (shouldShowSplash()) {
            SplashActivity.setEulaAccepted(this, false);
        }

        if (isNewState && !isSessionRestored()) {
            initAccount();
            initSession();
            if (session.hasCredentials()) {
                // Data source 4 is kept unless the DAO session reports ready, in which case the
                // session's getDataSource(true) value replaces it.
                int preferredSource = 4;
                // daoSession and syncService are created lazily from the application context, so
                // an existing instance is reused.
                if (daoSession == null) daoSession = DaoSession.getInstance(getApplicationContext());
                if (daoSession.isReady()) {
                    preferredSource = session.getDataSource(true);
                }
                session.setDataSource(preferredSource);
            }

            if (syncService == null) syncService = BackgroundServiceScheduler.getInstance(getApplicationContext());
            // Services are scheduled and the network receiver registered only on this fresh-start
            // path, never on a restored state.
            syncService.scheduleAllServices();
            syncService.registerNetworkReceiver();
        }
        setNavigationEnabled(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        ImageView logo = (ImageView) findViewById(R.id.logo);
        // The logo forwards every touch event to a detector built on the base activity's
        // GestureListener, and reports the event as handled only when the detector consumes it.
        gestureDetector = new GestureDetector(new WelvavexBaseActivity.GestureListener(this));
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch( View v , MotionEvent event ) {
                return gestureDetector.onTouchEvent(event);
            }
        };
        logo.setOnTouchListener(touchListener);
        // Runs on every onCreate, including restored ones. It does nothing without a network
        // connection.
        checkForUpgrade();
    }

    /**
     * Creates the session if needed and erases any stored credentials and account name. If the
     * session is logged out, it also resets the record list's dialog-shown flag when that flag is
     * set.
     */
    private void initAccount() {
        if (session == null) {
            session = Session.getInstance(getApplicationContext());
        }
        if (session.hasCredentials()) {
            session.setCredentials(null, null, null);
            session.setAccountName(null);
        }
        if (session.isLoggedOut() && RecordListActivity.isDialogShown(this)) {
            RecordListActivity.setDialogShown(false, this);
        }
    }

    private boolean shouldShowSplash() {
        // Splash is shown only when the stored version is outdated and the current version is 10
        int currentVersion = getVersionCode();
        // isNewVersion compares against the previously saved code, because the new code is saved
        // only after this line, whatever the result.
        boolean shouldShow = isNewVersion(currentVersion) && currentVersion == 10;
        saveVersionCode(currentVersion);
        return shouldShow;
    }

    /*
     * (non-Javadoc)
     * @see com.welvavex.ag.nabu.activity.NabuBaseActivity#onReturnFromUpdate()
     */
    @Override
    protected void onReturnFromUpdate() {
        super.onReturnFromUpdate();
        // Shows the update prompt, then opens RecordListActivity with REQUEST_RECORD_LIST. That
        // finishes this activity through launchActivity's non-result branch, and refreshState runs
        // afterwards.
        showUpdatePrompt();
        launchActivity(RecordListActivity.class, REQUEST_RECORD_LIST);
        refreshState();
    }

    private void checkForUpgrade() {
        if (AndroidUtils.isNetworkAvailable(getApplicationContext())) {
            // The URL can be overridden by the "app_upgrade_url" setting and otherwise falls back
            // to the built-in constant. The loaded object goes straight to saveUpgradeInfo.
            new JsonLoader(this, new JsonLoader.Callback() {
                @Override
                public void onLoaded( JSONObject jsonObject ) {
                    //Save version info into share preference
                    saveUpgradeInfo(jsonObject);
                }
            }, Session.getSetting(this, "app_upgrade_url", APP_UPGRADE_URL));
        }
    }

    /**
     * Stores the two dates as epoch milliseconds, the Android store URL as a string, and each
     * top-level value that is itself a JSON object as its JSON text under the same key. For
     * example, "x":{"a":1} is saved as "x" → "{"a":1}", while plain strings and numbers other than
     * the three named keys are not stored.
     */
    private void saveUpgradeInfo( JSONObject jsonObject ) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            // SimpleDateFormat uses the default locale and time zone, so each date becomes
            // midnight local time on that day.
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
            // If either date is missing or not in MM/dd/yyyy form, parse throws before commit, and
            // nothing from this response is saved.
            editor.putLong("appPhaseOutDate", formatter.parse(jsonObject.optString("appPhaseOutDate")).getTime());
            editor.putLong("appCutOffDate", formatter.parse(jsonObject.optString("appCutOffDate")).getTime());
            editor.putString("redirectStoreUrl_Android", jsonObject.optString("redirectStoreUrl_Android"));
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                if (jsonObject.get(key) instanceof JSONObject) {
                    editor.putString(key, jsonObject.getJSONObject(key).toString());
                }
            }
            // commit writes all the staged values together and synchronously.
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    private void resetOfflineData() {
        clearOfflineData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from login switches the visible row without
        // recreating the activity.
        updateSignInVisibility();
    }

    private void updateSignInVisibility() {
        View signInView = findViewById(R.id.rl_signin);
        View mapView = findViewById(R.id.rl_map);
        // Needs session to be non-null. A logged-in user sees only the map row, and a logged-out
        // user sees only the sign-in row.
        if (!session.isLoggedOut()) {
            signInView.setVisibility(View.GONE);
            mapView.setVisibility(View.VISIBLE);
        } else {
            signInView.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
        }
    }

    public void onClick( View v ) {
        switch (v.getId()) {
            case R.id.rl_signin:
            // Both the sign-in row and the sign-in button open the login screen.
            case R.id.signin: {
                launchActivity(NabuLoginActivity.class, REQUEST_LOGIN);
                break;
            }
            case R.id.rl_map:
                launchActivity(RecordListActivity.class, REQUEST_MAP);
                break;
            default:
                break;
        }
    }

    private void launchActivity( Class<?> activityClass, int requestCode ) {
        Intent intent = new Intent(MainPageActivity.this, activityClass);
        // CLEAR_TOP removes any activities above an existing instance of the target. Every target
        // receives the session's org id.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("org_id", session.getOrgId());
        intent.putExtra("Map_Display", requestCode);
        // Requests 1, map and login remain in the main activity stack
        if (requestCode == 1 || requestCode == REQUEST_MAP || requestCode == REQUEST_LOGIN) {
            // Only the map request marks that it came from this page.
            if (requestCode == REQUEST_MAP) {
                intent.putExtra("from_main_page", true);
            }
            startActivityForResult(intent, requestCode);
        } else {
            //For all other requests, go to next activity and finish the current
            startActivity(intent);
            // Finishing here means no result ever comes back for REQUEST_RECORD_LIST, which is why
            // onActivityResult has no case for it.
            finish();
        }
    }

    /*
     * A callback method for 'back' key clicked
     */
    @Override
    public boolean onKeyDown( int keyCode , KeyEvent event ) {
        // Only the first back press (repeat count 0) shows the exit confirmation under request
        // code 29, and it is consumed. Repeats from a held key and other keys go to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showConfirmDialog(29, R.string.Exit_Title, R.string.Exit_Message, R.string.Yes, R.string.No);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult( int requestCode , int resultCode , Intent data ) {
        switch (requestCode) {
            case REQUEST_LOGIN: {
                // A successful login opens the record list with CLEAR_TOP and finishes this page.
                // Any other result leaves the page in place, and onResume updates the rows.
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(MainPageActivity.this, RecordListActivity.class);
                    intent.putExtra("org_id", session.getOrgId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                break;
            }
            case 29: {
                // For the exit dialog, only result code 2 exits the application, so any other
                // result dismisses it.
                if (resultCode == 2) {
                    exitApplication(CLASS_TAG);
                }
                break;
            }
            case 100: {
                // Request 100 is not started here. A cancelled result exits the application, and
                // any other result continues through onReturnFromUpdate.
                if (resultCode == Activity.RESULT_CANCELED) {
                    exitApplication(CLASS_TAG);
                } else {
                    onReturnFromUpdate();
                }
                break;
            }
            default: {
                // Unhandled request codes, REQUEST_MAP included, go to the base class.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    private void clearOfflineData() {
        // Called by resetOfflineData and clears the inherited offline store with the application
        // context.
        offlineDataStore.clear(getApplicationContext());
    }

    @Override
    protected int getRootViewId() {
        return R.id.rootview;
    }

    private void showUpdatePrompt() {
        // Skipped without network. The version info URL can be overridden by the
        // "version_info_url" setting, and the checker is fully configured before checkForUpdate,
        // with a 24-hour check interval.
        if (AndroidUtils.isNetworkAvailable(getApplicationContext())) {
            updateChecker.setVersionInfoUrl(Session.getSetting(this, "version_info_url", VERSION_INFO_URL));
            updateChecker.setUpdateButtonText(R.string.update_now);
            updateChecker.setRemindButtonText(R.string.remaind_me);
            updateChecker.setIgnoreButtonText(R.string.ignore_this);
            updateChecker.setPromptEnabled(true);
            updateChecker.setIcon(this.getResources().getDrawable(R.drawable.ic_launcher));
            updateChecker.setTitleText(R.string.new_update_available);
            updateChecker.setCheckIntervalHours(24);
            updateChecker.checkForUpdate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
