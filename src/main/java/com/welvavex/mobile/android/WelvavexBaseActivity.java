package com.welvavex.mobile.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.welvavex.mobile.android.dialog.AlertDialogActivity;
import com.welvavex.mobile.android.dialog.ProgressDialogFragment;

/**
 * Base of every screen: starts the splash screen in front of the main screen, shows progress,
 * messages and confirmations, reports analytics events and knows the app's version.
 */
public class WelvavexBaseActivity extends AppCompatActivity {

    /** Request code of the splash screen started in front of the main screen. */
    public static final int REQUEST_SPLASH = 100;

    /** Default preferences key: use the development server instead of production. */
    public static final String PREF_USE_DEV_SERVER = "useDevServer";

    private static final String PREF_VERSION_CODE = "versionCode";
    private static final String KEY_STATE_NEW = "state_new";
    private static final String PROGRESS_TAG = "dialogFragment";

    protected String logTag = getClass().getSimpleName();

    /** Whether maps on this screen show zoom buttons. */
    public boolean zoomControlsEnabled = false;

    /** False when the screen was restored from saved state. */
    protected transient boolean isNewState = true;

    private boolean closing = false;
    private boolean loggingOut = false;
    private boolean navigationEnabled = true;
    /** True while the screen is in the foreground (between onResume and onPause). */
    protected boolean isVisible = false;

