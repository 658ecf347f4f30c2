/*
 * Extends the splash screen to show the app's version string in the versionInfo view and to send
 * one launch analytics event. The event is sent only on a fresh start. After a restore, the base
 * class has already read false into isNewState.
 */
package com.welvavex.ag.nabu.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.mobile.android.WelvavexBaseApplication;

public class NabuSplashActivity extends SplashActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView versionInfoView = (TextView) findViewById(R.id.versionInfo);
		if (versionInfoView != null) {
			versionInfoView.setText(getVersionName());
		}

		// SplashActivity.onCreate sets isNewState before this line runs. A recreated activity gets
		// false from its saved bundle, so the event is skipped.
		if (isNewState) {
			((WelvavexBaseApplication) getApplication()).trackEvent(R.string.Analytics_Applicationlaunch, R.string.Analytics_Applicationlaunch);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
		}

		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Joins versionName and versionCode with a dot, so "2.1" and 35 give "2.1.35". If the package
	 * lookup throws, the initial value is returned unchanged.
	 */
	public String getVersionName() {
		String buildNumber = "";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			buildNumber = pInfo.versionName + "." + pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return buildNumber;
	}

}
