package com.welvavex.ag.nabu.record;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.CategoryListActivity;
import com.welvavex.ag.nabu.entity.Record2;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.util.AndroidUtils;

/**
 * Performs the cloning task in the background. It notifies the
 * <code>RecordManager</code> of the new record.
 */
public class RecordCloneThread extends Thread {

	/* Thread constants */
	private static final String THREAD_NAME = "RecordCloneThread";

	private long recordId = -1;

	/** Our main activity */
	private CategoryListActivity activity = null;

	/** The RecordManager used to access our records */
	private final RecordManager manager;

	/***
	 * Constructor, identifies the record ID to be cloned and the activity
	 * that requested it.
	 * 
	 * @param recordId
	 *            ID of the record to clone
	 * @param activity
	 *            The activity that requested the clone.
	 * 
	 */
	public RecordCloneThread(long recordId, final CategoryListActivity activity) {
		super(THREAD_NAME);
		this.activity = activity;
		this.recordId = recordId;
		this.manager = RecordManager.getInstance(activity.getApplicationContext());
	}

	/***
	 * Starts the record clone thread.
	 */
	public void startCloning() {
		// Only one thread with this name may run. If one already is, this thread is never started
		// and the activity is not registered.
		if (!AndroidUtils.isThreadRunning(THREAD_NAME)) {
			this.start();

			// The activity must implement RecordListener, or this cast throws ClassCastException.
			manager.addListener((RecordListener)this.activity);
		}
	}

	/***
	 * Clone the record asynchronously. Process we follow:
	 * <p>
	 * <ul>
	 * <li>Log an analytics event for the source record.</li>
	 * <li>Clone the record in the database.</li>
	 * <li>Notify that we have completed our clone.</li>
	 * <li>Remove the activity as a listener.</li>
	 * </ul>
	 */
	@Override
	public void run() {
		DataManager db = DataManager.getInstance(activity);
		final Record2 record = db.getRecordById(recordId);

		if (record != null) {
			int resourceId = record.getFlagged().booleanValue() ? R.string.Analytics_Clone_Received_Record : R.string.Analytics_Clone_Record;
			activity.trackEvent(R.string.Analytics_Category_Record, resourceId);
		}

		// The clone runs whether or not the lookup found the record. The result must not be null,
		// since its key is read directly.
		final Record2 clone = db.cloneRecord(recordId, activity.getString(R.string.Clone));
		manager.notifyValueChanged(clone.getKey().longValue(), clone.getNotes());

		// The activity is deregistered only after the manager has been told about the clone.
		manager.removeListener(activity);
	}	

}
