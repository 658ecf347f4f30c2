package com.welvavex.ag.nabu.manager;

import com.welvavex.ag.nabu.entity.MaterialForm;

import java.util.List;

/**
 * Listener to be notified when the material forms have been fetched.
 */
public interface MaterialFormsListener {

	/**
	 * @param materialForms the forms fetched, or null when the fetch failed
	 */
	public void onMaterialFormsUpdate(List<MaterialForm> materialForms);
}
