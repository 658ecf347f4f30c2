package com.welvavex.ag.nabu.sync.receiver;

/**
 * To broadcast the backend data update to content fragment
 * 
 * 
 */
public interface DataUpdateListener {
	
	/**
	 * status is the EXTRA_SUCCESS_STATUS value and service_id is the service_type extra.
	 */
	public void onBackgroundUpdate(int status, int service_id);
	
	public void onDataRefresh();

}
