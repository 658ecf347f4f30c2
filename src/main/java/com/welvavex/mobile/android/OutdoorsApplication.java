package com.welvavex.mobile.android;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welvavex.mobile.NetworkMonitor;

/**
 * Common shared application context
 * 
 */
public class OutdoorsApplication extends WelvavexBaseApplication  {

	/**
	 * These defaults return null or false. Subclasses such as NabuApplication override them.
	 */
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
			// The format is name.code. For example, name "2.1" with code 45 gives "2.1.45". The
			// result is empty if the package lookup fails.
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
		return NetworkMonitor.getInstance(OutdoorsApplication.this)
				.isNetworkAvailable();
	}


	@Override
	public String getAccessToken(String token) {
		return null;
	}

	public void reportCrash(String formatedErrorData) {
	}

	public String getAppName() {
		return getString(com.welvavex.projectcore.R.string.app_name);
	}

}
