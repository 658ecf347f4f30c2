/*
 * Checks the entered credentials through LoginTask and routes the user on after a success. signIn
 * validates the fields and the network, then disables the button and shows progress.
 * onLoginComplete undoes that on the UI thread and either reports a failure in the error view or
 * clears cached session data and continues. The first success on the device detours through the
 * mini tour, whose return also ends in finishSignIn. finishSignIn returns RESULT_OK with the org
 * id and, when the screen was started without startActivityForResult, starts a sync and opens the
 * record list itself.
 */
package com.welvavex.ag.nabu.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavex.ag.AgBaseActivity;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.core.task.LoginTask;
import com.welvavex.ag.nabu.session.SyncController;

/**
 * The sign-in screen: user name and password are checked by the server (Session.login through
 * LoginTask). On success the screen that asked for sign-in gets RESULT_OK; when nobody waits for
 * the result the home screen opens. The first sign-in on the device shows the mini tour first.
 * Sign up opens the registration, whose new user name and password are filled in. Back cancels.
 */
public class NabuLoginActivity extends AgBaseActivity implements View.OnClickListener, Session.Listener {

    public static final int REQUEST_SIGN_UP = 11;
    public static final int REQUEST_MINI_TOUR = 12;
    /** Default preferences key: the mini tour was shown after the first sign-in. */
    public static final String PREF_MINI_TOUR_SHOWN = "mini_tour_shown";
    public static final String EXTRA_USER_NAME = "user_name";
    public static final String EXTRA_PASSWORD = "password";

    private EditText userNameView = null;
    private EditText passwordView = null;
    private TextView errorView = null;
    private LoginTask loginTask = null;
    /**
     * This is set in onDestroy so that a late login answer doesn't touch the views of a finished
     * screen.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
            TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
            if (title != null) {
                title.setText(R.string.Sign_In);
            }
        }
        userNameView = (EditText) findViewById(R.id.login_username);
        passwordView = (EditText) findViewById(R.id.login_password);
        errorView = (TextView) findViewById(R.id.login_error);
        findViewById(R.id.login_signin).setOnClickListener(this);
        findViewById(R.id.login_signup).setOnClickListener(this);

        Session session = Session.getInstance(getApplicationContext());
        String accountName = session.getAccountName();
        // The last account name is filled in only when the field is empty.
        if (accountName != null && userNameView.getText().length() == 0) {
            userNameView.setText(accountName);
        }
        // One task is created per screen and reused for each sign-in attempt.
        loginTask = new LoginTask(this);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_signin) {
            signIn();
        } else if (v.getId() == R.id.login_signup) {
            startActivityForResult(new Intent(this, SignUpActivity.class), REQUEST_SIGN_UP);
        }
    }

    private void signIn() {
        // Only the user name is trimmed, so a password made of spaces counts as entered and is
        // sent as is.
        String userName = userNameView.getText().toString().trim();
        String password = passwordView.getText().toString();
        if (userName.length() == 0 || password.length() == 0) {
            showError(getString(R.string.registration_error_missing_fields));
            return;
        }
        if (!isNetworkAvailable(getApplicationContext())) {
            showError(getString(R.string.No_Network));
            return;
        }
        // Clears any earlier error. The button stays disabled until onLoginComplete enables it
        // again, which prevents a second attempt from starting while one is running.
        showError(null);
        findViewById(R.id.login_signin).setEnabled(false);
        showProgressDialog(R.string.Loading);
        loginTask.start(userName, password);
    }

    private void showError(String message) {
        if (errorView != null) {
            errorView.setText(message);
            // A null message hides the view, so showError(null) clears the error.
            errorView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The server's answer (on the UI thread).
     */
    @Override
    public void onLoginComplete(boolean success) {
        if (destroyed) {
            return;
        }
        dismissProgressDialog();
        findViewById(R.id.login_signin).setEnabled(true);
        if (!success) {
            showError(getString(R.string.auth_failed));
            return;
        }
        // what the app cached for the user before (organisations, names) is read anew
        ((com.welvavex.mobile.android.NabuApplication) getApplication()).clearSession();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is written before the tour starts, so the tour appears at most once per device
        // even if the user leaves it early.
        if (!prefs.getBoolean(PREF_MINI_TOUR_SHOWN, false)) {
            prefs.edit().putBoolean(PREF_MINI_TOUR_SHOWN, true).commit();
            startActivityForResult(new Intent(this, MiniTourActivity.class), REQUEST_MINI_TOUR);
            return;
        }
        finishSignIn();
    }

    private void finishSignIn() {
        Session session = Session.getInstance(getApplicationContext());
        Intent result = new Intent();
        result.putExtra("org_id", session.getOrgId());
        // The result is set before finish so that a caller waiting in onActivityResult receives
        // RESULT_OK and the org id.
        setResult(RESULT_OK, result);
        if (getCallingActivity() == null) {
            // no home waits for the result to sync the new sign-in's data (as the first sign-in's does)
            SyncController syncController = SyncController.getInstance(getApplicationContext());
            syncController.prepare();
            syncController.startSync();
            Intent home = new Intent(this, RecordListActivity.class);
            home.putExtra("org_id", session.getOrgId());
            // CLEAR_TOP removes any screens above an existing record list instead of stacking a
            // second one on top.
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
        }
        finish();
    }

    /**
     * Organisation and database changes need nothing on this screen; the empty bodies only satisfy
     * Session.Listener.
     */
    @Override
    public void onOrganizationChanged(boolean success, String orgId) {
    }

    @Override
    public void onDatabaseUpdate(boolean success, int code) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MINI_TOUR) {
            // Any tour result, even a cancel, completes the sign-in that has already succeeded.
            finishSignIn();
        } else if (requestCode == REQUEST_SIGN_UP) {
            // Only a successful sign-up that returns data fills the fields, and the user still has
            // to tap sign in.
            if (resultCode == RESULT_OK && data != null) {
                String userName = data.getStringExtra(EXTRA_USER_NAME);
                String password = data.getStringExtra(EXTRA_PASSWORD);
                if (userName != null) {
                    userNameView.setText(userName);
                }
                if (password != null) {
                    passwordView.setText(password);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press cancels, not key repeats, so holding Back doesn't finish the screen
        // twice.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getRootViewId() {
        return R.id.rootview;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return getString(R.string.Sign_In);
    }
}
