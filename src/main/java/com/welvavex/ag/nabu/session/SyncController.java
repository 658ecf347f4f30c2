package com.welvavex.ag.nabu.session;

import android.content.Context;

import com.welvavex.ag.nabu.sync.service.BackgroundServiceScheduler;

/**
 * Starts and stops the background sync of all data kinds through the service scheduler, e.g.
 * right after sign-in.
 */
public class SyncController {
	private static SyncController instance = null;

	private final Context context;

	private SyncController(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized SyncController getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new SyncController(app);
		}
		return instance;
	}

	/** Makes every service due, so the next start runs all of them. */
	public void prepare() {
		BackgroundServiceScheduler.getInstance(context).clearAllUpdateTimes();
	}

	/** Starts every sync service now. */
	public void startSync() {
		BackgroundServiceScheduler.getInstance(context).startAllServices();
	}

	/** Stops the running sync threads. */
	public void stop() {
		BackgroundServiceScheduler.getInstance(context).stopSyncThreads();
	}

	/** Stops the sync threads and cancels the scheduled services. */
	public void shutdown() {
		BackgroundServiceScheduler scheduler = BackgroundServiceScheduler.getInstance(context);
		scheduler.stopSyncThreads();
		scheduler.stopAllServices();
	}
}
