/*
 * Syncs organization settings on a named background thread when the scheduler's hourly interval
 * allows, then marks the service updated and broadcasts the result. Unlike the upload threads,
 * nothing pending can bypass the interval check.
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
 * Sync OrgSettings
 */
public class OrgSettingsSyncThread implements Runnable {

    /**
     * @param context - context
     * @param userId - GEO user Id
     */
    public OrgSettingsSyncThread(final Context context, final String userId) {
        this.database = DataManager.getInstance(context);
        this.webClient = Session.getInstance(context);
        this.syncManager = SyncManager.getInstance(context);
        this.context = context;
        this.ownerId = userId;
    }

    /**
     * Start Org settings sync thread
     */
    public void startOrgSettingsSync() {
        // If a thread with this name is already running, the request is only logged and dropped.
        boolean threadRunning = AndroidUtils.isThreadRunning(THREAD_NAME);
        if (threadRunning) {
            Log.e(TAG, "startOrgSettingsSync thread already runing");
        } else {
            Thread materialThread = new Thread(this, THREAD_NAME);
            materialThread.start();
        }
    }

    @Override
    public void run() {
        boolean success = false;
        BackgroundServiceScheduler scheduler = BackgroundServiceScheduler.getInstance(this.context);
        // Only the stored interval decides here. For example, a last update at 1,000,000 ms and a
        // current time of 4,700,000 ms differ by 3,700,000, which is at least 3,600,000, so it
        // runs.
        if (scheduler.isServiceCanRun(BackgroundServiceScheduler.ORG_SETTINGS_SERVICE_TYPE)) {
            Log.i(TAG, "OrgSettings thread need to run");
            try {
                // A network error is printed, and success stays false, but the service is still
                // marked and a broadcast is sent below.
                success = this.webClient.syncOrgSettings();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            Log.i(TAG, "OrgSettings thread not need to run");
            // Returning here skips the marking, so the stored update time and alarm are left
            // unchanged.
            return;
        }
        scheduler.markServiceUpdated(BackgroundServiceScheduler.ORG_SETTINGS_SERVICE_TYPE, false);
        sendSyncBroadcast(this.context, success ? 1 : 0);
    }

    private static void sendSyncBroadcast(final Context c, final int status) {
        Intent intent = new Intent(DataBackgroundReceiever.ACTION_DATA_UPDATE);
        intent.putExtra("success_status", status);
        intent.putExtra(BackgroundServiceScheduler.SERVICE_TYPE_KEY,
                BackgroundServiceScheduler.ORG_SETTINGS_SERVICE_TYPE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        c.sendBroadcast(intent);
    }

    private static final String TAG = OrgSettingsSyncThread.class.getSimpleName();
    /**
     * BackgroundServiceScheduler.stopSyncThreads joins this thread by this name.
     */
    public static final String THREAD_NAME = "OrgSettings sync thread";

    private final transient String ownerId;
    private transient DataManager database = null;
    private transient Session webClient = null;
    private transient SyncManager syncManager = null;
    private transient Context context = null;

}
