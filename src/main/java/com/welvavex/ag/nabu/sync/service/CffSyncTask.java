/*
 * Pushes an account's locally deleted and created clients, farms and fields to the service on a
 * named background thread, then refreshes those tables and the field boundaries. start() launches
 * run() unless a thread with the same name is alive. run() checks the pending flags and the
 * BackgroundServiceScheduler gate, then handles clients, farms and fields in that order. Each
 * entity's deleted (action 4) and then created (action 1) records go through one shared SyncTask
 * before the matching helper refreshes that table. Each helper calls the Session only when
 * DataManager reports the table due, and marks it synced on success.
 */
package com.welvavex.ag.nabu.sync.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.field.sync.ClientRequest;
import com.welvavex.ag.nabu.field.sync.FarmRequest;
import com.welvavex.ag.nabu.field.sync.FieldRecord;
import com.welvavex.ag.nabu.entity.Client;
import com.welvavex.ag.nabu.entity.Farm;
import com.welvavex.ag.nabu.entity.Field;
import com.welvavex.ag.nabu.sync.SyncManager;
import com.welvavex.ag.nabu.sync.SyncTask;
import com.welvavex.ag.nabu.sync.receiver.DataBackgroundReceiever;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

public class CffSyncTask implements Runnable {

	private static final String TAG = CffSyncTask.class.getSimpleName();

	public static final String THREAD_NAME = "CFF sync thread";

	/**
	 * Singletons fetched once in the constructor from the given Context and then used only from
	 * the worker thread in run().
	 */
	private transient DataManager database = null;

	private transient Session client = null;

	private transient SyncManager syncManager = null;

	private transient Context context = null;
	
	/**
	 * Scopes every DataManager query, SyncTask and Session call made by this task; fixed at
	 * construction, so one instance serves one account.
	 */
	private final transient String accountId;

	public CffSyncTask(Context context,final String accId) {
		database = DataManager.getInstance(context);
		client = Session.getInstance(context);
		syncManager = SyncManager.getInstance(context);
		this.context = context;
		this.accountId = accId;
	}

	public void start() {
		// The check uses only the constant name, not accountId, so a task for a different account
		// is also refused while any CFF thread is alive.
		if (AndroidUtils.isThreadRunning(THREAD_NAME)) {
			Log.e(TAG, "CFFSync thread already runing");
		} else {
			Thread cffSyncThread = new Thread(this, THREAD_NAME);
			cffSyncThread.start();
		}
	}