    /**
     * @return true when the development server is chosen in the settings
     */
    public static boolean useDevServer(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_USE_DEV_SERVER, false);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            isNewState = savedInstanceState.getBoolean(KEY_STATE_NEW, false);
        }
        super.onCreate(savedInstanceState);
        // The main screen shows the splash (licence, database update) first; its result comes
        // back as request REQUEST_SPLASH.
        WelvavexBaseApplication app = getWelvavexApplication();
        if (savedInstanceState == null && app != null && getClass().equals(app.getMainActivityClass())
                && app.getSplashActivityClass() != null && app.isSplashEnabled()) {
            startActivityForResult(new Intent(this, app.getSplashActivityClass()), REQUEST_SPLASH);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_STATE_NEW, false);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    protected void onPause() {
        isVisible = false;
        super.onPause();
    }

    public boolean isPaused() {
        return !isVisible;
    }

    /**
     * @return the layout of the screen, 0 when it builds its views otherwise
     */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Hides the soft keyboard of the focused view.
     */
    public void hideKeyboard() {
        View focused = getCurrentFocus();
        if (focused != null && focused.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
        }
    }

    public WelvavexBaseApplication getWelvavexApplication() {
        return (WelvavexBaseApplication) getApplication();
    }

    // ---------------------------------------------------------------------------------------
    // State

    public boolean isClosing() {
        return closing;
    }

    public void setClosing(boolean closing) {
        this.closing = closing;
    }

    public boolean isLoggingOut() {
        return loggingOut;
    }

    public void setLoggingOut(boolean loggingOut) {
        this.loggingOut = loggingOut;
    }

    public boolean isNavigationEnabled() {
        return navigationEnabled;
    }

    public void setNavigationEnabled(boolean enabled) {
        this.navigationEnabled = enabled;
    }

    /**
     * @return the id of the layout's root view, whose drawables are released on destroy; 0 for none
     */
    protected int getRootViewId() {
        return 0;
    }

    /**
     * Called when the splash screen (licence, database update) returned to the main screen.
     */
    protected void onReturnFromUpdate() {
        setNavigationEnabled(true);
    }

    /**
     * Shows the screen's state again (menus).
     */
    protected void refreshState() {
        supportInvalidateOptionsMenu();
    }

    /**
     * Closes the app.
     */
    public void exitApplication(String caller) {
        Log.i(logTag, "exit requested by " + caller);
        setClosing(true);
        getWelvavexApplication().exitApplication(this);
    }

    // ---------------------------------------------------------------------------------------
    // Version

    /**
     * @return the versionCode of the installed app, 0 if unknown
     */
    public int getVersionCode() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * @return true when versionCode is newer than the one saved by saveVersionCode
     */
    public boolean isNewVersion(int versionCode) {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(PREF_VERSION_CODE, 0) < versionCode;
    }

    public void saveVersionCode(int versionCode) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt(PREF_VERSION_CODE, versionCode);
        editor.commit();
    }

    // ---------------------------------------------------------------------------------------
    // Progress

    public void showProgressDialog(int messageId) {
        showProgressDialog(getString(messageId));
    }

    /**
     * Shows the progress dialog with the given text, or changes the text of the one showing. May
     * be called from any thread.
     */
    public void showProgressDialog(final String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog(message);
                }
            });
            return;
        }
        if (isFinishing()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag(PROGRESS_TAG);
        if (prev instanceof ProgressDialogFragment) {
            ((ProgressDialogFragment) prev).setMessage(message);
            return;
        }
        ProgressDialogFragment dialog = ProgressDialogFragment.newInstance(message);
        dialog.setup(this, false);
        fm.beginTransaction().add(dialog, PROGRESS_TAG).commitAllowingStateLoss();
    }

    /**
     * Removes the progress dialog. May be called from any thread.
     */
    public void dismissProgressDialog() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                }
            });
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        // A destroyed screen has no host to run the pending add; executing would throw.
        if (!fm.isDestroyed()) {
            fm.executePendingTransactions();
        }
        Fragment prev = fm.findFragmentByTag(PROGRESS_TAG);
        if (prev instanceof ProgressDialogFragment) {
            ((ProgressDialogFragment) prev).dismissAllowingStateLoss();
        }
    }

    public void dismissProgress() {
        dismissProgressDialog();
    }

    public void showProgress(int messageId) {
        showProgressDialog(messageId);
    }

    /**
     * @param show true shows the loading dialog, false removes it
     */
    public void showProgress(boolean show) {
        if (show) {
            showProgressDialog((String) null);
        } else {
            dismissProgressDialog();
        }
    }

    public void hideProgress() {
        dismissProgressDialog();
    }

    public void showProgressMessage(int messageId) {
        showProgressDialog(messageId);
    }

    public void hideProgressMessage() {
        dismissProgressDialog();
    }

    // ---------------------------------------------------------------------------------------
    // Messages

    public void showMessage(int messageId) {
        showMessage(getString(messageId));
    }

    /**
     * Shows a short toast. May be called from any thread.
     */
    public void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showError(int messageId) {
        showErrorMessage(messageId);
    }

    public void showAlert(int messageId) {
        showErrorMessage(messageId);
    }

    public void displayMessage(int messageId) {
        showMessage(messageId);
    }

    public void showToast(int messageId) {
        showMessage(messageId);
    }

    public void showInfoMessage(String message) {
        showMessage(message);
    }

    public void showErrorMessage(int messageId) {
        showAlertMessage(getString(messageId));
    }

    /**
     * Shows text in a dialog with an OK button. May be called from any thread.
     */
    public void showAlertMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    new AlertDialog.Builder(WelvavexBaseActivity.this).setMessage(message)
                            .setPositiveButton(android.R.string.ok, null).show();
                }
            }
        });
    }

    /**
     * Asks a question on AlertDialogActivity; the answer comes back to onActivityResult with
     * requestCode and AlertDialogActivity.RESULT_POSITIVE (2) for yes.
     */
    public void showConfirmDialog(int requestCode, int title, int message, int yes, int no) {
        Intent intent = new Intent(this, AlertDialogActivity.class);
        intent.putExtra(AlertDialogActivity.EXTRA_TITLE, title);
        intent.putExtra(AlertDialogActivity.EXTRA_MESSAGE_TEXT, getString(message));
        intent.putExtra(AlertDialogActivity.EXTRA_POSITIVE, yes);
        intent.putExtra(AlertDialogActivity.EXTRA_NEGATIVE, no);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Shows a message on AlertDialogActivity with one button.
     */
    public void showAlertDialog(int requestCode, int title, int message, int button) {
        Intent intent = new Intent(this, AlertDialogActivity.class);
        intent.putExtra(AlertDialogActivity.EXTRA_TITLE, title);
        intent.putExtra(AlertDialogActivity.EXTRA_MESSAGE_TEXT, getString(message));
        intent.putExtra(AlertDialogActivity.EXTRA_POSITIVE, button);
        startActivityForResult(intent, requestCode);
    }

    // ---------------------------------------------------------------------------------------
    // Analytics

    public void trackEvent(int category, int action) {
        getWelvavexApplication().trackEvent(category, action);
    }

    public void trackAnalytics(int category, int action) {
        trackEvent(category, action);
    }

    public void trackAction(String category, String action) {
        trackEventWithLabel(category, action, null);
    }

    public void trackEventWithLabel(String category, String action, String label) {
        getWelvavexApplication().trackEvent(category, action, label);
    }

    // ---------------------------------------------------------------------------------------

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getRootViewId() > 0) {
            View root = findViewById(getRootViewId());
            if (root != null) {
                releaseViews(root);
            }
        }
    }

    /**
     * Drops the drawable callbacks below view, so the drawables do not keep the screen alive.
     */
    private void releaseViews(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseViews(group.getChildAt(i));
            }
        }
    }

    /**
     * Listens to gestures on the logo: a long press switches between the production and the
     * development server.
     */
    public static class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private final Activity activity;

        public GestureListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            boolean dev = !prefs.getBoolean(PREF_USE_DEV_SERVER, false);
            prefs.edit().putBoolean(PREF_USE_DEV_SERVER, dev).commit();
            Toast.makeText(activity, dev ? "Development server" : "Production server", Toast.LENGTH_SHORT).show();
        }
    }
}
