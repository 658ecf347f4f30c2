/*
 * Pulls the records DataManager lists for encoding under the session's org id, queues them, and
 * exports each with TaskExporter on one background thread named THREAD_NAME. It writes status 2
 * before each export and 8 on failure, and starts the Uploader after each success. Every status
 * write is followed by a data-update broadcast. start() may be called repeatedly: it reuses a live
 * worker and refills the queue each time. The queue and queuedIds are shared across threads under
 * the instance monitor, and stop() clears both.
 */
package com.welvavex.ag.nabu.record.encode;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.welvavex.ag.nabu.entity.Record2;
import com.welvavex.ag.nabu.record.upload.Uploader;
import com.welvavex.ag.nabu.sync.receiver.DataBackgroundReceiever;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.export.json.TaskExporter;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class Encoder implements Cloneable, Runnable {

	public static final String THREAD_NAME = "encode_Thread";

	private static Encoder instance = null;

	private static final String TAG = Encoder.class.getSimpleName();

	private Context context = null;
	
	private DataManager database = null;
	
	private Thread thread = null;
	
	private transient volatile boolean stopped = false;

	private transient List<Record2> queue = null;
	
	/**
	 * Keys of records that are queued or being encoded; a key stays here until its record is
	 * handled, so loadRecords never queues that record twice.
	 */
	private transient HashSet<Long> queuedIds = null;
	
	private transient Session session = null;

	/**
	 * Since this is a singleton class the constructor is not called
	 * directly but through {@link #getInstance(Context)}.
	 * 
	 * @param context
	 */
	private Encoder(Context context) {
		if(instance != null){
			throw new IllegalAccessError("Use getInstance to obtain instance");
		}
		this.context = context.getApplicationContext();
		database = DataManager.getInstance(context);
		queue = new ArrayList<Record2>();
		queuedIds = new HashSet<Long>();
		session = Session.getInstance(context);
	}
	
	/**
	 * Synchronized so two threads cannot both see null and build two instances; the context passed
	 * on later calls is ignored.
	 */
	public static synchronized Encoder getInstance(Context context){
		if(instance == null){
			instance = new Encoder(context);
		}
		return instance;
	}
	
	/**
	 * This method is restricted from the caller and throws {@link CloneNotSupportedException}.
	 * 
	 * @throws CloneNotSupportedException
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
	
	public void start() {
	    stopped = false;
	    // A new worker starts only when this instance's thread is absent or dead and no thread
	    // named THREAD_NAME is reported running, so repeated calls share one worker.
	    if ((thread == null || !thread.isAlive()) && !AndroidUtils.isThreadRunning(THREAD_NAME)){
            thread = new Thread(this, THREAD_NAME);
            thread.start();
    
            Log.i(TAG, "starting encode thread");
        }
        // loadRecords queries the database under the instance lock, so on the main thread it runs
        // on a short-lived helper thread instead; elsewhere it runs inline. Records it adds while
        // the worker is still looping are taken by that loop.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Thread t = new Thread() {
                @Override
                public void run() {
                    loadRecords();
                }
            };
            t.start();
        } else {
            loadRecords();
        }
	}
	
	/**
	 * Walks the fetched list from its end and inserts each record at index 0, so new records land
	 * ahead of any already queued, in database order: with records [A, B, C] and queue [X], the
	 * queue becomes [A, B, C, X]. Records whose key is in queuedIds are skipped, and a null org id
	 * leaves the queue untouched.
	 */
	private synchronized void loadRecords(){
		String orgId = session.getOrgId();
        if(orgId == null){
            Log.i(TAG, "encoder - no org id found");
        	return;
        }
	    List<Record2> records=database.getRecordsToEncode(orgId);
	    if (records != null) {
	        int iRecordSize = records.size();
            Log.i(TAG, "encoder - iRecordSize = " + iRecordSize);
            if(iRecordSize != 0){
	            int i = iRecordSize - 1;
	            while(i >= 0){
	                Record2 record = records.get(i);
	                if (!queuedIds.contains(record.getKey())){
	                    queue.add(0, record);
	                    queuedIds.add(record.getKey());
	                }
	                i--;
	            }
            }
	    }
	}
	
	private boolean wasInterrupted() {
	    boolean result = false;
	    if (Thread.currentThread().isInterrupted()) {
            Log.i(TAG, "Encoding Thread interrupted");
            result = true;
        }
	    return result;
    }

	/**
	 * Encodes the queued records until the queue is empty or the encoder is stopped.
	 */
	@Override
	public void run() {
		loadRecords();
		Uploader uploader=Uploader.getInstance(context);
        Log.i(TAG, "isStopWorking = " + stopped);
		while (!stopped && !wasInterrupted()) {
		    Record2 record;
		    synchronized (this) {
		        if (queue.isEmpty()) {
		            break;
		        }
		        record = queue.remove(0);
		    }
		    if (record == null) {
		        Log.e(TAG, "Record null");
		    } else {
		        // stop() clears the whole queue and queuedIds, so the current record is dropped
		        // without a status write.
		        if (session.isStopRequested()) {
		            stop();
		            break;
		        }
		        // a record whose encoding failed (status 8) is skipped while offline
		        if (!AndroidUtils.isNetworkAvailable(context) && record.getCount() == 8) {
		            synchronized (this) {
		                queuedIds.remove(record.getKey());
		            }
		            Log.i(TAG, "No network while encoding record");
		            continue;
		        }
    		    TaskExporter exporter = new TaskExporter(context, record.getKey());
    		    try {
    		        record.setCount(2); // UPDATING DATABASE
    		        database.updateRecord(record);
    		        broadcastStatus();
    		        if (exporter.exportTask()) {
    		            Log.i(TAG, "encode success");
    		                // If interrupted here the method returns at once, so neither the key
    		                // removal nor the closing broadcast below runs for this record.
    		                if (wasInterrupted())
    		                    return;
    		            // Called after each successful export; Uploader.start() re-queries the
    		            // records to upload and starts its worker only if none is alive.
    		            uploader.start();
    		        } else {
    		            Log.i(TAG, "encode failed");
    		            record.setCount(8);
    		            database.updateRecord(record);
    		        }
                    
                } catch (Exception e) {
                    Log.i(TAG, "exception while encoding");
                    record.setCount(8);
                    database.updateRecord(record);
                    Log.e(TAG, e.getMessage(), e);
                }
    		    synchronized (this) {
    		        queuedIds.remove(record.getKey());
    		    }
    		    broadcastStatus();
		    }
		}
	}

	public void stop() {
		// The flag is set before clearing, so the worker leaves at its next loop check; a record
		// already being exported still finishes.
		stopped = true;
		synchronized (this) {
			queue.clear();
			queuedIds.clear();
		}
	}

	private void broadcastStatus() {
		Intent intent = new Intent(DataBackgroundReceiever.ACTION_DATA_UPDATE);
		intent.putExtra("service_type", 1007);
		intent.putExtra("success_status", 1);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		context.sendBroadcast(intent);
		
		Log.i(TAG, "sendBroatCast in encoder");
	}
}
