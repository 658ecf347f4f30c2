package com.welvavex.ag.nabu.sync;

/**
 * Interface to listen to sync events
 * 
 *
 */
public interface SyncListener  {
	
	/**
	 * Sync state codes: -1 means no state, and 0 to 2 are idle, running and done.
	 */
	public static final int STATUS_NONE = -1;
	public static final int STATUS_IDLE = 0;
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_DONE = 2;
	
	/**onSyncStart
	 *starts synchronisation
	 */
	public void onSyncStart();
	
	/**onSyncProgress
	 * To check the synchronisation progess
	 */
	public void onSyncProgress(Object data, int type);
	
	/**onSyncComplete
	 * to check weather synchronisation complete or not
	 */
	public void onSyncComplete(boolean success, int type);

}
