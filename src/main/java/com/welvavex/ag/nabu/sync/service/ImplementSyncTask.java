/*
 * Pushes an account's locally deleted and created implement products to the service on a named
 * thread, then refreshes implements. After the pending/scheduler gate for service id 1006, it
 * fetches master data. It then sends one CostItem per deleted (action 4) and created (action 1)
 * product through a single reused SyncTask, and calls syncImplements, whose result alone is
 * broadcast.
 */
package com.welvavex.ag.nabu.sync.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.model.item.CostItem;
import com.welvavex.ag.nabu.entity.Product;
import com.welvavex.ag.nabu.sync.SyncManager;
import com.welvavex.ag.nabu.sync.SyncTask;
import com.welvavex.ag.nabu.sync.receiver.DataBackgroundReceiever;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

public class ImplementSyncTask implements Runnable {

	private static final String TAG = ImplementSyncTask.class.getSimpleName();

	public static final String THREAD_NAME = "Implement sync thread";

	private transient DataManager database = null;

	private transient Session client = null;

	private transient SyncManager syncManager = null;

	private transient Context context = null;
	
	private final transient String accountId;

	public ImplementSyncTask(Context context,final String accId) {
		database = DataManager.getInstance(context);
		client = Session.getInstance(context);
		syncManager = SyncManager.getInstance(context);
		this.context = context;
		this.accountId = accId;
	}

	public void start() {
		// The thread name is constant, so a second task is refused while any implement sync thread
		// is alive, whatever its account.
		if (AndroidUtils.isThreadRunning(THREAD_NAME)) {
			Log.e(TAG, "startImplementSync thread already runing");
		} else {
			Thread implementSyncThread = new Thread(this, THREAD_NAME);
			implementSyncThread.start();
		}
	}

	@Override
	public void run() {

		boolean hasPendingImplements = database.hasPendingImplements(accountId);

		// checks whether the background service is allowed to run
		BackgroundServiceScheduler backgroundServiceScheduler=BackgroundServiceScheduler.getInstance(context);
		// The gate applies only with nothing pending; pending implements are pushed even when
		// isServiceCanRun(1006L) would refuse.
		if (!hasPendingImplements) {
			if (!backgroundServiceScheduler.isServiceCanRun(1006L)) {
				Log.i(TAG, "ImplementSync thread not need to run");
				return;
			}
		} else {
			Log.i(TAG, "ImplementSync thread need to run");
		}
		boolean success = false;
		
		// call get master data service call
		try {
			// An IOException is only printed; the value is replaced by the implements stage, so
			// master data failure never blocks it.
			success = client.syncMasterData(accountId);
		} catch (IOException e) {
			e.printStackTrace();
		}

		SyncTask implementSyncTask = null;

		if (hasPendingImplements) {
			// if there were some actions performed on Implements against the
			// service we at first should try to track them
			CostItem request = null;
			try {
				// action 4: deleted records, action 1: created records
				List<Product> changedImplements = database.getProductsByAction(accountId, 4);
				if (changedImplements.size() > 0) {
					Log.i(TAG, "Implement Delete count:" + changedImplements.size());
				}
				for (Product i : changedImplements) {
					if (request == null) {
						request = new CostItem(i.getId(), 4);
					} else {
						request.setId(i.getId());
						request.setTypeId(4);
					}
					if (implementSyncTask == null) {
						implementSyncTask = new SyncTask(syncManager, request, accountId);
					} else {
						implementSyncTask.setCostItem(request);
					}
					implementSyncTask.start(false);
				}

				changedImplements = database.getProductsByAction(accountId, 1);
				if (changedImplements.size() > 0) {
					Log.i(TAG, "Implement Create count:" + changedImplements.size());
				}
				for (Product i : changedImplements) {
					if (request == null) {
						// Built here only when no deletions ran; otherwise the else branch
						// rewrites org id, id, unit cost, name, the retired flag and type 1.
						request = new CostItem(i.getId(), i.getUnit(), i.getPrice(), 1,
								i.isActive(), i.getName());
					} else {
						request.setOrgId(accountId);
						request.setId(i.getId());
						request.setUnitCost(i.getPrice());
						request.setName(i.getName());
						request.setRetired(i.isActive());
						request.setTypeId(1);
					}
					if (implementSyncTask == null) {
						implementSyncTask = new SyncTask(syncManager, request, accountId);
					} else {
						implementSyncTask.setCostItem(request);
					}
					implementSyncTask.start(false);
				}

				// Refresh runs only after all uploads were submitted; any exception before it
				// skips the refresh.
				success = syncImplements();
			} catch (Exception ex) {
				Log.e(TAG, "Exception ", ex);
				// Forced false so an upload failure reports 0 even though master data may have
				// succeeded.
				success = false;
			} finally {
				implementSyncTask = null;
			}
		} else {
			success = syncImplements();
		}

		// Reached on every pass past the gate, whatever the outcome; 1006 matches the gate and the
		// broadcast's service_type.
		backgroundServiceScheduler.markServiceUpdated(1006,false);
		sendStatusBroadcast(context,success?1:0);
	}

	/**
	 * Same ACTION_DATA_UPDATE broadcast as the other sync tasks, with service_type 1006 and status
	 * 1 or 0.
	 */
	private static void sendStatusBroadcast(Context context, int status){
		Intent broadCastIntent = new Intent(DataBackgroundReceiever.ACTION_DATA_UPDATE);
		broadCastIntent.putExtra("success_status",status);
		broadCastIntent.putExtra("service_type", 1006);
		broadCastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		context.sendBroadcast(broadCastIntent);
	}

	/**
	 * Sends Implements add/delete requests to the service.
	 * 
	 * @return call success status
	 */
	private boolean syncImplements() {
		// True without a network call when implements are not due. Otherwise it returns the
		// Session result and marks synced only on success, so a failure leaves the table due. Any
		// IOException returns false.
		boolean success = false;
		try {
			if (database.isRecordDue("implements", accountId)) {
				success = client.syncImplements(accountId);
				if (success) {
					database.markSynced("implements", accountId);
				}
			} else {
				success = true;
			}
		} catch (UnknownHostException e) {
			Log.e(TAG, "Exception ", e);
		} catch (IOException e) {
			Log.e(TAG, "Exception ", e);
		}
		return success;
	}
}
