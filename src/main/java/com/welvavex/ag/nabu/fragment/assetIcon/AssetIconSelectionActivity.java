/*
 * Hosts VehicleIconSelectorFragment full-screen over a transparent window and passes it the asset
 * id and url from the launching intent's "selected_id" and "selected_url" extras, with the id
 * falling back to 0.
 */
package com.welvavex.ag.nabu.fragment.assetIcon;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.fragment.VehicleIconSelectorFragment;

/** This class manages the asset icon selection activity
 * @ClassName: AssetIconSelectionActivity */

public class AssetIconSelectionActivity extends NabuBaseActivity {

	private static final String TAG = VehicleIconSelectorFragment.class.getSimpleName();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final long assetId = getIntent().getLongExtra("selected_id", 0);
		final String assetUrl = getIntent().getStringExtra("selected_url");

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// After a recreation the fragment manager restores the fragment itself, so adding it here
		// as well would stack a second copy.
		if (savedInstanceState == null) {
			// add the selector fragment only if it is not already there
			final FragmentManager fragMan = getSupportFragmentManager();
			VehicleIconSelectorFragment fragment = (VehicleIconSelectorFragment) fragMan.findFragmentByTag(TAG);

			if (fragment == null) {
				fragment = VehicleIconSelectorFragment.newInstance(assetId, assetUrl);
				final FragmentTransaction ft = fragMan.beginTransaction();
				ft.add(android.R.id.content, fragment);
				ft.commit();
				// Runs the add at once so the fragment is attached before onCreate returns.
				fragMan.executePendingTransactions();
			}
		}
	}
}
