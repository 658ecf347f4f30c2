package com.welvavex.location;

import android.content.Context;
import android.location.LocationManager;

import com.welvavex.mobile.android.location.AndroidLocationService;
import com.welvavex.mobile.gps.GpsListener;
import com.welvavex.mobile.gps.GpsService;

/**
 * Starts and stops position updates of the GpsService for screens that show them.
 */
public class GpsManager {

    /** Updates from the network provider. */
    public static final int MODE_NETWORK = 1;
    /** Updates from the GPS receiver. */
    public static final int MODE_GPS = 2;

    private static GpsManager instance = null;

    private final int mode;
    private long minTime = 0L;
    private float minDistance = 0.0F;

    private GpsManager(int mode) {
        this.mode = mode;
    }

    public static synchronized GpsManager getInstance(Context context, int mode) {
        if (instance == null) {
            instance = new GpsManager(mode);
        }
        instance.attach(context);
        return instance;
    }

    public void attach(Context context) {
        GpsService.getInstance().attach(context);
    }

    /**
     * Adds a listener; the updates begin with start().
     */
    public void requestUpdates(GpsListener listener, long minTime, float minDistance) {
        this.minTime = minTime;
        this.minDistance = minDistance;
        GpsService.addListener(listener);
    }

    public void start() {
        String provider = (mode == MODE_GPS) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        ((AndroidLocationService) GpsService.getInstance()).start(provider, minTime, minDistance);
    }

    /**
     * Removes a listener; the updates stop with the last one.
     */
    public void removeUpdates(GpsListener listener) {
        GpsService.removeListener(listener);
        if (!GpsService.hasListeners()) {
            ((AndroidLocationService) GpsService.getInstance()).stop();
        }
    }
}
