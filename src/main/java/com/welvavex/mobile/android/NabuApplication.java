/*
 * Application object that, at startup, configures crash reporting, replaces the app fonts and, in
 * debuggable builds, turns on StrictMode; afterwards it keeps the signed-in user's details in
 * memory. isCrashReportEnabled returns true, so the parent's uncaught-exception handler passes
 * each crash trace through reportCrash to sendCrashReport, which uploads it with the Session
 * singleton. String resources can be looked up by name, optionally in another locale by
 * temporarily switching the shared resource configuration. exitApplication shuts down the
 * activity, log service and Session in a fixed order, and clearSession wipes the cached user
 * fields.
 */
package com.welvavex.mobile.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;

import b.a.a.a.d_2;
import b.a.a.a.i;

import com.welvavex.ag.FontReplacer;
import com.welvavex.ag.nabu.activity.MainPageActivity;
import com.welvavex.ag.nabu.activity.NabuSplashActivity;
import com.welvavex.ag.nabu.boundary2.BoundaryManager;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.session.SyncController;
import com.welvavex.ag.nabu.core.crash.report.ErrorLogEntry;
import com.welvavex.ag.nabu.logs.message.LogMessage;
import com.welvavex.ag.nabu.entity.Organization;
import com.welvavex.ag.nabu.record.RecordManager;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.ag.nabu.cloud.api.crash.CrashLogStore;
import com.welvavex.cloud.api.service.TokenProvider;
import com.welvavex.geo.WeatherClient;
import com.welvavex.geo.auth.ServiceException;
import com.welvavex.dealer.DealerManager;
import com.welvavex.dealer.data.DealerStore;
import com.welvavex.mobile.android.log.LogManager;
import com.welvavex.mobile.android.log.LogReaderService;
import com.welvavex.mobile.gps.GpsFix;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.auth.InvalidCredentialsException;

/**
 * Common shared application context
 * 
 */
public class NabuApplication extends OutdoorsApplication {

	/**
	 * Also handed to FontReplacer.replaceIconFont during onCreate.
	 */
	public static final String ICON_FONT_PATH = "fonts/cf-font-icons.ttf";
	public static final String CROPS_FONT_PATH = "fonts/Crops.ttf";
	/**
	 * Key under which the device language is stored in the crash report dimensions.
	 */
	private static final String LOCALE_KEY = "locale";
	private static final String NOTO_SANS_REGULAR_PATH = "fonts/NotoSans-Regular.ttf";
	private static final String NOTO_SANS_BOLD_PATH = "fonts/NotoSans-Bold.ttf";
	private static final String NOTO_SANS_ITALIC_PATH = "fonts/NotoSans-Italic.ttf";
	private static final String NOTO_SANS_BOLD_ITALIC_PATH = "fonts/NotoSans-BoldItalic.ttf";

	/**
	 * Built in onCreate with app identity; sendCrashReport adds Username and OrgId properties
	 * before each upload.
	 */
	private transient ErrorLogEntry crashReporter = null;
	private transient LogMessage crashLog = null;
	/**
	 * In-memory user state set after sign-in and reset by clearSession.
	 */
	private transient List<Organization> syncItems = null;
	private transient String username = null;
	private transient String orgId = null;
	private transient String userId = null;
	private transient String orgName = null;
	private GpsFix lastFix = null;
	private GpsFix previousFix = null;
	private transient String token = null;
	private WeatherClient settings = null;

	/**
	 * Created lazily by getDataManager.
	 */
	private TokenProvider dataManager;

	@Override
	public void onCreate() {
		super.onCreate();

		// If the package lookup fails, these defaults reach the crash reporter, so the code is
		// reported as "0".
		int versionCode = 0;
		String versionName = null;
		try {
			versionName = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
			versionCode = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}
		int realApplicationFlags = this.getApplicationInfo().flags;
		// The FLAG_DEBUGGABLE bit in the application flags tells debuggable builds from release
		// builds.
		boolean isDebuggable = (0 != (realApplicationFlags & ApplicationInfo.FLAG_DEBUGGABLE));
		// Release builds run the crash reporting setup in this branch; debuggable builds make the
		// single call in the else branch instead.
		if (!isDebuggable) {
			com.a.a.h CRASH_REPORTER = new com.a.a.h();
			new d_2.a_2(this).a(new i[] { CRASH_REPORTER }).a(true).a();
			d_2.a(this, CRASH_REPORTER);
			com.a.a.h.f().a(true);
		} else {
			com.google.android.gms.analytics.c_2.a((Context) this).a(true);
		}

		// Capacity 1, as only the locale entry is stored.
		HashMap<String, Object> dimensions = new HashMap<String, Object>(1);
		dimensions.put(LOCALE_KEY, Locale.getDefault().getLanguage());
		// The fixed name plus version name and code identify the app in every report.
		crashReporter = new ErrorLogEntry(this, "MobileField", versionName,
				String.valueOf(versionCode), dimensions);
		crashLog = new LogMessage(1);

		try {
			// FontReplacer failures by reflection are logged and startup continues.
			FontReplacer tApplication = new FontReplacer();
			tApplication.replaceTextFonts(this, NOTO_SANS_REGULAR_PATH,
					NOTO_SANS_BOLD_PATH, NOTO_SANS_ITALIC_PATH,
					NOTO_SANS_BOLD_ITALIC_PATH);
			tApplication.replaceIconFont(this, ICON_FONT_PATH);
		} catch (NoSuchFieldException e) {
			Log.e(NabuApplication.class.getSimpleName(), e.getMessage(), e);
		} catch (IllegalAccessException e) {
			Log.e(NabuApplication.class.getSimpleName(), e.getMessage(), e);
		}

		// Runs last, after crash reporting and font setup.
		enableStrictMode();
	}