	@Override
	public void run() {
		// All synchronization is done from this thread.
		boolean pendingClients = database.hasPendingClients(accountId);
		boolean pendingFarms = database.hasPendingFarms(accountId);
		boolean pendingFields = database.hasPendingFields(accountId);

		// checks whether the background service is allowed to run
		BackgroundServiceScheduler backgroundServiceScheduler=BackgroundServiceScheduler.getInstance(context);

		// The scheduler gate applies only when nothing is pending: local edits are pushed
		// regardless, while a pure refresh runs only if isServiceCanRun(1004L) allows it.
		if (!pendingClients && !pendingFarms && !pendingFields) {
			if (!backgroundServiceScheduler.isServiceCanRun(1004L)) {
				Log.i(TAG, "CFFSync thread not need to run");
				return; // do not need to sync
			}
		} else {
			Log.i(TAG, "CFFSync thread need to run");
		}

		// one sync task is reused for clients, farms and fields
		SyncTask syncTask = null;

		// getClientsByAction for deletes runs outside the try, so a failure there leaves run().
		// Any later exception is logged and ends client handling, possibly before syncClients, and
		// the farm stage still follows.
		if (pendingClients) {
			// if there were some actions performed on clients against
			// the service we at first should try to track them
			// action 4: deleted records, action 1: created records
			List<Client> changedClients = database.getClientsByAction(accountId, 4);
			// One ClientRequest is mutated per record and handed back to the SyncTask before each
			// start(false). The create loop reuses the object left by the delete loop, resetting
			// external id to null and the name, local id and status each time.
			ClientRequest request = null;
			try {
				if (changedClients.size() > 0) {
					Log.i(TAG, "Client delete count:" + changedClients.size());
				}
				for (Client c : changedClients) {
					if (request == null) {
						request = new ClientRequest(c.getId(), 4);
					} else {
						request.setLocalId(c.getId());
						request.setStatus(4);
					}
					if (syncTask == null) {
						syncTask = new SyncTask(syncManager, request, accountId);
					} else {
						syncTask.setClientRequest(request);
					}
					syncTask.start(false);
				}

				changedClients = database.getClientsByAction(accountId, 1);
				if (changedClients.size() > 0) {
					Log.i(TAG, "Client Create count:" + changedClients.size());
				}
				for (Client c : changedClients) {
					if (request == null) {
						request = new ClientRequest(null, c.getName(), c.getId(), 1);
					} else {
						request.setExternalId(null);
						request.setName(c.getName());
						request.setLocalId(c.getId());
						request.setStatus(1);
					}
					if (syncTask == null) {
						syncTask = new SyncTask(syncManager, request, accountId);
					} else {
						syncTask.setClientRequest(request);
					}
					syncTask.start(false);
				}

				// Runs only after all local deletes and creates were submitted. Its boolean result
				// is dropped; only the boundary result reaches the broadcast.
				syncClients();

			} catch (Exception ex) {
				Log.e(TAG, "Exception ", ex);
			}
		} else {
			syncClients();
			syncTask = null;
		}

		if (pendingFarms) {
			// if there were some actions performed on farms against the
			// service we at first should try to track them
			List<Farm> changedFarms = database.getFarmsByAction(accountId, 4);
			// Same reuse pattern as for clients: one FarmRequest is rewritten for every deleted
			// and then created farm.
			FarmRequest request = null;
			try {
				if (changedFarms.size() > 0) {
					Log.i(TAG, "Farm Delete count:" + changedFarms.size());
				}
				for (Farm f : changedFarms) {
					if (request == null) {
						request = new FarmRequest(f.getId(), 4);
					} else {
						request.setOwnerId(f.getId());
						request.setStatus(4);
					}
					// Here syncTask may still hold a client request; setFarmRequest switches it to the
					// farm request.
					if (syncTask == null) {
						syncTask = new SyncTask(syncManager, request, accountId);
					} else {
						syncTask.setFarmRequest(request);
					}
					syncTask.start(false);
				}

				changedFarms = database.getFarmsByAction(accountId, 1);
				if (changedFarms.size() > 0) {
					Log.i(TAG, "Farm Create count:" + changedFarms.size());
				}
				for (Farm f : changedFarms) {
					if (request == null) {
						request = new FarmRequest(null, f.getName(), f.getOwnerId(), f.getId(),
								1);
					} else {
						request.setExternalId(null);
						request.setName(f.getName());
						request.setLocalId(f.getOwnerId());
						request.setOwnerId(f.getId());
						request.setStatus(1);
					}
					if (syncTask == null) {
						syncTask = new SyncTask(syncManager, request, accountId);
					} else {
						syncTask.setFarmRequest(request);
					}
					syncTask.start(false);
				}
				// Refresh runs after the farm uploads; an exception in either loop skips it on
				// this pass.
				syncFarms();

			} catch (Exception ex) {
				Log.e(TAG, "Exception ", ex);
			}
		} else {
			syncFarms();
		}

		if (pendingFields) {
			// if there were some actions performed on fields against the
			// service we at first should try to track them
			List<Field> changedFields = database.getFieldsByAction(accountId, 4);
			// One FieldRecord is rewritten for each deleted and then created field and handed to
			// the shared SyncTask.
			FieldRecord record = null;
			try {
				if (changedFields.size() > 0) {
					Log.i(TAG, "Field Delete count:" + changedFields.size());
				}
				for (Field f : changedFields) {
					if (record == null) {
						record = new FieldRecord(f.getId(), 4);
					} else {
						record.setFieldId(f.getId());
						record.setType(4);
					}
					if (syncTask == null) {
						syncTask = new SyncTask(syncManager, record, accountId);
					} else {
						syncTask.setFieldRecord(record);
					}
					syncTask.start(false);
				}

				changedFields = database.getFieldsByAction(accountId, 1);
				if (changedFields.size() > 0) {
					Log.i(TAG, "Field Create count:" + changedFields.size());
				}
                Farm farm = null;
				for (Field f : changedFields) {
					// Client and farm ids for a new field come from its farm row, found by the
					// field's farm key, with the client id taken from the farm's owner. A null
					// farm or owner throws inside the try, which is logged and skips the remaining
					// fields and syncFields.
					farm = database.getFarmById(f.getFarmKey());
					if (record == null) {
						record = new FieldRecord(null, f.getName(), farm.getId(), farm.getOwner().getId(), f.getId(),
								1);
						// Area is set after construction in both branches, so each created field
						// sends its own area, not the previous record's.
						record.setArea(f.getAreaDouble());
					} else {
						record.setExternalId(null);
						record.setName(f.getName());
						record.setFarmId(farm.getId());
						record.setClientId(farm.getOwner().getId());
						record.setFieldId(f.getId());
						record.setType(1);
						record.setArea(f.getAreaDouble());
					}
					if (syncTask == null) {
						syncTask = new SyncTask(syncManager, record, accountId);
					} else {
						syncTask.setFieldRecord(record);
					}
					syncTask.start(false);
				}

				syncFields();

			} catch (Exception ex) {
				Log.e(TAG, "Exception ", ex);
			}

		} else {
			syncFields();
		}

		// Boundaries are synced last and run even when earlier stages failed; their result alone
		// becomes success_status, 1 for true and 0 for false.
		boolean fieldBoundariesSynced = syncFieldBoundaries();

		// Reached on every pass that got past the gate, whatever the sync outcomes; 1004 is the
		// same id given to isServiceCanRun and the broadcast's service_type.
		backgroundServiceScheduler.markServiceUpdated(1004,false);
		sendStatusBroadcast(context,fieldBoundariesSynced?1:0);

	}

