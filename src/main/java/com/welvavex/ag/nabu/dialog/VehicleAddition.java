/*
 * Hosts the vehicle screen and turns on data updates for it. It keeps the VehicleFragment found by
 * tag after the layout is inflated, and clears that fragment's cost unit when a background update
 * arrives with value 1008.
 */
package com.welvavex.ag.nabu.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.fragment.VehicleFragment;
import com.welvavex.ag.nabu.sync.receiver.DataUpdateListener;

public class VehicleAddition extends NabuBaseActivity implements DataUpdateListener {
	private static final String FRAGMENT_TAG = VehicleFragment.class
			.getSimpleName();
	private VehicleFragment vehicleFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction();

		setContentView(R.layout.activity_vehicle);
		// The lookup runs after setContentView and may return null when no fragment carries this
		// tag.
		vehicleFragment = (VehicleFragment) fragmentManager
				.findFragmentByTag(FRAGMENT_TAG);
		enableDataUpdates(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected String getAnalyticsScreenName() {
		return getString(R.string.Analytics_Screen_AddAsset);
	}

	@Override
	public void onDataRefresh() {
		
	}

	@Override
	public void onBackgroundUpdate(int updateType, int value) {
        // Only the value is tested, not updateType, and the call is skipped while no fragment was
        // found.
        if(value == 1008 && vehicleFragment!= null){
        	vehicleFragment.setCostUnit(null);
    	}
		
	}
}
