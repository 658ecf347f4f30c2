/*
 * Passes data-update broadcasts to the activity given at construction. It reads the success status
 * and service type from the extras and calls onBackgroundUpdate with them. The activity must
 * implement DataUpdateListener, because onReceive casts it to that type.
 */
package com.welvavex.ag.nabu.sync.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welvavex.ag.nabu.activity.NabuBaseActivity;

/**
 * Broadcaster to update data content fragment when every time any backend data/cache data got update
 * 
 * 
 */
public class DataBackgroundReceiever extends BroadcastReceiver {

	private static final String TAG = DataBackgroundReceiever.class.getSimpleName();

	/**
	 * Same action string that SyncBackgroundService.sendSyncStatus broadcasts.
	 */
	public static final String ACTION_DATA_UPDATE = DataBackgroundReceiever.class.getCanonicalName();

	public static final String EXTRA_SUCCESS_STATUS = "success_status";
	/**
	 * sendSyncStatus writes this value for true and 0 for false.
	 */
	public static final int STATUS_SUCCESS = 1;

	private transient NabuBaseActivity activity = null;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            {@link NabuBaseActivity}
	 */
	public DataBackgroundReceiever(NabuBaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 *      android.content.Intent)
	 */
	public void onReceive(Context context, Intent intent) {

		if (intent != null) {
			
			final String action = intent.getAction();
			if (action != null && action.equals(ACTION_DATA_UPDATE)) {
				
				final Bundle bundle = intent.getExtras();
				// getInt returns 0 when service_type is absent.
				final int service_type = bundle.getInt("service_type");	
				Log.i(TAG, "onReceive to background data update:" + bundle);

				// Either STATUS_SUCCESS (1) or 0, as written by sendSyncStatus.
				final int status = bundle.getInt(EXTRA_SUCCESS_STATUS);

				((DataUpdateListener) activity).onBackgroundUpdate(status, service_type);
			}
		}
	}

}
