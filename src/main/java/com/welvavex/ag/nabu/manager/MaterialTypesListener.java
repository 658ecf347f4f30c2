package com.welvavex.ag.nabu.manager;

import com.welvavex.ag.nabu.entity.MaterialType;

import java.util.List;

/**
 * Listener to be notified when the material types have been fetched.
 */
public interface MaterialTypesListener {

	/**
	 * @param materialTypes the types fetched, or null when the fetch failed
	 */
	public void onMaterialTypesUpdate(List<MaterialType> materialTypes);
}
