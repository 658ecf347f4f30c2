/*
 * Base application class that supplies default hooks for subclasses. When isCrashReportEnabled
 * returns true, it routes uncaught exceptions to reportCrash. The defaults here return null or
 * false and reportCrash does nothing, so crash handling and activity classes come only from
 * overrides. It also builds a version string and checks network availability.
 */
package com.welvavex.mobile.android;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welvavex.mobile.NetworkMonitor;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Common shared application context
 * 
 */
public class OutdoorsApplication extends WelvavexBaseApplication  {

	/**
	 * With crash reports enabled, an uncaught exception's trace goes to reportCrash and then to
	 * the handler that was installed before.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		if (isCrashReportEnabled()) {
			// The earlier handler is captured before being replaced so it still runs after the
			// report, keeping the normal crash behaviour.
			final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread, Throwable ex) {
					// printStackTrace writes the full trace, including causes, into the string.
					StringWriter trace = new StringWriter();
					ex.printStackTrace(new PrintWriter(trace));
					// The report runs on the crashing thread before chaining; if reportCrash
					// throws, the previous handler is not reached.
					reportCrash(trace.toString());
					if (previous != null) {
						previous.uncaughtException(thread, ex);
					}
				}
			});
		}
	}

	public Class<?> getMainActivityClass() {
		return null;
	}

	public Class<?> getSplashActivityClass()
	{
		return null;
	}
	
	public boolean isCrashLogDisabled()
	{
		return true;
	}
	
	
    public String getContainerId()
    {
    	return null;
    }
    
    /**
     * Returning false means onCreate installs no handler unless a subclass overrides this.
     */
    public boolean isCrashReportEnabled()
    {
    	return false;
    }


	public String getDisplayName() {
		return this.getString(com.welvavex.projectcore.R.string.app_name);
	}

	public String getTitle() {
		return this.getString(com.welvavex.projectcore.R.string.app_name);
	}


	public String getVersionString() {
		String versionName = "";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			// Example: versionName "3.2" and versionCode 41 give "3.2.41"; a failed lookup leaves
			// the empty string.
			versionName = packageInfo.versionName + "." + packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}
		return versionName;
	}





	/**
	 * Check for Network connection availability
	 * 
	 * @return
	 */
	public boolean isNetworkAvailable() {
		// Delegates to the NetworkMonitor singleton for this application.
		return NetworkMonitor.getInstance(OutdoorsApplication.this)
				.isNetworkAvailable();
	}


	@Override
	public String getAccessToken(String token) {
		return null;
	}

	/**
	 * Empty by default; subclasses receive the formatted stack trace here.
	 */
	public void reportCrash(String formatedErrorData) {
	}

	public String getAppName() {
		return getString(com.welvavex.projectcore.R.string.app_name);
	}

}
