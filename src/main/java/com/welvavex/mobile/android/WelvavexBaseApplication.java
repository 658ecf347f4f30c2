package com.welvavex.mobile.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.welvavex.mobile.android.log.LogManager;
import com.welvavex.mobile.resources.strings.StringResources;

/**
 * Base of the app's Application: font paths, the unit system setting, the splash setting,
 * analytics events, app-wide messages and closing the app.
 */
public abstract class WelvavexBaseApplication extends Application {

    private static final String TAG = WelvavexBaseApplication.class.getSimpleName();

    /** Asset paths of the fonts the screens use. */
    public static final String defaultFont = "fonts/NotoSans-Regular.ttf";
    public static final String fontName = defaultFont;
    public static final String typefaceName = "fonts/NotoSans-Bold.ttf";
    public static final String ICON_FONT = "fonts/cf-font-icons.ttf";
    public static final String iconFont = ICON_FONT;
    public static final String FONT_AWESOME = "fonts/fontawesome-webfont.ttf";

    /** Default preferences key of the unit system: 0 metric, 1 US (english). */
    public static final String PREF_UNIT_SYSTEM = "unitsys";
    public static final int UNIT_SYSTEM_METRIC = 0;
    public static final int UNIT_SYSTEM_ENGLISH = 1;

    /** Default preferences key: whether the splash screen runs when the main screen starts. */
    public static final String PREF_SHOW_SPLASH = "showSplash";

    /** Default preferences key of the analytics switch. */
    public static final String PREF_ANALYTICS = "analytics_enabled";

    /** Action of the app-wide message broadcast (extra EXTRA_MESSAGE: int type). */
    public static final String ACTION_APP_MESSAGE = "com.welvavex.mobile.android.APP_MESSAGE";
    public static final String EXTRA_MESSAGE = "message";

    @Override
    public void onCreate() {
        super.onCreate();
        StringResources.init(this);
        if (!isCrashLogDisabled()) {
            LogManager.getInstance(this).start();
        }
    }

    public abstract Class<?> getMainActivityClass();

    public abstract Class<?> getSplashActivityClass();

    public abstract boolean isCrashLogDisabled();

    public abstract String getAppName();

    /**
     * @return an access token for the given application id, or null
     */
    public abstract String getAccessToken(String appId);

    /**
     * Token for the REST method of the given name.
     */
    public String getAuthToken(String method) {
        return getAccessToken(method);
    }

    protected SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * @return true when the user chose US (english) units
     */
    public boolean isEnglishUnits() {
        return getPreferences().getInt(PREF_UNIT_SYSTEM, UNIT_SYSTEM_METRIC) == UNIT_SYSTEM_ENGLISH;
    }

    public boolean usesEnglishUnits() {
        return isEnglishUnits();
    }

    public boolean isUsUnits() {
        return isEnglishUnits();
    }

    public void setUnitSystem(int unitSystem) {
        getPreferences().edit().putInt(PREF_UNIT_SYSTEM, unitSystem).commit();
    }

    public int getUnitSystem() {
        return getPreferences().getInt(PREF_UNIT_SYSTEM, UNIT_SYSTEM_METRIC);
    }

    /**
     * @return whether the splash screen runs before the main screen
     */
    public boolean isSplashEnabled() {
        return getPreferences().getBoolean(PREF_SHOW_SPLASH, true);
    }

    public boolean isAnalyticsEnabled() {
        return getPreferences().getBoolean(PREF_ANALYTICS, true);
    }

    public void setAnalyticsEnabled(boolean enabled) {
        getPreferences().edit().putBoolean(PREF_ANALYTICS, enabled).commit();
    }

    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo(this);
    }

    /**
     * Reports an analytics event given by string resources.
     */
    public void trackEvent(int category, int action) {
        trackEvent(getString(category), getString(action), null);
    }

    public void trackEvent(String category, String action, String label) {
        if (isAnalyticsEnabled()) {
            Log.i(TAG, "event " + category + "/" + action + (label != null ? "/" + label : ""));
        }
    }

    /**
     * Tells every open screen of this app about a change (for example 2 = units changed).
     */
    public void broadcastMessage(int type, Context context) {
        Intent intent = new Intent(ACTION_APP_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, type);
        context.sendBroadcast(intent);
    }

    /**
     * Closes every screen of the app's task.
     */
    public void exitApplication(WelvavexBaseActivity activity) {
        activity.finishAffinity();
    }

    /**
     * Closes the app from any screen.
     */
    public void closeApplication(Activity activity) {
        if (activity instanceof WelvavexBaseActivity) {
            exitApplication((WelvavexBaseActivity) activity);
        } else {
            activity.finishAffinity();
        }
    }
}
