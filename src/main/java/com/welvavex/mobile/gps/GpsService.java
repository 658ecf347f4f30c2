package com.welvavex.mobile.gps;

import android.content.Context;

import com.welvavex.mobile.android.location.AndroidGpsService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's position service: the last fix, and fixes and status changes for listeners. The
 * instance works once a component has attached a Context.
 */
public abstract class GpsService {

    private static GpsService instance = null;

    protected final List<GpsListener> listeners = new CopyOnWriteArrayList<GpsListener>();

    public static synchronized GpsService getInstance() {
        if (instance == null) {
            instance = new AndroidGpsService();
        }
        return instance;
    }

    /** Gives the service the Context it reads the position with. */
    public abstract void attach(Context context);

    /** @return the newest known fix, or null when there is none */
    public abstract GpsFix getLastFix();

    public static void addListener(GpsListener listener) {
        GpsService service = getInstance();
        if (listener != null && !service.listeners.contains(listener)) {
            service.listeners.add(listener);
        }
    }

    public static void removeListener(GpsListener listener) {
        getInstance().listeners.remove(listener);
    }

    public static boolean hasListeners() {
        return !getInstance().listeners.isEmpty();
    }

    protected void notifyFix(GpsFix fix) {
        for (GpsListener listener : listeners) {
            listener.onFix(fix);
        }
    }

    protected void notifyStatus(int status, long timestamp) {
        for (GpsListener listener : listeners) {
            listener.onStatusChanged(status, timestamp);
        }
    }
}
