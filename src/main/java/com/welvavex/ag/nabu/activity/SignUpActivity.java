/*
 * Hosts the sign-up screen by placing a SignupFragment in the window's content view. A fragment is
 * added only when none exists under its tag, so a recreated activity keeps the restored one
 * instead of stacking a second.
 */
package com.welvavex.ag.nabu.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.fragment.SignupFragment;

public class SignUpActivity extends NabuBaseActivity {

	private static final String FRAGMENT_TAG = SignupFragment.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
		if (fragment == null) {
			fragment = new SignupFragment();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(android.R.id.content, fragment, FRAGMENT_TAG);
			fragmentTransaction.commit();
		}
	}

	@Override
	protected int getRootViewId() {
		return android.R.id.content;
	}

	@Override
	public String getAnalyticsScreenName() {
		return getString(R.string.Analytics_Screen_Registration);
	}
}
