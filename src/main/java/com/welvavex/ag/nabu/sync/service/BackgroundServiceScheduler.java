package com.welvavex.ag.nabu.sync.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.welvavex.ag.nabu.sync.receiver.BackgroundUpdateAlarmReceiver;
import com.welvavex.ag.nabu.sync.receiver.NetworkConnectionReceiver;
import com.welvavex.mobile.android.util.AndroidUtils;

/**
 * Utility class to schedule background update services.
 */
public final class BackgroundServiceScheduler implements Cloneable {

    /**
     * Service types are consecutive from 1000, and the validity check uses the range up to
     * ORG_SETTINGS_SERVICE_TYPE, so a new type must stay inside that bound. Each value is also the
     * alarm request code.
     */
    public static final String SERVICE_TYPE_KEY = "service_type";
    public static final int OPERATOR_SERVICE_TYPE = 1000;
    public static final int ASSET_SERVICE_TYPE = OPERATOR_SERVICE_TYPE + 1;
    public static final int MATERIAL_SERVICE_TYPE = OPERATOR_SERVICE_TYPE + 2;
    public static final int CFF_SERVICE_TYPE = OPERATOR_SERVICE_TYPE + 4;
    public static final int CROP_SEASON_SERVICE_TYPE = OPERATOR_SERVICE_TYPE + 3;
    public static final int FIELD_SERVICE_TYPE = OPERATOR_SERVICE_TYPE + 5;
    public static final int FIELD_DATA_SERVICE_TYPE = OPERATOR_SERVICE_TYPE + 6;
    public static final int TASK_DOWNLOAD_SERVICE_TYPE = OPERATOR_SERVICE_TYPE + 7;
    public static final int ORG_SETTINGS_SERVICE_TYPE = OPERATOR_SERVICE_TYPE + 8;

    private static final String SERVICE_ID_KEY = "service_id";
    /**
     * Minimum gap between runs of one service: 3,600,000 ms.
     */
    private static final long SYNC_INTERVAL_MS = 1000 * 60 * 60; // 1 HOUR

    private transient Context context = null;

    private static BackgroundServiceScheduler instance = null;
    private final static String TAG = BackgroundServiceScheduler.class.getSimpleName();
    private transient NetworkConnectionReceiver networkReceiver = null;

    /**
     * Only getInstance should reach this. A second construction throws.
     */
    private BackgroundServiceScheduler(final Context c) {
        if (BackgroundServiceScheduler.instance != null) {
            throw new IllegalAccessError("use getInstance");
        }
        this.networkReceiver = new NetworkConnectionReceiver(this, c);
        // The application context is kept so the singleton holds no activity. The receiver gets
        // the caller's context.
        this.context = c.getApplicationContext();

    }

    /**
     * @param c - context (only used when the instance is created)
     * @return BackgroundServiceScheduler instance
     */
    public static synchronized BackgroundServiceScheduler getInstance(final Context c) {
        if (null == BackgroundServiceScheduler.instance) {
            BackgroundServiceScheduler.instance = new BackgroundServiceScheduler(c);
        }
        return BackgroundServiceScheduler.instance;
    }

    /**
     * Cancel and Re-schedule the service.
     * 
     * @param serviceType id of the service to be scheduled
     * @param immediate if true, the service is started right away.
     */
    public void rescheduleService(final int serviceType, final boolean immediate) {
        if (isValidServiceType(serviceType)) {
            // A stored time of -1 makes isServiceCanRun true on the next alarm or trigger,
            // skipping the interval.
            setLastUpdateTime(serviceType, -1);
            scheduleBackgroundUpdate(serviceType, immediate); // cancel not
                                                              // required
        }
    }

    /**
     * Notify the scheduler that a service was just updated. Update the last update time and
     * schedule next update.
     * 
     * @param serviceType id of the service that was just updated
     * @param immediate if true, the next run is scheduled right away
     */
    public void markServiceUpdated(final int serviceType, final boolean immediate) {
        if (isValidServiceType(serviceType)) {
            // Times are elapsedRealtime values, milliseconds since boot, the same clock the alarms
            // use.
            setLastUpdateTime(serviceType, SystemClock.elapsedRealtime());
            scheduleBackgroundUpdate(serviceType, immediate); // cancel not
                                                              // required
        }
    }

