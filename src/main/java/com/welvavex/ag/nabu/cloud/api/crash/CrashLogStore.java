package com.welvavex.ag.nabu.cloud.api.crash;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Keeps the error report that still has to be sent, in a file of the app's files directory.
 */
public class CrashLogStore {
	private static final String TAG = "ACDC";
	private static final String FILE_NAME = "pending_crash_log.txt";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static CrashLogStore instance = null;

	private final Context context;
	private final File file;

	private CrashLogStore(Context context) {
		this.context = context;
		this.file = new File(context.getFilesDir(), FILE_NAME);
	}

	public static synchronized CrashLogStore getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new CrashLogStore(app);
		}
		return instance;
	}

	/** Keeps report as the pending one; false when there is nothing to keep or it cannot be written. */
	public synchronized boolean save(String report) {
		if (report == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(report.getBytes(UTF8));
			return true;
		} catch (IOException e) {
			Log.e(TAG, "crash log not stored", e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}

	/** The pending report, or null when there is none. */
	public synchronized String load() {
		if (!file.isFile()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			return new String(buffer.toByteArray(), UTF8);
		} catch (IOException e) {
			Log.e(TAG, "crash log not readable", e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}

	public synchronized boolean hasPendingLog() {
		return file.isFile();
	}

	/** Drops the pending report. */
	public synchronized void clear() {
		if (file.isFile() && !file.delete()) {
			Log.w(TAG, "crash log not removed");
		}
	}
}
