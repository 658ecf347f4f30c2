package com.welvavex.mobile.android.log;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Owns the app's log directory: the log reader service writes the log file there, and files to
 * be sent (feedback attachments) are copied there.
 */
public class LogManager {

    private static final String TAG = LogManager.class.getSimpleName();
    public static final String LOG_FILE_NAME = "application.log";

    private static LogManager instance = null;

    /** Directory for log files and exported copies. */
    public final File logDirectory;

    private final Context context;
    private boolean running = false;

    private LogManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File base = this.context.getExternalFilesDir(null);
        if (base == null) {
            base = this.context.getFilesDir();
        }
        logDirectory = new File(base, "logs");
        if (!logDirectory.exists() && !logDirectory.mkdirs()) {
            Log.w(TAG, "could not create " + logDirectory);
        }
    }

    public static synchronized LogManager getInstance(Context context) {
        if (instance == null) {
            instance = new LogManager(context);
        }
        return instance;
    }

    /**
     * @return the file the log reader appends to
     */
    public File getLogFile() {
        return new File(logDirectory, LOG_FILE_NAME);
    }

    /**
     * Starts collecting the log into the log file.
     */
    public synchronized void start() {
        if (!running) {
            Intent intent = new Intent(context, LogReaderService.class);
            intent.setAction(LogReaderService.class.getSimpleName());
            context.startService(intent);
            running = true;
        }
    }

    /**
     * Stops collecting the log.
     */
    public synchronized void stop() {
        if (running) {
            Intent intent = new Intent(context, LogReaderService.class);
            intent.setAction(LogReaderService.class.getSimpleName());
            context.stopService(intent);
            running = false;
        }
    }

    public void close() {
        stop();
    }

    /**
     * Copies the file at sourcePath into directory as fileName (plus suffix when not null).
     *
     * @return true when the copy was written
     */
    public boolean copyFile(File directory, String fileName, String sourcePath, String suffix) {
        if (directory == null || fileName == null || sourcePath == null) {
            return false;
        }
        if (!directory.exists() && !directory.mkdirs()) {
            return false;
        }
        File target = new File(directory, suffix == null ? fileName : fileName + suffix);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(sourcePath);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copy of " + sourcePath + " failed", e);
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