    /**
     * Accepts 1000 through 1008 inclusive.
     */
    private boolean isValidServiceType(final int t) {
        return (t >= OPERATOR_SERVICE_TYPE && t <= ORG_SETTINGS_SERVICE_TYPE);
    }

    /**
     * Cancels next scheduled run for the service.
     * 
     * @param serviceType id of the service to cancel
     */
    public void cancelService(final int serviceType) {

        if (isValidServiceType(serviceType)) {
            Log.i(TAG, "cancelBackGroundService :" + serviceType);
            cancelAlarm(serviceType);
        }
    }

    /**
     * Cancels existing alarm for the service and schedules a new one.
     * 
     * @param serviceType id of the service to schedule
     * @param immediate if true, runs the service right away
     */
    private void scheduleBackgroundUpdate(final int serviceType, final boolean immediate) {
        Log.i(TAG, "startBackgroundUpdateService :" + serviceType);
        Intent intent = new Intent(this.context, BackgroundUpdateAlarmReceiver.class);
        intent.putExtra(SERVICE_TYPE_KEY, serviceType);
        intent.setAction(BackgroundUpdateAlarmReceiver.ACTION_BACKGROUND_UPDATE);
        // The service type is the request code, so each service owns one pending intent.
        // FLAG_CANCEL_CURRENT replaces any earlier one for that type.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(this.context, serviceType, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager =
                (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        if (immediate) {
            // ELAPSED_REALTIME alarms do not wake the device. A due alarm is delivered once the
            // device is awake.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                    pendingIntent);
        } else {
            // Next run is one interval from now. For example, at 5,000,000 ms it fires at
            // 8,600,000 ms.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
                    + BackgroundServiceScheduler.SYNC_INTERVAL_MS, pendingIntent);
        }
    }

    /**
     * Schedule all the background update services.
     */
    public void scheduleAllServices() {
        Log.i(TAG, "setAlarmForAllBAckgroundServices");
        int[] serviceTypes = getServiceTypes();
        for (int serviceType : serviceTypes) {
            if (isValidServiceType(serviceType)) {
                scheduleBackgroundUpdate(serviceType, false);
            }
        }
    }

    /**
     * Start all the background update services.
     */
    public void startAllServices() {
        Log.i(TAG, "startAllBAckgroundServices");
        int[] serviceTypes = getServiceTypes();
        for (int serviceType : serviceTypes) {
            if (isValidServiceType(serviceType)) {
                triggerService(serviceType);
            }
        }
    }

    /**
     * Start a background update service immediately
     * 
     * @param serviceType id of the service to start
     */
    private void triggerService(final int serviceType) {
        // Sends the update broadcast directly without touching alarms. The interval check inside
        // each thread still applies.
        Intent intent = new Intent(this.context, BackgroundUpdateAlarmReceiver.class);
        intent.putExtra(SERVICE_TYPE_KEY, serviceType);
        intent.setAction(BackgroundUpdateAlarmReceiver.ACTION_BACKGROUND_UPDATE);
        this.context.sendBroadcast(intent);
    }

    /**
     * Register the network broadcast receiver
     */
    public void registerNetworkReceiver() {
        Log.i(TAG, "registerReceiver");
        this.networkReceiver.register(this.context);
    }

    private int[] getServiceTypes() {
        // This order is the order in which services are scheduled, triggered and reset.
        return new int[] {
                OPERATOR_SERVICE_TYPE, ASSET_SERVICE_TYPE, CROP_SEASON_SERVICE_TYPE,
                MATERIAL_SERVICE_TYPE, CFF_SERVICE_TYPE, FIELD_SERVICE_TYPE, FIELD_DATA_SERVICE_TYPE,
                TASK_DOWNLOAD_SERVICE_TYPE, ORG_SETTINGS_SERVICE_TYPE
        };

    }

    /**
     * Stops all existing services and cancels the alarms.
     */
    public void stopAllServices() {
        int[] serviceTypes = getServiceTypes();
        // Times are reset before alarms are cancelled, so a service started later runs without
        // waiting an interval.
        clearAllUpdateTimes();
        Log.i(TAG, "stopAllBAckgroundServices");
        for (int serviceType : serviceTypes) {
            cancelService(serviceType);
        }
        this.networkReceiver.unregister(this.context);
    }