	/**
	 * Sends ACTION_DATA_UPDATE with CATEGORY_DEFAULT. service_type 1004 tells listeners this CFF
	 * task finished, as 1003 and 1006 do for the crop-season and implement tasks that share the
	 * action.
	 */
	private static void sendStatusBroadcast(Context context,int value)
	{
		Intent broadCastIntent = new Intent(DataBackgroundReceiever.ACTION_DATA_UPDATE);
    	broadCastIntent.putExtra("success_status",value);
		broadCastIntent.putExtra("service_type", 1004);
    	broadCastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	context.sendBroadcast(broadCastIntent);
	}

	/**
	 * Sends client requests to the service.
	 * 
	 * @return call success status
	 */
	private boolean syncClients() {
		// Starts false so any IOException, UnknownHostException included, yields false. A table
		// that is not due counts as success without a network call. markSynced follows only a
		// successful call, so a failed one leaves clients due for the next pass.
		boolean success = false;
		try {
			if (database.isRecordDue("clients", accountId)) {
				success = client.syncClients(accountId);
				if (success) {
					database.markSynced("clients", accountId);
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

	/**
	 * Sends farm requests to the service.
	 * 
	 * @return call success status
	 */
	private boolean syncFarms() {
		// Same pattern as syncClients for the farms table: due check, Session call, markSynced
		// only on success, IOException gives false.
		boolean success = false;
		try {
			if (database.isRecordDue("farms", accountId)) {
				success = client.syncFarms(accountId);
				if (success) {
					database.markSynced("farms", accountId);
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

	/**
	 * Sends field requests to the service.
	 * 
	 * @return call success status
	 */
	private boolean syncFields() {
		// Same pattern for the fields table; called after any field uploads of this pass.
		boolean success = false;
		try {
			if (database.isRecordDue("fields", accountId)) {
				success = client.syncFields(accountId);
				if (success) {
					database.markSynced("fields", accountId);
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

	/**
	 * Same pattern for fieldBoundaries; unlike the other three, its result is returned to run()
	 * and used for the broadcast.
	 */
	private boolean syncFieldBoundaries() {
		boolean success = false;
		try {
			if (database.isRecordDue("fieldBoundaries", accountId)) {
				success = client.syncFieldBoundaries(accountId);
				if (success) {
					database.markSynced("fieldBoundaries", accountId);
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
