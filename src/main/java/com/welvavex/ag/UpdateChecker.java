/*
 * Runs a throttled update check: checkForUpdate stamps the time in the default shared preferences,
 * starts watching which screen is resumed, and loads the version info JSON, whose callback
 * onVersionInfo compares its versionCode with the installed one. The dialog goes to the
 * constructing activity, or to the last resumed screen when that activity is finishing. If the
 * chosen screen is itself finishing, the info waits for the next resume. The last check time and
 * the ignored version persist across launches.
 */
package com.welvavex.ag;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.remote.json.loader.JsonLoader;

import org.json.JSONObject;

/**
 * Asks the version info JSON (versionCode, versionName and optionally the store address) at most
 * once per check interval and offers a newer version: update now (store page), remind me later,
 * or ignore this version.
 */
public class UpdateChecker {

    /**
     * The last check time and the ignored version are written here; the store address under
     * PREF_STORE_URL is only read, as a fallback when the JSON has no storeUrl.
     */
    private static final String PREF_LAST_CHECK = "update_last_check";
    private static final String PREF_IGNORED_VERSION = "update_ignored_version";
    private static final String PREF_STORE_URL = "redirectStoreUrl_Android";

    private final Activity activity;
    private String versionInfoUrl = null;
    private int updateButtonText = android.R.string.ok;
    private int remindButtonText = android.R.string.cancel;
    /**
     * Zero leaves out the ignore button, and a titleText of zero leaves out the title.
     */
    private int ignoreButtonText = 0;
    private int titleText = 0;
    private boolean promptEnabled = true;
    private Drawable icon = null;
    private int checkIntervalHours = 24;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    public void setVersionInfoUrl(String url) {
        this.versionInfoUrl = url;
    }

    public void setUpdateButtonText(int text) {
        this.updateButtonText = text;
    }

    public void setRemindButtonText(int text) {
        this.remindButtonText = text;
    }

    public void setIgnoreButtonText(int text) {
        this.ignoreButtonText = text;
    }

    public void setTitleText(int text) {
        this.titleText = text;
    }

    public void setPromptEnabled(boolean enabled) {
        this.promptEnabled = enabled;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setCheckIntervalHours(int hours) {
        this.checkIntervalHours = hours;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Starts a check unless the last one is younger than the check interval.
     */
    public void checkForUpdate() {
        if (versionInfoUrl == null) {
            return;
        }
        long now = System.currentTimeMillis();
        long last = prefs().getLong(PREF_LAST_CHECK, 0);
        // Hours are scaled in long arithmetic: the default 24 gives 86,400,000 ms, while 1000
        // hours (3.6 billion ms) would overflow an int. A check 10 hours after the last one
        // returns here.
        if (now - last < checkIntervalHours * 3600000L) {
            return;
        }
        // The time is stored before the load, so a failed or unanswered request still waits a full
        // interval before the next try.
        prefs().edit().putLong(PREF_LAST_CHECK, now).commit();
        watchFrontScreen();
        new JsonLoader(activity, new JsonLoader.Callback() {
            @Override
            public void onLoaded(JSONObject info) {
                onVersionInfo(info);
            }
        }, versionInfoUrl);
    }

    /**
     * The screen in front while a check runs: the main page hands over to the home screen meanwhile, so an
     * answer that comes while no screen is in front waits for the next one.
     */
    private Activity frontScreen = null;
    private JSONObject waitingInfo = null;
    private final Application.ActivityLifecycleCallbacks frontScreenWatcher = new Application.ActivityLifecycleCallbacks() {
        public void onActivityResumed(Activity resumed) {
            frontScreen = resumed;
            // Replays an answer that arrived while its host was finishing. waitingInfo is cleared
            // first so the answer is handled only once.
            if (waitingInfo != null) {
                JSONObject info = waitingInfo;
                waitingInfo = null;
                onVersionInfo(info);
            }
        }
        public void onActivityCreated(Activity a, Bundle b) {
        }
        public void onActivityStarted(Activity a) {
        }
        public void onActivityPaused(Activity a) {
        }
        public void onActivityStopped(Activity a) {
        }
        public void onActivitySaveInstanceState(Activity a, Bundle b) {
        }
        public void onActivityDestroyed(Activity a) {
        }
    };

    private void watchFrontScreen() {
        frontScreen = activity;
        activity.getApplication().registerActivityLifecycleCallbacks(frontScreenWatcher);
    }

    private int installedVersionCode() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package counts as version 0, so any positive latest code is offered.
            return 0;
        }
    }

    private void onVersionInfo(JSONObject info) {
        final int latest = info.optInt("versionCode", 0);
        // A host that is itself finishing parks the info and leaves the watcher registered, so the
        // next resumed screen retries.
        Activity host = activity.isFinishing() ? frontScreen : activity;
        if (host != null && host.isFinishing()) {
            waitingInfo = info;
            return;
        }
        // From here on the answer is handled for good, so the watcher is no longer needed.
        activity.getApplication().unregisterActivityLifecycleCallbacks(frontScreenWatcher);
        // Example: with 41 installed, a latest of 42 goes on unless 42 was ignored earlier. A
        // missing versionCode reads as 0 and stops here.
        if (latest <= installedVersionCode() || latest == prefs().getInt(PREF_IGNORED_VERSION, 0)) {
            return;
        }
        String storeUrl = info.optString("storeUrl", null);
        final String url = storeUrl != null ? storeUrl : prefs().getString(PREF_STORE_URL, null);
        // With prompting off, the check still runs and records its time, but no dialog appears.
        if (!promptEnabled || host == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(host);
        if (titleText != 0) {
            builder.setTitle(titleText);
        }
        if (icon != null) {
            builder.setIcon(icon);
        }
        // Without a versionName, the message falls back to the numeric code, e.g. 42.
        builder.setMessage(info.optString("versionName", String.valueOf(latest)));
        builder.setPositiveButton(updateButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openStore(url);
            }
        });
        // Remind later stores nothing; the interval check in checkForUpdate brings the offer back
        // after checkIntervalHours.
        builder.setNeutralButton(remindButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // asked again after the next interval
            }
        });
        if (ignoreButtonText != 0) {
            builder.setNegativeButton(ignoreButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only this exact versionCode is skipped, so a later, higher code is offered
                    // again.
                    prefs().edit().putInt(PREF_IGNORED_VERSION, latest).commit();
                }
            });
        }
        builder.show();
    }

    private void openStore(String url) {
        // A null or empty address falls back to the market details page of this package. If no app
        // can open it, the exception is swallowed and nothing happens.
        Uri uri = Uri.parse(url != null && url.length() > 0 ? url : "market://details?id=" + activity.getPackageName());
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // no store on this device
        }
    }
}
