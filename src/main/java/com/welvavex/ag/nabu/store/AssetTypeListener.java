package com.welvavex.ag.nabu.store;

import com.welvavex.ag.nabu.entity.AssetType;

import java.util.List;

/**
 * Listener to be notified when the asset types have been loaded.
 */
public interface AssetTypeListener {

	/**
	 * @param types the types loaded, or null when the load failed
	 */
	public void onGetAssetTypeUpdate(List<AssetType> types);
}
