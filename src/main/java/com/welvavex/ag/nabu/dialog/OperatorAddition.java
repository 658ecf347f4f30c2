/*
 * Hosts the operator screen by inflating activity_operator after the base activity setup, and
 * supplies its analytics screen name.
 */
package com.welvavex.ag.nabu.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.fragment.OperatorFragment;

public class OperatorAddition extends NabuBaseActivity {
    private static final String FRAGMENT_TAG = OperatorFragment.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction();
        OperatorFragment operatorfragment = (OperatorFragment)fragmentManager.findFragmentByTag(FRAGMENT_TAG);
		setContentView(R.layout.activity_operator);
		
	}

	/**
	 * Defers entirely to the base class, which passes results on to its fragments.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	   @Override
	    protected String getAnalyticsScreenName()
	    {
	        return getString(R.string.Analytics_Screen_AddOperator);
	    }
}
