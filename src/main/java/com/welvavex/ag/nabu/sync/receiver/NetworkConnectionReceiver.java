/*
 * Watches connectivity broadcasts and reacts each time one reports a connection. It restarts all
 * background sync schedules and starts the Encoder and Uploader singletons. A disconnect only
 * updates the flag and logs. The registered flag makes register and unregister idempotent, so
 * repeated calls neither register twice nor unregister a receiver that is not registered.
 */
package com.welvavex.ag.nabu.sync.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.welvavex.ag.nabu.record.encode.Encoder;
import com.welvavex.ag.nabu.record.upload.Uploader;
import com.welvavex.ag.nabu.sync.service.BackgroundServiceScheduler;

/** Receiver to handle network connectivity of the device to server
 *  
 *
 */
public class NetworkConnectionReceiver extends BroadcastReceiver {

	private static final String TAG = NetworkConnectionReceiver.class.getSimpleName();
	private transient boolean connected = false;
	/**
	 * Tracks whether this instance is currently registered with a Context, so the register and
	 * unregister pair stays balanced.
	 */
	private boolean registered = false;
	
	/**
	 * BackgroundServiceScheduler
	 */
	private transient BackgroundServiceScheduler syncService = null;
	private transient Encoder recordStore = null;
	private transient Uploader offlineQueue = null;
	/**
	 * Constructor
	 * @param syncService {@link BackgroundServiceScheduler}
	 * @param context {@link Context}
	 */
	public NetworkConnectionReceiver(BackgroundServiceScheduler syncService, Context context) {
		this.syncService = syncService;
		// Both singletons are fetched once here and reused on every reconnect.
		this.recordStore = Encoder.getInstance(context);
		this.offlineQueue = Uploader.getInstance(context);
	}

	/**
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	public  void onReceive(Context context, Intent intent) {
        
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION) ) {
				// The extra defaults to false, so a connectivity broadcast without it is treated
				// as connected.
				if( intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {

					connected = false;
					Log.e(TAG, " net connection got disconneted ");

				} else {
					
					Log.i(TAG, " net connection established");
					connected = true;
					
					// Sync schedules restart first, then the record encoder, then the upload
					// queue.
					syncService.startAllServices();

					recordStore.start();
					offlineQueue.start();
				}
			}
		}
	}
	
	private IntentFilter createIntentFilter() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		return filter;
	}
	
	public void unregister(Context context) {
		if(registered) {
			try {
				context.unregisterReceiver(this);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}			
			this.registered = false;
		}
	}

	/**
	 * Listens only for CONNECTIVITY_ACTION, using the filter built by createIntentFilter.
	 */
	public void register(Context context) {
		if(!registered) {			
			context.registerReceiver(this, createIntentFilter());
			this.registered = true;
		}
	}
}
