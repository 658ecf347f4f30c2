/*
 * Counterpart of Encoder for uploading: a singleton that queues the records DataManager lists for
 * upload under the session's org id. On one worker thread named UPLOAD_THREAD_NAME, it reads each
 * record's file (path from getLabel) and sends the text with TaskSync.sendTask. It writes status 5
 * before sending, 9 on a false result or a non-IO exception, and 10 on an IOException or when the
 * network is down, broadcasting after each write. start() reuses a live worker and refills the
 * queue on every call; queue and queuedIds are shared across threads under the instance monitor.
 */
package com.welvavex.ag.nabu.record.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.welvavex.ag.nabu.entity.Record2;
import com.welvavex.ag.nabu.sync.receiver.DataBackgroundReceiever;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.task.sync.TaskSync;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class Uploader implements Cloneable, Runnable {
	
	public static final String UPLOAD_THREAD_NAME = "upload_Thread";

	private static Uploader instance = null;

	private static final String TAG = Uploader.class.getSimpleName();

	private Context context = null;
	
	private DataManager database = null;
	
	private Thread thread = null;
	
	private transient volatile boolean stopped = false;

	private transient List<Record2> queue = null;
	
	private transient HashSet<Long> queuedIds = null;
	
	private transient Session session = null;
	
	/**
	 * Since this is a singleton class the constructor is not called
	 * directly but through {@link #getInstance(Context)}.
	 * 
	 * @param context
	 */
	private Uploader(Context context) {
		if(instance != null){
			throw new IllegalAccessError("Use getInstance to obtain instance");
		}
		this.context = context.getApplicationContext();
		database = DataManager.getInstance(context);
		queue = new ArrayList<Record2>();
		queuedIds = new HashSet<Long>();
		session = Session.getInstance(context);
	}
	
	public static synchronized Uploader getInstance(Context context){
		if(instance == null){
			instance = new Uploader(context);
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
	    // As in Encoder.start(), a worker starts only when this instance has none alive and no
	    // thread with this name is reported running.
	    if ((thread == null || !thread.isAlive()) && !AndroidUtils.isThreadRunning(Uploader.UPLOAD_THREAD_NAME)){
            thread = new Thread(this, UPLOAD_THREAD_NAME);
            Log.i(TAG, "starting upload thread");
            thread.start();
        }
	    // The database query runs off the main thread; records added while the worker is still
	    // looping are taken by it.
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
	 * Inserts from the end of the fetched list at index 0, so [A, B, C] added to a queue [X] gives
	 * [A, B, C, X]; keys already in queuedIds are skipped. A null org id only logs.
	 */
	private synchronized void loadRecords() {
		String orgId = session.getOrgId();
		if(orgId == null){
            Log.i(TAG, "uploader - no org id found ");
        }else{
    		List<Record2> records=database.getRecordsToUpload(orgId);
    		if (records != null) {
    			int iRecordSize = records.size();
                Log.i(TAG, "uploader - iRecordSize = " + iRecordSize);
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
	}

	/**
	 * Uploads the files of the queued records until the queue is empty or the uploader is stopped.
	 */
	@Override
	public void run() {
		loadRecords();
		TaskSync taskSync = new TaskSync(context);
		Session session = Session.getInstance(context);
		// The org id is read once, so an org change during a run does not affect the records sent
		// in it.
		String orgId = session.getOrgId();
		while (!stopped) {
		    if (Thread.currentThread().isInterrupted()) {
		        Log.i(TAG, "Uploading Thread interrupted");
		        break;
		    }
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
		        if (session.isStopRequested()) {
                    stop();
                    break;
                }
		        // While offline, each record taken gets status 10 and its key is freed so a later
		        // load can queue it again; the loop goes on until the queue is empty.
		        if (!AndroidUtils.isNetworkAvailable(context)) {
		        	Log.i(TAG, "No network while uploading record");
		            synchronized (this) {
		                queuedIds.remove(record.getKey());
		            }
		            record.setCount(10);
                    database.updateRecord(record);
                    broadcastStatus();
		            continue;
                }
    		    try {
    		    	// Status 5 is written and broadcast before the file is read; a true result
    		    	// adds no further status write here.
    		    	updateRecordStatus(5, record);
    		    	// a failed upload marks the record with status 9
    		        final boolean tsStbNotes = taskSync.sendTask(session, orgId, readFile(record.getLabel()), record.getKey().longValue());
                    if (!tsStbNotes)
                    	updateRecordStatus(9, record);
                } catch (IOException e) {
                	updateRecordStatus(10, record);
                    Log.e(TAG, e.getMessage(), e);
                } catch(Exception e) {
                	updateRecordStatus(9, record);
                	Log.e(TAG, e.getMessage(), e);
                }
    		    synchronized (this) {
    		        queuedIds.remove(record.getKey());
    		    }
                broadcastStatus();
		    }
		}
	}
	
	/**
	 * Each call writes and broadcasts, so a record that uploads sends two broadcasts: one here and
	 * one after its key is freed.
	 */
	private void updateRecordStatus(int status, Record2 record) {
		record.setCount(status);
        database.updateRecord(record);
        broadcastStatus();
	}

	/**
	 * 
	 * @param filename
	 * @return the file's lines joined without line breaks
	 * @throws IOException
	 */
	private String readFile(String filename) throws IOException{
		FileReader fileReader = null;
		StringBuilder buffer = new StringBuilder();
		BufferedReader br = null;
		try {
		    File file = new File(filename);
			fileReader = new FileReader(file);
			br = new BufferedReader(fileReader);
			String temp;
			// readLine drops line breaks, so a file holding "a" and "b" on two lines yields "ab".
			while((temp = br.readLine()) != null) {
				buffer.append(temp);
			}
		}  finally {
			// Closing br also closes fileReader; the second close then has no effect.
			if(br != null){
				br.close();
			}
			if(fileReader != null){
				fileReader.close();
			}
		}
        return buffer.toString();
	}

	public void stop() {
		// The worker sees the flag at its next loop check; a send already in progress still
		// completes.
		stopped = true;
		synchronized (this) {
			queue.clear();
			queuedIds.clear();
		}
	}

	private void broadcastStatus() {
		Intent intent = new Intent(DataBackgroundReceiever.ACTION_DATA_UPDATE);
		intent.putExtra("success_status", 1);
		intent.putExtra("service_type", 1007);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		context.sendBroadcast(intent);
		
		Log.i(TAG, "sendBroatCast in uploader");
	}
}