    /**
     * Wait for a thread to finish
     * 
     * @param name name of the thread to wait for
     */
    public static void waitForThread(final String name) {
        // Blocks the caller until the named thread ends, and returns at once if none is found. An
        // interrupt while waiting is logged and the wait abandoned.
        Thread thread = AndroidUtils.findThread(name);
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Kill a thread
     * 
     * @param name name of the thread
     */
    public static void interruptThread(final String name) {
        Thread thread = AndroidUtils.findThread(name);
        if (thread != null) {
            thread.interrupt();
        }
    }

    public void stopSyncThreads() {
        // Each listed thread is joined in turn on the caller's thread. Task download is
        // interrupted rather than joined.
        String[] syncThreads = {
                "CFF sync thread", "Asset sync thread", ImplementSyncTask.THREAD_NAME,
                MaterialSyncThread.THREAD_NAME, "CropSeason sync thread",
                OperatorSyncThread.THREAD_NAME, OrgSettingsSyncThread.THREAD_NAME
        };
        // Wait for all the threads to finish execution
        for (int i = 0; i < syncThreads.length; i++) {
            waitForThread(syncThreads[i]);
        }

        // interrupt TaskDownload
        interruptThread(TaskDownloadSyncThread.THREAD_NAME);
    }

    private void cancelAlarm(final int serviceType) {
        if (this.context != null) {
            AlarmManager alarmManager = null;
            alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);

            // The intent must match the scheduled one in component, action and request code for
            // cancel to find it. Extras are not part of the match.
            Intent intent = new Intent(this.context, BackgroundUpdateAlarmReceiver.class);
            intent.putExtra(SERVICE_TYPE_KEY, serviceType);
            intent.setAction(BackgroundUpdateAlarmReceiver.ACTION_BACKGROUND_UPDATE);
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(this.context, serviceType, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);

            alarmManager.cancel(pendingIntent);
            // Cancelling the pending intent itself also stops any other holder from sending it.
            pendingIntent.cancel();
        }
    }

    private long getLastUpdateTime(final long id) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Returns -1 when no time has been stored, the same as a reset.
        long val = settings.getLong(getPreferenceKey(id), -1);

        return val;
    }

    private String getPreferenceKey(final long id) {
        // The key is the prefix plus the id, for example service_id1002 for materials.
        return SERVICE_ID_KEY + id;
    }

    /**
     * Set the last update time of a background service.
     * 
     * @param id The id of the background service. This is specified in
     *            BackgroundServiceScheduler.
     * @param time The time to set as last update time.
     */
    public void setLastUpdateTime(final long id, final long time) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(getPreferenceKey(id), time);
        // commit writes synchronously, so the value is stored before the caller schedules the next
        // alarm.
        editor.commit();
    }

    /**
     * Sets the time to current time for all the background services.
     */
    public void markAllServicesUpdated() {
        long time = SystemClock.elapsedRealtime();
        int[] serviceTypes = getServiceTypes();
        for (int serviceType : serviceTypes) {
            setLastUpdateTime(serviceType, time);
        }
    }

    /**
     * Resets last update time for all the background services.
     */
    public void clearAllUpdateTimes() {
        Log.i(TAG, "clearAllServiceUpdateTime");
        int[] serviceTypes = getServiceTypes();
        for (int serviceType : serviceTypes) {
            setLastUpdateTime(serviceType, -1);
        }
    }

    /**
     * @param id The background service id. See BackgroundServiceScheduler for service id constants
     * @return true if the service with the given id can run at the current time.
     */
    public boolean isServiceCanRun(final long id) {
        long lasttime = getLastUpdateTime(id);
        long currenttime = SystemClock.elapsedRealtime();
        Log.i(TAG, "isServiceCanRun current time:" + id + "," + AndroidUtils.formatTime(currenttime));
        Log.i(TAG, "isServiceCanRun Last time:" + id + "," + AndroidUtils.formatTime(lasttime));
        // Runs when the time is -1, the stored time is later than now (the device rebooted), or
        // at least an hour has passed. A last time of 5,000,000 and a
        // current time of 8,600,000 differ by exactly 3,600,000, so it runs.
        if (lasttime == -1 || currenttime < lasttime
                || (currenttime - lasttime) >= BackgroundServiceScheduler.SYNC_INTERVAL_MS) {
            return true;
        }
        return false;
    }

}
