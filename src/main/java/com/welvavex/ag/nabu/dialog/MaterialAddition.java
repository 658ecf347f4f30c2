/*
 * Hosts AddMaterialFragment in the material_addition container, creating it with the material type
 * taken from the launching intent.
 */
package com.welvavex.ag.nabu.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.fragment.AddMaterialFragment;

public class MaterialAddition extends NabuBaseActivity {
	public static final String MATERIAL_FRAGMENT_TAG = "MaterialFragment";

	private transient AddMaterialFragment materialFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_material);
		FragmentManager fragmentManager = getSupportFragmentManager();
		Bundle extras = getIntent().getExtras();
		// Stays -1 when the intent has no extras or no "materialType" key, and is passed to
		// newInstance unchanged.
		int materialType = -1;
		if (null != extras) {
			materialType = extras.getInt("materialType", -1);
		}
		FragmentTransaction ft = fragmentManager.beginTransaction();
		materialFragment = (AddMaterialFragment) fragmentManager
				.findFragmentByTag(MATERIAL_FRAGMENT_TAG);
		// The tag lookup comes first so that after a recreate the restored fragment is reused; a
		// new one is added and committed only when none exists.
		if (materialFragment == null) {
			materialFragment = AddMaterialFragment.newInstance(materialType);
			ft.add(R.id.material_addition, materialFragment,
					MATERIAL_FRAGMENT_TAG);
			ft.commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	   @Override
	    protected String getAnalyticsScreenName()
	    {
	        return getString(R.string.Analytics_Screen_AddMaterial);
	    }

}
