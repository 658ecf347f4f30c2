/*
 * Downloads tasks for the user on a named background thread when the scheduler's hourly interval
 * allows, then marks the task download service updated and broadcasts the outcome.
 * finishTaskDownload is public and static, so the marking and broadcast can be done without a
 * thread instance. Its immediate flag chooses between an alarm now and one an hour ahead.
 * BackgroundServiceScheduler.stopSyncThreads interrupts this thread by THREAD_NAME instead of
 * waiting for it.
 */
package com.welvavex.ag.nabu.sync.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.sync.SyncManager;
import com.welvavex.ag.nabu.sync.receiver.DataBackgroundReceiever;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * Sync Task downloads
 */
public class TaskDownloadSyncThread implements Runnable {
    /**
     * @param context - context
     * @param userId - GEO user Id
     */
    public TaskDownloadSyncThread(final Context context, final String userId) {
        this.database = DataManager.getInstance(context);
        this.webClient = Session.getInstance(context);
        this.syncManager = SyncManager.getInstance(context);
        this.context = context;
        this.ownerId = userId;
    }

    /**
     * Start taskdownload sync thread
     */
    public void startTaskDownloadSync() {
        // If a thread with this name is already running, the request is only logged and dropped.
        boolean threadRunning = AndroidUtils.isThreadRunning(THREAD_NAME);
        if (threadRunning) {
            Log.e(TAG, "startTaskDownloadSync thread already runing");
        } else {
            Thread materialThread = new Thread(this, THREAD_NAME);
            materialThread.start();
        }
    }

    @Override
    public void run() {
        boolean success = false;

        BackgroundServiceScheduler scheduler = BackgroundServiceScheduler.getInstance(this.context);
        // Not scheduled/scheduler didnot permitted
        if (!scheduler.isServiceCanRun(BackgroundServiceScheduler.TASK_DOWNLOAD_SERVICE_TYPE)) {
            Log.i(TAG, "TaskDownloadSync thread not need to run");
        } else {
            // This branch runs only once the interval has passed. When it has not, run ends
            // without marking or broadcasting, so the stored time is left unchanged.
            success = downloadTasks(this.ownerId);
            // Passing false sets the next alarm one hour ahead: finishing at 3,000,000 ms elapsed
            // schedules it for 6,600,000 ms.
            finishTaskDownload(this.context, false, success);
        }
    }

    /**
     * Finishes task download Marks service as updates and sends update broadcast.
     * 
     * @param context - context
     * @param immediate - if true, task downlaod can run immediately
     * @param success - was task download successful
     */
    public static void finishTaskDownload(final Context context, final boolean immediate,
            final boolean success) {
        // markServiceUpdated stores the current elapsed time and then schedules the alarm. With
        // immediate true, the alarm is set for the current elapsed time instead of an hour later.
        BackgroundServiceScheduler.getInstance(context).markServiceUpdated(
                BackgroundServiceScheduler.TASK_DOWNLOAD_SERVICE_TYPE, immediate);
        TaskDownloadSyncThread.sendSyncBroadcast(context, success ? 1 : 0);
    }

    private static void sendSyncBroadcast(final Context c, final int status) {
        Intent intent = new Intent(DataBackgroundReceiever.ACTION_DATA_UPDATE);
        intent.putExtra("success_status", status);
        intent.putExtra(BackgroundServiceScheduler.SERVICE_TYPE_KEY,
                BackgroundServiceScheduler.TASK_DOWNLOAD_SERVICE_TYPE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        c.sendBroadcast(intent);
    }

    /**
     * Make a webservice call to download tasks from GEO
     * 
     * @param userId - GEO user id
     * @return true if success
     */
    private boolean downloadTasks(final String userId) {
        boolean result = false;
        try {
            // Network errors are logged and returned as false, so run still finishes with a marked
            // service and a status 0 broadcast.
            result = this.webClient.downloadTasks(userId);
        } catch (UnknownHostException ex) {
            Log.e(TAG, "Exception ", ex);

        } catch (IOException ex) {
            Log.e(TAG, "Exception ", ex);
        } finally {

        }
        return result;
    }

    private static final String TAG = TaskDownloadSyncThread.class.getSimpleName();
    /**
     * BackgroundServiceScheduler.interruptThread finds this thread by this name when the sync
     * threads are stopped.
     */
    public static final String THREAD_NAME = "TaskDownload sync thread";
    private final transient String ownerId;
    private transient DataManager database = null;
    private transient Session webClient = null;
    private transient SyncManager syncManager = null;
    private transient Context context = null;
}
