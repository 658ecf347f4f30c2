/*
 * Hosts the job title screen by inflating activity_jobtitle after the base activity setup.
 */
package com.welvavex.ag.nabu.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.fragment.JobTitleFragment;

public class JobTitleAddition extends NabuBaseActivity {
	private static final String FRAGMENT_TAG = JobTitleFragment.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction();
		JobTitleFragment operatorfragment = (JobTitleFragment)fragmentManager.findFragmentByTag(FRAGMENT_TAG);
		setContentView(R.layout.activity_jobtitle);
		
	}

	/**
	 * Defers entirely to the base class, which passes results on to its fragments.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
