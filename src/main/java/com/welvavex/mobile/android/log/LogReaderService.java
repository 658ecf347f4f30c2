/*
 * Copies this process's logcat output into LogManager's log file, appending line by line on a
 * background thread. Starting the service creates the reader thread if none is alive. Destroying
 * the service stops the logcat process and interrupts the thread. A shared lock ensures that
 * whichever comes first, no logcat process outlives the service.
 */
package com.welvavex.mobile.android.log;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;

/**
 * Appends this process's log (logcat) to LogManager's log file until it is stopped.
 */
public class LogReaderService extends Service {

    private static final String TAG = LogReaderService.class.getSimpleName();

    private Thread reader = null;
    private Process process = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and is only started and stopped.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start requests reuse a running reader instead of adding a second writer.
        if (reader == null || !reader.isAlive()) {
            reader = new Thread("LogReaderService") {
                @Override
                public void run() {
                    readLog();
                }
            };
            reader.start();
        }
        // START_NOT_STICKY: if the system kills the process, the service is not restarted on its
        // own.
        return START_NOT_STICKY;
    }

    private void readLog() {
        Writer out = null;
        BufferedReader in = null;
        try {
            Process p;
            synchronized (this) {
                // Inside the same lock as onDestroy: if destroy already interrupted this thread,
                // no logcat process is started.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                p = Runtime.getRuntime().exec(new String[] {"logcat", "-v", "time",
                        "--pid=" + android.os.Process.myPid()});
                // Stored under the lock so onDestroy can find and destroy a process started just
                // before it.
                process = p;
            }
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // Appends, so log lines kept from earlier runs remain in the file.
            out = new FileWriter(LogManager.getInstance(this).getLogFile(), true);
            String line;
            while (!Thread.currentThread().isInterrupted() && (line = in.readLine()) != null) {
                out.write(line);
                out.write('\n');
                // Flushing each line keeps the file current for anyone copying it while logging
                // continues.
                out.flush();
            }
        } catch (IOException e) {
            Log.w(TAG, "log reader ended: " + e.getMessage());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void onDestroy() {
        synchronized (this) {
            if (process != null) {
                // Ending the process ends its output, which releases the reader blocked in
                // readLine.
                process.destroy();
                process = null;
            }
            if (reader != null) {
                reader.interrupt();
                reader = null;
            }
        }
        super.onDestroy();
    }
}
