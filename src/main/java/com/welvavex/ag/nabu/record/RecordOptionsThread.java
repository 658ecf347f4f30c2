/*
 * Runs one record action on a background thread, chosen by an action code: 1 clears the record's
 * flags, 2 deletes its attributes, and 3 cleans up pending fields, marks the record deleted and
 * starts the encoder. Every action first asks the activity to refresh its list. The manager's
 * tree-loaded notice sits in a finally block, so it fires for any code, including unknown ones,
 * and after failures. startOptions names the thread and starts it only if no thread with that name
 * is already running.
 */
package com.welvavex.ag.nabu.record;

import android.util.Log;

import com.welvavex.ag.nabu.activity.CategoryListActivity;
import com.welvavex.ag.nabu.entity.Client;
import com.welvavex.ag.nabu.entity.Farm;
import com.welvavex.ag.nabu.entity.RecordAttribute;
import com.welvavex.ag.nabu.record.encode.Encoder;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.util.List;

public class RecordOptionsThread extends Thread {
	/**
	 * The default of -1 matches no case, so run only sends the notification.
	 */
	private int action = -1;
	private CategoryListActivity activity = null;
	private long recordId = -1;
	private DataManager db = null;
	private final static String TAG = RecordOptionsThread.class.getSimpleName();

	private final RecordManager manager;
	private String threadName = null;

	public RecordOptionsThread(CategoryListActivity activity, int action, long recordId, final RecordManager manager, String threadName) {
		this.action = action;
		this.activity = activity;
		this.recordId = recordId;
		this.manager = manager;
		this.threadName = threadName;
		db = manager.getDataStore();
	}

	@Override
	public void run() {
		try {
			switch (this.action) {
				case 1 :
					runCopy();
					break;
				case 2 :
					runMove();
					break;
				case 3 :
					runCleanup();
					break;
			}
		} finally {
			manager.notifyTreeLoaded();
		}
	}

	public void startOptions() {
		if (!AndroidUtils.isThreadRunning(threadName)) {
			Log.i(TAG, "Record Options Thread started" + threadName);
			// Start the thread
			this.setName(threadName);
			this.start();
		} else {
			Log.i(TAG, "Record Options Thread running" + threadName);
		}
	}

	/***
	 * Do the "move record" action.
	 */
	private void runMove() {
		this.activity.refreshList();
		db.deleteRecordAttributes(recordId);
	}

	/***
	 * Do the "copy record" action.
	 */
	private void runCopy() {
		this.activity.refreshList();
		db.clearRecordFlags(recordId);
	}

	/***
	 * Do the "cleanup pending fields" action.
	 */
	private void runCleanup() {
		this.activity.refreshList();
		// The check, client and farm fields are reset before the record is marked deleted, and the
		// encoder is started last.
		clearFlagCheck();
		clearPendingFlag();
		clearPendingFlagAlt();
		db.markRecordDeleted(recordId);
		Encoder.getInstance(activity.getApplicationContext()).start();
	}

	private void clearFlagCheck() {
		// Attribute type 49 holds the check flag
		List<RecordAttribute> records = db.getRecordAttributes(this.recordId, 49L);
		// The reset happens only when exactly one attribute of this type exists; zero or several
		// leave the record untouched.
		if (records != null && records.size() == 1) {
			final RecordAttribute record = records.get(0);
			// Reset check
			record.setValue("true");
			db.saveRecordAttribute(record);
		}		
	}

	private void clearPendingFlag() {
		// Attribute type 6 holds the client ID
		final RecordAttribute field = findSingleOption(6);
		final long clientId = parseOptionId(field);
		final Client client = db.getClient(clientId);
		if (client != null && client.getContactId().longValue() == -2) {
			// it's pending
			field.setValue("-1");
			db.saveRecordAttribute(field);
		}		
	}

	private void clearPendingFlagAlt() {
		// Attribute type 7 holds the farm ID
		final RecordAttribute field = findSingleOption(7);
		final long farmId = parseOptionId(field);
		final Farm farm = db.getFarm(farmId);
		if (farm != null && farm.getContactId().longValue() == -2) {
			// it's pending
			field.setValue("-1");
			db.saveRecordAttribute(field);
		}		
	}

	/**
	 * Returns null unless the record has exactly one attribute of the given type.
	 */
	private RecordAttribute findSingleOption(int attributeId) {
		RecordAttribute attribute = null;
		List<RecordAttribute> attributes = db.getRecordAttributesOfType(this.recordId, attributeId);
		if (attributes != null && attributes.size() == 1) {
			attribute = attributes.get(0);
		}
		return attribute;
	}

	/**
	 * Turns the attribute's stored text into an id: "17" gives 17, while a null field or blank
	 * text gives -1. Non-numeric text throws NumberFormatException, which ends the action but
	 * still lets run's finally block notify.
	 */
	private long parseOptionId(RecordAttribute field) {
		long rc = -1;
		if (field != null) {
			final String value = field.getValue();
			if (value != null && value.trim().length() != 0) {
				rc = Long.parseLong(value);
			}
		}
		return rc;
	}
}
