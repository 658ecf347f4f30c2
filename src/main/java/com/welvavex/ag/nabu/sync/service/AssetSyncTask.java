/*
 * Runs an asset sync for one organization on a named background thread. startSync launches the
 * thread only when no thread with that name is alive. run then decides whether work is needed,
 * refreshes assets through the Session, pushes locally pending deletions and then creations
 * through a SyncTask, pulls assets when they are due, and broadcasts the outcome. The DataManager,
 * Session and SyncManager singletons are fetched once in the constructor and shared by run and
 * syncAssets.
 */
package com.welvavex.ag.nabu.sync.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.core.asset.model.AssetRecord;
import com.welvavex.ag.nabu.entity.Asset;
import com.welvavex.ag.nabu.sync.SyncManager;
import com.welvavex.ag.nabu.sync.SyncTask;
import com.welvavex.ag.nabu.sync.receiver.DataBackgroundReceiever;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Sync assets from server
 */
public class AssetSyncTask implements Runnable {

	private static final String TAG = AssetSyncTask.class.getSimpleName();

   private transient DataManager dataStore = null;
   
	/**
	 * The worker thread gets this name, and startSync looks for a live thread with the same name
	 * so that two asset syncs never overlap.
	 */
	public static final String ASSET_SYNC_THREAD = "Asset sync thread";
	
	private transient final String orgId;

	private transient Session accountSession = null;
	
	private transient SyncManager syncManager=null;
	
	private transient Context context=null;

	public AssetSyncTask(Context context, String orgId) {
		this.dataStore = DataManager.getInstance(context);
		this.accountSession = Session.getInstance(context);
		this.syncManager = SyncManager.getInstance(context);
		this.context = context;
		this.orgId = orgId;
	}

	/**
	 * Returns at once; the sync itself happens in run on the new thread, and a second call while
	 * that thread is alive only logs an error.
	 */
	public void startSync()
	{
		if (AndroidUtils.isThreadRunning(ASSET_SYNC_THREAD)) {
			Log.e(TAG, "startVehicleSync thread already runing");
		} else {
			new Thread(this, ASSET_SYNC_THREAD).start();
		}
	}

	@Override
	public void run() {
	    // Pending local changes force a run; without them the scheduler decides for service 1001,
	    // and a refusal returns before any broadcast is sent.
	    boolean hasPendingAssetChanges = this.dataStore.hasPendingAssetChanges(orgId);
		
		BackgroundServiceScheduler bckScheduler = BackgroundServiceScheduler.getInstance(context);
	    if(!hasPendingAssetChanges){
	    	// 1001 identifies the asset sync service
	    	if (!bckScheduler.isServiceCanRun(1001L)) {
	    		Log.i(TAG, "VehicleSync thread not need to run");
	    		return;
	    	}
	    }else{
	    	Log.i(TAG, "VehicleSync thread need to run");
	    }

		// The broadcast status comes from the later steps, because isSuccess is reassigned in both
		// branches below; an IOException here only prints a stack trace and the sync carries on.
		boolean isSuccess = false;
		try {
			isSuccess = this.accountSession.refreshAssets(orgId);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// One AssetRecord and one SyncTask are shared by both loops: each is created on first use
		// and then overwritten with setters, so each start(false) sends the current asset's
		// values.
		AssetRecord assetRecord = null;
		if (hasPendingAssetChanges){
			SyncTask syncTask = null;

			try {
				// action code 4: assets pending deletion
				List<Asset> assetList = this.dataStore.getAssetsByAction(orgId, 4);

				if (assetList.size() > 0) {
					Log.i(TAG, ("Asset Delete count:" + assetList.size()));
				}

				for (Asset asset : assetList) {
					if (assetRecord == null) {
						assetRecord = new AssetRecord(asset.getAssetId(), 4);
					} else {
						assetRecord.setAssetId(asset.getAssetId());
						assetRecord.setStatus(4);
					}

					if (syncTask == null) {
						syncTask = new SyncTask(this.syncManager,
								assetRecord, orgId);
					} else {
						syncTask.setAssetRecord(assetRecord);
					}

					syncTask.start(false);

				}

				// action code 1: assets pending creation
				assetList = this.dataStore.getAssetsByAction(orgId, 1);

				if (assetList.size() > 0) {
					Log.i(TAG, ("Asset Create count:" + assetList.size()));
				}

				for (Asset asset : assetList) {
					if (assetRecord == null) {
						assetRecord = new AssetRecord(this.orgId, asset.getUnit(), asset.getTypeId(), 
									asset.getLabel(), asset.getCode(),
									asset.getOrgId(), asset.getGroupId(), 
									asset.getPlantId(), asset.getAssetId(), 
									asset.getWeight(), 1);
					} else {
						// The reused record is refilled with setters from the same asset fields
						// the constructor receives, and status 1 marks it as a creation.
						assetRecord.setLabel(orgId);
						assetRecord.setIconId(asset.getPlantId());
						assetRecord.setSerialNumber(asset.getUnit());
						assetRecord.setTypeId(asset.getTypeId());
						assetRecord.setName(asset.getLabel());
						assetRecord.setMakeCode(asset.getCode());
						assetRecord.setOrgId(asset.getOrgId());
						assetRecord.setGroupId(asset.getGroupId());
						assetRecord.setAssetKey(asset.getAssetId());
						assetRecord.setUnitCost(asset.getWeight());
						assetRecord.setStatus(1);
					}

					if (syncTask == null) {
						syncTask = new SyncTask(this.syncManager,
								assetRecord, orgId);
					} else {
						syncTask.setAssetRecord(assetRecord);
					}

					syncTask.start(false);

				}
				

				// If an exception is thrown before this call, false is broadcast.
				isSuccess = this.syncAssets();
				
			} catch (Exception e) {
				// Any exception in the push phase, including one from syncAssets, ends with a
				// failure broadcast.
				Log.e(TAG,"Exception ", e);
				isSuccess = false;
			}
		}else{
			isSuccess = this.syncAssets();
		}
		// The service is marked updated after every run that gets past the scheduler check,
		// whether or not the sync succeeded.
		bckScheduler.markServiceUpdated(1001, false);
		sendSyncBroadcast(context, isSuccess ? 1 : 0);
	}

	/**
	 * Announces the result as ACTION_DATA_UPDATE in the default category, carrying success_status
	 * (1 or 0) and service_type 1001 for receivers such as DataBackgroundReceiever.
	 */
	private static void sendSyncBroadcast(Context context, int status)
	{
		Intent intent=new Intent(DataBackgroundReceiever.ACTION_DATA_UPDATE);   
		intent.putExtra("success_status", status);
		intent.putExtra("service_type", 1001);
		intent.addCategory(Intent.CATEGORY_DEFAULT);	
		context.sendBroadcast(intent);
	}

	
	/**
	 * Returns true without any network call when the assets record is not due. Otherwise it
	 * fetches assets and marks the record synced only on success, so a failed fetch stays due for
	 * the next run; network errors are logged and give false.
	 */
	private boolean syncAssets(){
		boolean isSuccess = false;
		try {
			if (!this.dataStore.isRecordDue("assets",orgId)){
				// No asset update is due
				isSuccess = true;
			} else {
				isSuccess = this.accountSession.fetchAssets(orgId);
				if (isSuccess){
					this.dataStore.markSynced("assets",orgId);
				}
			}
		} catch (UnknownHostException e) {
			Log.e(TAG,"Exception ", e);
		} catch (IOException e) {
			Log.e(TAG,"Exception ", e);
		}
		
		return isSuccess;
				
	}
}
