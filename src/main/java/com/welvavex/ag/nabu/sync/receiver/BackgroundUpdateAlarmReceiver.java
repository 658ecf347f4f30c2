/*
 * Turns a background-update broadcast into a start request for SyncBackgroundService. It forwards
 * every extra unchanged so the service can read the same service_type that picks which sync runs.
 */
package com.welvavex.ag.nabu.sync.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welvavex.ag.nabu.sync.service.SyncBackgroundService;

/**
 * This class receives the background update alarm intent and starts {@link SyncBackgroundService}.
 * 
 *
 */
public class BackgroundUpdateAlarmReceiver extends BroadcastReceiver {

	private static final String TAG = BackgroundUpdateAlarmReceiver.class.getSimpleName();

	/**
	 * The action is the class's canonical name, so senders must use this constant exactly or the
	 * broadcast is ignored.
	 */
	public static final String ACTION_BACKGROUND_UPDATE = BackgroundUpdateAlarmReceiver.class.getCanonicalName();

	
	public  void onReceive(Context context, Intent intent) {
        
		if (intent != null && intent.getAction() != null && 
				intent.getAction().equals(ACTION_BACKGROUND_UPDATE) ) {
			
			final Bundle bundle = intent.getExtras();
			final int service_type = bundle.getInt("service_type");	
			Log.i(TAG, "onReceive on BackgroundUpdateAlarmReceiver:"+ service_type);

			final Intent startServiceIntent = new Intent(context, SyncBackgroundService.class);
			startServiceIntent.setAction(SyncBackgroundService.ACTION_SYNC);
			// Copying the whole bundle keeps service_type for the service's switch.
			startServiceIntent.putExtras(bundle);
			context.startService(startServiceIntent);
			
		}
		
	}

}
