/*
 * Runs one sync job per incoming intent on the IntentService worker thread, chosen by the
 * service_type extra. onStart fetches the Session and scheduler singletons before passing the
 * intent to the base class, so both are set by the time onHandleIntent runs. onHandleIntent does
 * nothing in demo mode, after logout, without network, or when the session has no organization.
 * Otherwise it creates the matching sync task with the application context and the organization.
 * sendSyncStatus is a static helper that broadcasts a success flag for DataBackgroundReceiever.
 */
package com.welvavex.ag.nabu.sync.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.sync.receiver.DataBackgroundReceiever;
import com.welvavex.mobile.android.util.AndroidUtils;

/**
 * Service to perform background updates
 * 
 *
 */

public class SyncBackgroundService extends IntentService {
	
	private static final String TAG = SyncBackgroundService.class.getSimpleName();

	/**
	 * BackgroundUpdateAlarmReceiver sets this action when it starts the service.
	 */
	public static final String ACTION_SYNC = SyncBackgroundService.class.getCanonicalName();
	
	private Session serverClient = null;
	private BackgroundServiceScheduler syncService = null;
	
	/**
	 * Constructor.
	 */
	public SyncBackgroundService() {
		// The name labels the IntentService worker thread.
		super(TAG);		
	}	
		
	/**
	 * @see android.app.Service#onStart(android.content.Intent, int)
	 */
	@Override
	public void onStart(Intent intent, int startId) {		
		
		// These fields are assigned before super.onStart, which queues the intent for
		// onHandleIntent, so the checks below see a non-null session.
		serverClient = Session.getInstance(getApplicationContext());
		syncService = BackgroundServiceScheduler.getInstance(getApplicationContext());
		super.onStart(intent, startId);
		Log.i(TAG, "SyncBackgroundService update service started...");
	}

	/**
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		//not using bound model
		return null;
	}
	
	/**
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// These extras are the bundle forwarded by BackgroundUpdateAlarmReceiver.
		final Bundle extras = intent.getExtras();

		// Don't execute any tasks if not in a valid session or in DEMO
		if (serverClient.isDemo()) {
			Log.i(TAG, "SyncBackgroundService for demo");

		} else if (serverClient.isLoggedOut()) {
			Log.i(TAG, "User has logged out");

		} else if (!AndroidUtils.isNetworkAvailable(getApplicationContext())) {
			Log.i(TAG, "SyncBackgroundService invoke when no network");

		} else {

			// Every sync task is scoped to this organization, so without one no job runs.
			String organization = serverClient.getOrganization();
			if (organization == null) {
				Log.i(TAG, "Organization null for current user");

			} else {
				// getInt returns 0 when the key is absent, and 0 matches no case below.
				final int serviceType = extras.getInt("service_type");
				Log.i(TAG, "SyncBackgroundService onHandleIntent:"+ serviceType+","+extras);
				
				// Each case builds a new task with the application context, not the service.
				// Values without a case, such as 1005, run nothing.
				switch (serviceType) {

				case 1000:
					new OperatorSyncThread(getApplicationContext(), organization).startOperatorSync();
					break;

				case 1001:
					new AssetSyncTask(getApplicationContext(), organization).startSync();
					break;

				case 1002:
					new MaterialSyncThread(getApplicationContext(), organization).startMaterialSync();
					break;

				case 1003:
					new CropSeasonSyncTask(getApplicationContext(), organization).start();
					break;

				case 1004:
					new CffSyncTask(getApplicationContext(), organization).start();
					break;															

				case 1006:
					new ImplementSyncTask(getApplicationContext(), organization).start();
					break;
				
				case 1007:
					new TaskDownloadSyncThread(getApplicationContext(), organization).startTaskDownloadSync();
					break;
					
				case 1008:
					new OrgSettingsSyncThread(getApplicationContext(), organization).startOrgSettingsSync();
					break;
				}
			}
		}
	}
	
	
	public static void sendSyncStatus(final Context context, boolean status) {
		
		// Uses DataBackgroundReceiever's action so any registered instance receives it.
		final Intent intent = new Intent(DataBackgroundReceiever.ACTION_DATA_UPDATE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Maps true to STATUS_SUCCESS (1) and false to 0.
		intent.putExtra(DataBackgroundReceiever.EXTRA_SUCCESS_STATUS, status ? DataBackgroundReceiever.STATUS_SUCCESS : 0);
		context.sendBroadcast(intent);
	}

	/**
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "SyncBackgroundService finished ");
	}

	
}
