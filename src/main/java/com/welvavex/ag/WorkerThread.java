package com.welvavex.ag;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs tasks off the UI thread, each on a thread named by its key, so a key runs once at a time
 * (AndroidUtils.isTaskRunning(key) tells whether it still runs).
 */
public class WorkerThread {

    private static final String TAG = WorkerThread.class.getSimpleName();
    private static WorkerThread instance = null;

    private final Map<String, Thread> running = new HashMap<String, Thread>();
    private final Map<String, Task> tasks = new HashMap<String, Task>();

    /**
     * Work done by execute.
     */
    public interface Task {
        /** Does the work on the worker thread; the result is only logged. */
        int run();

        /** Called when the task is cancelled. */
        void onCancel();
    }

    public static synchronized WorkerThread getInstance() {
        if (instance == null) {
            instance = new WorkerThread();
        }
        return instance;
    }

    /**
     * Starts task on a new thread named key, unless a task with that key still runs.
     *
     * @return true when the task was started
     */
    public synchronized boolean execute(final String key, final Task task) {
        Thread current = running.get(key);
        if (current != null && current.isAlive()) {
            return false;
        }
        Thread thread = new Thread(key) {
            @Override
            public void run() {
                try {
                    int result = task.run();
                    Log.d(TAG, key + " finished: " + result);
                } catch (RuntimeException e) {
                    Log.e(TAG, key + " failed", e);
                } finally {
                    synchronized (WorkerThread.this) {
                        if (running.get(key) == Thread.currentThread()) {
                            running.remove(key);
                            tasks.remove(key);
                        }
                    }
                }
            }
        };
        running.put(key, thread);
        tasks.put(key, task);
        thread.start();
        return true;
    }

    public synchronized boolean isRunning(String key) {
        Thread t = running.get(key);
        return t != null && t.isAlive();
    }

    /**
     * Interrupts the task with key and tells it so.
     */
    public void cancel(String key) {
        Thread t;
        Task task;
        synchronized (this) {
            t = running.get(key);
            task = tasks.remove(key);
        }
        if (t != null) {
            t.interrupt();
        }
        if (task != null) {
            task.onCancel();
        }
    }
}
