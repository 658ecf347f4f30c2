package com.welvavex.ag.nabu.manager;

import com.welvavex.ag.nabu.entity.MaterialFormUnit;

import java.util.List;

/**
 * Listener to be notified when the applied and purchased units of measure of a material form
 * have been fetched.
 */
public interface UomListener {

	/**
	 * @param applied the applied units, or null when the fetch failed
	 * @param purchased the purchased units, or null when the fetch failed
	 */
	public void onUomsUpdate(List<MaterialFormUnit> applied, List<MaterialFormUnit> purchased);
}
