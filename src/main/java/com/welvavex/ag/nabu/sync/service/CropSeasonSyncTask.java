/*
 * Pushes an account's locally created org crops and crop seasons on a named thread, then refreshes
 * both from the service. After the pending/scheduler gate for service id 1003, it calls
 * syncMasterData. It then sends all new org crops as one OrgCropData batch and each new crop
 * season as its own CropSeasonData, each stage followed by its refresh helper. Each stage
 * overwrites success, so the broadcast reports only the crop-season stage.
 */
package com.welvavex.ag.nabu.sync.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.crops.request.CropSeasonData;
import com.welvavex.ag.nabu.crops.request.OrgCropData;
import com.welvavex.ag.nabu.entity.CropSeason;
import com.welvavex.ag.nabu.entity.Record;
import com.welvavex.ag.nabu.sync.SyncManager;
import com.welvavex.ag.nabu.sync.SyncTask;
import com.welvavex.ag.nabu.sync.receiver.DataBackgroundReceiever;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CropSeasonSyncTask implements Runnable {

	private static final String TAG = CropSeasonSyncTask.class.getSimpleName();

	public static final String THREAD_NAME = "CropSeason sync thread";

	private transient DataManager database = null;

	private transient Session client = null;

	private transient SyncManager syncManager = null;

	private transient Context context = null;
	
	private final transient String accountId;

	public CropSeasonSyncTask(Context context,final String accId) {
		database = DataManager.getInstance(context);
		client = Session.getInstance(context);
		syncManager = SyncManager.getInstance(context);
		this.context = context;
		this.accountId = accId;
	}

	public void start() {
		if (AndroidUtils.isThreadRunning(THREAD_NAME)) {
			Log.e(TAG, "startCropSeasonSync thread already runing");
		} else {
			Thread cropSeasonSyncThread = new Thread(this, THREAD_NAME);
			cropSeasonSyncThread.start();
		}
	}

	@Override
	public void run() {

		boolean pendingOrgCrops = database.hasPendingOrgCrops(accountId);
		boolean pendingCropSeasons = database.hasPendingCropSeasons(accountId);

		// checks whether the background service is allowed to run
		BackgroundServiceScheduler backgroundServiceScheduler=BackgroundServiceScheduler.getInstance(context);

		// With nothing pending, the run proceeds only if isServiceCanRun(1003L) allows; any
		// pending org crop or crop season skips the gate.
		if (!pendingCropSeasons && !pendingOrgCrops) {
			if (!backgroundServiceScheduler.isServiceCanRun(1003L)) {
				Log.i(TAG, "CropSeasonSync thread not need to run");
				return;
			}
		} else {
			Log.i(TAG, "CropSeasonSync thread need to run");
		}
		
		boolean success = false;
		// All synchronization is done from this thread.
		Log.i(TAG, "CropSeasonSync thread started");

		// call get master data service call
		try {
			// Master data is fetched before anything is pushed. An IOException is only printed,
			// and the value is overwritten below, so it never blocks later stages.
			success = client.syncMasterData(accountId);
		} catch (IOException e) {
			e.printStackTrace();
		}

		SyncTask orgCropsAddSyncTask = null;

		if (pendingOrgCrops) {
			// if there were some actions performed on OrgCrop against the
			// service we at first should try to track them
			List<Long> masterCropIds = null;
			OrgCropData orgCropData = null;
			Record record = null;
			try {
				// action 1: created records
				List<Record> changedOrgCrops = database.getOrgCropsByAction(accountId, 1);
				if (changedOrgCrops.size() > 0) {
					Log.i(TAG, "OrgCrop Create count:" + changedOrgCrops.size());
				}

				// Only parent ids are sent, one per created org-crop Record, presized to the list
				// length. An empty list still builds one OrgCropData and starts one SyncTask,
				// because pendingOrgCrops was true.
				masterCropIds = new ArrayList<Long>(changedOrgCrops.size());
				for (Iterator iterator = changedOrgCrops.iterator(); iterator.hasNext();) {
					record = (Record) iterator.next();
					masterCropIds.add(record.getParentId());
				}

				if (orgCropData == null) {
					orgCropData = new OrgCropData(masterCropIds,accountId,context);
				}

				if (orgCropsAddSyncTask == null) {
					orgCropsAddSyncTask = new SyncTask(syncManager, orgCropData, accountId);
				} else {
					orgCropsAddSyncTask.setOrgCropData(orgCropData);
				}
				orgCropsAddSyncTask.start(false);

				success = syncOrgCrops();
			} catch (Exception ex) {
				Log.e(TAG, "Exception ", ex);
			} finally {
				// Cleared in finally whether the batch succeeded or threw; the crop-season stage
				// builds its own SyncTask.
				orgCropsAddSyncTask = null;
			}
		}else{
			success = syncOrgCrops();
		}

		SyncTask cropSeasonsAddSyncTask = null;

		if (pendingCropSeasons) {
			// if there were some actions performed on CropSeason against the
			// service we at first should try to track them
			CropSeasonData cropSeasonData = null;

			try {
				// Only created records (action 1) are pushed for crop seasons; no deleted records
				// are queried here.
				List<CropSeason> changedCropSeason = database.getCropSeasonsByAction(accountId, 1);
				if (changedCropSeason.size() > 0) {
					Log.i(TAG, "CropSeason Create count:" + changedCropSeason.size());
				}

				for (CropSeason crop : changedCropSeason) {
					// One CropSeasonData is reused. The else branch resets year, start and end
					// times, master crop id, local id and user name from each season. A null start
					// or end date throws, ending the loop and skipping syncCropSeasons.
					if (cropSeasonData == null) {
						cropSeasonData = new CropSeasonData(crop.getCropId(),
								crop.getStartDate().getTime(), crop.getEndDate().getTime(), crop.getYear(),
								crop.getId(),accountId);
					} else {
						cropSeasonData.setHarvestYear(crop.getYear());
						cropSeasonData.setStartUtc(crop.getStartDate().getTime());
						cropSeasonData.setEndUtc(crop.getEndDate().getTime());
						cropSeasonData.setMasterCropId(crop.getCropId());
						cropSeasonData.setLocalId(crop.getId());
						cropSeasonData.setUserName(accountId);
					}
					if (cropSeasonsAddSyncTask == null) {
						cropSeasonsAddSyncTask = new SyncTask(syncManager, cropSeasonData, accountId);
					} else {
						cropSeasonsAddSyncTask.setCropSeasonData(cropSeasonData);
					}
					cropSeasonsAddSyncTask.start(false);
				}

				success = syncCropSeasons();
			} catch (Exception ex) {
				Log.e(TAG, "Exception ", ex);
				// Forced false so any failure in this stage reports 0, even if master data and org
				// crops succeeded.
				success = false;
			} finally {
				cropSeasonsAddSyncTask = null;
			}

		}else{
			success = syncCropSeasons();
		}

		// Reached on every pass past the gate; 1003 matches the gate id and the broadcast's
		// service_type.
		backgroundServiceScheduler.markServiceUpdated(1003,false);
		sendStatusBroadcast(context,success?1:0);

	}

	/**
	 * Same ACTION_DATA_UPDATE broadcast as the other sync tasks, told apart by service_type 1003;
	 * status is 1 or 0.
	 */
	private static void sendStatusBroadcast(Context context, int status){
		Intent broadCastIntent = new Intent(DataBackgroundReceiever.ACTION_DATA_UPDATE);
		broadCastIntent.putExtra("success_status",status);
		broadCastIntent.putExtra("service_type", 1003);
		broadCastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		context.sendBroadcast(broadCastIntent);
	}

	/**
	 * Asks DataManager whether the table is due for a service refresh for this account; this is
	 * separate from the hasPending* flags that decide whether local records are pushed.
	 */
	private boolean hasPending(String tableName) {
		return database.isRecordDue(tableName, accountId);
	}

	/**
	 * Sends crop season requests to the service.
	 * 
	 */
	private boolean syncCropSeasons() {
		// True without a network call when the table is not due. Otherwise it returns the Session
		// result and marks synced only on success. Any IOException, UnknownHostException included,
		// returns false.
		boolean success=false;
		try {
			if (hasPending("cropSeasons")) {
				success = client.syncCropSeasons(accountId);
				if (success) {
					markSynced("cropSeasons");
				}
			}else{
				success=true;
			}
		} catch (UnknownHostException e) {
			Log.e(TAG, "Exception ", e);
		} catch (IOException e) {
			Log.e(TAG, "Exception ", e);
		}
		return success;
	}

	/**
	 * Sends org crop requests to the service.
	 * 
	 */
	private boolean syncOrgCrops() {
		// Same pattern as syncCropSeasons for the orgCrops table; runs before the crop-season
		// stage.
		boolean success=false;
		try {
			if (hasPending("orgCrops")) {
				success = client.syncOrgCrops(accountId);
				if (success) {
					markSynced("orgCrops");
				}
			}else{
				success=true;
			}
		} catch (UnknownHostException e) {
			Log.e(TAG, "Exception ", e);
		} catch (IOException e) {
			Log.e(TAG, "Exception ", e);
		}
		return success;
	}

	/**
	 * Records the table as synced for this account so hasPending reports it not due until
	 * DataManager says otherwise.
	 */
	private void markSynced(String tableName) {
		database.markSynced(tableName, accountId);
	}

}
