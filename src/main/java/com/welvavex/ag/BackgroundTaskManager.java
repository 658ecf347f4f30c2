package com.welvavex.ag;

/**
 * Runs background work by key, one at a time per key (on WorkerThread).
 */
public class BackgroundTaskManager {

    private static BackgroundTaskManager instance = null;

    /**
     * Work done by execute.
     */
    public interface TaskCallback {
        /** Does the work on the background thread. */
        int doInBackground();

        /** Called when the work is cancelled. */
        void onCancelled();
    }

    public static synchronized BackgroundTaskManager getInstance() {
        if (instance == null) {
            instance = new BackgroundTaskManager();
        }
        return instance;
    }

    /**
     * @return true when the work was started, false while work with this key still runs
     */
    public boolean execute(String key, final TaskCallback callback) {
        return WorkerThread.getInstance().execute(key, new WorkerThread.Task() {
            @Override
            public int run() {
                return callback.doInBackground();
            }

            @Override
            public void onCancel() {
                callback.onCancelled();
            }
        });
    }

    public void cancel(String key) {
        WorkerThread.getInstance().cancel(key);
    }
}
