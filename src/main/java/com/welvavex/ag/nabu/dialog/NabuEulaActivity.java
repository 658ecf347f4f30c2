/*
 * Specializes EulaActivity by returning this app's logo drawables from its two logo hooks, one of
 * them the variant without a banner.
 */
package com.welvavex.ag.nabu.dialog;

import com.welvavex.ag.EulaActivity;
import com.welvavex.ag.nabu.R;

public class NabuEulaActivity extends EulaActivity {
	private static final String EULA_FILE_NAME = "eula.html";
	private static final String ASSET_URL_FORMAT = "file:///android_asset/%s/%s";
	public NabuEulaActivity() {
	}
	@Override
	protected int getLogoWithoutBannerResId() {
		return R.drawable.logo_without_banner;
	}

	@Override
	protected int getLogoResId() {
		return R.drawable.logo_connectedfarm;
	}
}