	private void enableStrictMode() {
		// Only for debuggable builds
		int realApplicationFlags = this.getApplicationInfo().flags;
        boolean isDebuggable = (0 != (realApplicationFlags & ApplicationInfo.FLAG_DEBUGGABLE));
		boolean on = isDebuggable;
		if (on) {
			// API 11 and later get the full thread policy and a VM policy; API 9 and 10 get a
			// reduced set; below 9 StrictMode does not exist, so nothing is set.
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				// penaltyDeathOnNetwork makes any network call on the main thread crash a
				// debuggable build.
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectCustomSlowCalls().detectDiskReads()
						.detectDiskWrites().detectNetwork()
						.detectAll()
						.penaltyDropBox().penaltyDeathOnNetwork()
						.penaltyLog().penaltyFlashScreen().build());
				try {
					// Each setClassInstanceLimit with 1 flags a second live instance of that
					// class; if any Class.forName lookup fails, the whole VM policy is skipped.
					StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
							.detectLeakedSqlLiteObjects()
							.detectActivityLeaks()
							.detectLeakedClosableObjects().penaltyLog()
							.penaltyDropBox()
							.setClassInstanceLimit(
									Class.forName(RecordManager.class
											.getCanonicalName()), 1)
							.setClassInstanceLimit(
									Class.forName(Session.class
											.getCanonicalName()), 1)
							.setClassInstanceLimit(
									Class.forName(WeatherClient.class
											.getCanonicalName()), 1)
							.setClassInstanceLimit(
									Class.forName(LogManager.class
											.getCanonicalName()), 1)
							.setClassInstanceLimit(
									Class.forName(BoundaryManager.class
											.getCanonicalName()), 1)
							.setClassInstanceLimit(
									Class.forName(DataManager.class
											.getCanonicalName()), 1)
							.setClassInstanceLimit(
									Class.forName(DealerManager.class
											.getCanonicalName()), 1)
							.setClassInstanceLimit(
									Class.forName(DealerStore.class
											.getCanonicalName()), 1)
							.setClassInstanceLimit(
									Class.forName(SyncController.class
											.getCanonicalName()), 1).penaltyLog()
							.build());
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

			} else if (android.os.Build.VERSION.SDK_INT >= 9) {
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectDiskReads().detectDiskWrites().detectNetwork()
						.penaltyLog().build());
				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
						.detectLeakedSqlLiteObjects().penaltyLog().build());
			}

		}
	}

	@Override
	public Class<?> getMainActivityClass() {
    	return MainPageActivity.class;
    }

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	

	@Override
	public Class<?> getSplashActivityClass()
	{
		return NabuSplashActivity.class;
	}

	@Override
	public boolean isCrashLogDisabled()
	{
		return true;
	}

	
    @Override
    public String getContainerId()
    {
    	return "connectedfarm";
    }

    @Override
    public boolean isCrashReportEnabled()
    {
    	return true;
    }

	/**
	 * getIdentifier returns 0 when no string has that name, getString(0) then throws
	 * NotFoundException, and the name itself is returned; a null name returns null.
	 */
	public String getStringByName(String name) {
		if (null != name) {
			try {
				String packageName = getPackageName();
				int id = getResources().getIdentifier(name, "string", packageName);
				return getString(id);
			} catch (Resources.NotFoundException e){
			}

		}

		return name;
	}

	/**
	 * The lookup reads the application's shared Resources after switching them to newLocale;
	 * newResource only resolves the identifier. An unknown name returns the name unchanged, and
	 * the old locale is restored afterwards.
	 */
	public String getLocalizedString(Locale newLocale, String name) {

		String res = null;
		Locale oldLocale = null;
		boolean localeChanged = false;
		try {
			Resources currentResources = getResources();
			AssetManager assets = currentResources.getAssets();
			DisplayMetrics metrics = currentResources.getDisplayMetrics();
			Configuration config = new Configuration(
					currentResources.getConfiguration());
			oldLocale = config.locale;
			config.locale = newLocale;
			// This changes the shared application resources, so any other lookup made before the
			// restore below also sees newLocale.
			currentResources.updateConfiguration(config, null);
			// Set only after the update succeeded, so the restore runs only when the locale was
			// actually changed.
			localeChanged = true;
			Resources newResource = new Resources(assets, metrics, config);
			int id = newResource.getIdentifier(name,
					"string", getPackageName());
			res = getString(id);
		} catch (Resources.NotFoundException e) {
			res = name;
		}

		// Restore the previous locale
		if (localeChanged) {
			try {
				Resources newResources = getResources();
				newResources.getDisplayMetrics();
				Configuration newConfig = new Configuration(
						newResources.getConfiguration());
				newConfig.locale = oldLocale;
				// Puts back the locale saved before the switch; a NotFoundException during the
				// restore is ignored.
				newResources.updateConfiguration(newConfig, null);
			} catch (Resources.NotFoundException e) {
			}
		}

		return res;
	}

	@Override
	public void reportCrash(String formatedErrorData) {
		sendCrashReport(formatedErrorData);

	}

	/**
	 * Send crash report
	 * 
	 * @param formatedErrorData
	 */
	private void sendCrashReport(String formatedErrorData) {

		// The Session singleton supplies the username and org ID attached to the report and
		// performs the upload.
		final Session session = Session.getInstance(NabuApplication.this);

		Log.i("ACDC", "Crash Log:" + formatedErrorData);
		// UnknownHostException is caught before IOException because it is a subclass; the reverse
		// order would not compile.
		try {
			crashLog.setLogData(formatedErrorData);
			crashReporter.addProperty("Username:", session.getUsername());
			crashReporter.addProperty("OrgId:", session.getOrgId());
			// Stored crash logs are cleared only when the send reports success; otherwise they are
			// kept.
			boolean result = session.sendErrorLog(crashReporter, crashLog);
			Log.i("ACDC", "Crash send status :" + result);
			if(result){
				CrashLogStore.getInstance(getApplicationContext()).clear();
			}
		} catch (UnknownHostException unkHostExce) {
			// No Network
			Log.e("ACDC", unkHostExce.getMessage(), unkHostExce);
		} catch (IOException ioExce) {
			// IOException
			Log.e("ACDC", ioExce.getMessage(), ioExce);
		}
	}

	@Override
	public String getAppName() {
    	return 	getString(com.welvavex.ag.nabu.R.string.App_Name);
    }

	protected void stopLogService() {
		Intent intent = new Intent(this, LogReaderService.class);
		intent.setAction(LogReaderService.class.getSimpleName());
		stopService(intent);
	}

	public List<Organization> getOrganizations() {
		return this.syncItems;
	}

	public void setOrganizations(List<Organization> syncItems) {
		this.syncItems = syncItems;
	}

	public String getCurrentUserId() {
		return this.userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOrgName() {
		return this.orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgId() {
		return this.orgId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return this.token;
	}

	@Override
	public void exitApplication(WelvavexBaseActivity activity)  {
		DataManager.getInstance(getApplicationContext());
		Session.getInstance(getApplicationContext());
		// Both flags are set on the activity before the base shutdown runs.
		activity.setClosing(true);
		activity.setLoggingOut(true);
		super.exitApplication(activity);
		// The log reader service is stopped, then the LogManager instance, and Session.reset runs
		// last.
		stopLogService();
		LogManager logService = LogManager.getInstance(getApplicationContext());
		if(logService != null) {
			logService.stop();
		}
		Session.reset();
	}

	public WeatherClient getWeatherClient() {
		return getSettings();
	}

	public String getLocalizedLabel(String name) {
		return getStringByName(name);
	}

	public String getLocalizedName(String name) {
		return getStringByName(name);
	}

	/**
	 * @return true once a unit system was chosen (by the user or from the user's profile)
	 */
	public boolean isMetricSet() {
		// Checks only that the preference key exists, not which unit system it holds.
		return getPreferences().contains(PREF_UNIT_SYSTEM);
	}

	/**
	 * Sets the unit system from the user's profile: 1 metric, 0 US.
	 */
	public void setMetric(int metric, Context context) {
		// 1 selects metric and any other value selects English units; the context argument is not
		// used.
		setUnitSystem(metric == 1 ? UNIT_SYSTEM_METRIC : UNIT_SYSTEM_ENGLISH);
	}

	public WeatherClient getSettings() {
		// Created on first use; unlike getDataManager this method is not synchronized.
		if (this.settings == null) {
			this.settings = new WeatherClient(this);
		}
		return this.settings;
	}

    public void clearSession()
    {
    	// Resets all six cached user fields to null.
    	setOrganizations((List)null);
        setOrgId(null);
        setUserId(null);
        setOrgName(null);
    	setUsername(null);
    	setToken(null);
    }


	/** Creates a new token provider. */
	protected TokenProvider createDataManager() {
		return new TokenProvider(this);
	}

	/** Returns the shared token provider, creating it on first use. */
	public synchronized TokenProvider getDataManager() {
		// The method is synchronized, so concurrent first calls still create a single provider.
		if (dataManager == null) {
			dataManager = createDataManager();
		}
		return dataManager;
	}

	@Override
	public String getAccessToken(String appId) {
		String token = null;
		try {
			// Uses a fresh provider from createDataManager, not the cached one, and returns null
			// on InvalidCredentialsException or ServiceException.
			token = createDataManager().getToken(appId);
		} catch (InvalidCredentialsException e) {
			e.printStackTrace();
		} catch (ServiceException e) {
			e.printStackTrace();
		}
		return token;
	}
}
