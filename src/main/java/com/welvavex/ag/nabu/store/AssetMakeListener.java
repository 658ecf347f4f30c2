package com.welvavex.ag.nabu.store;

import com.welvavex.ag.nabu.entity.AssetMake;

import java.util.List;

/**
 * Listener to be notified when the asset makes have been loaded.
 */
public interface AssetMakeListener {

	/**
	 * @param makes the makes loaded, or null when the load failed
	 */
	public void onGetAssetMakesUpdate(List<AssetMake> makes);
}
