/*
 * Reports positions from Android's LocationManager to GpsService listeners. A context must be
 * attached first; until then only fixes already received by the listener are known, and start does
 * nothing. Between start and stop, each update from the chosen provider is stored and passed on as
 * a GpsFix. Last-position queries pick the newest of the stored fix and every enabled provider's
 * cached location.
 */
package com.welvavex.mobile.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.welvavex.mobile.geo.GeoLocation;
import com.welvavex.mobile.gps.GpsFix;
import com.welvavex.mobile.gps.GpsListener;
import com.welvavex.mobile.gps.GpsService;

import java.util.List;

/**
 * GpsService over Android's LocationManager: the last known location of any enabled provider,
 * and updates from one provider while started.
 */
public class AndroidLocationService extends GpsService {

    /**
     * Application context set by the first attach with a non-null context; later attaches leave it
     * unchanged.
     */
    private Context context = null;
    private Location lastLocation = null;
    private boolean started = false;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Stored before listeners are notified, so a listener that asks for the last fix has
            // this one as a candidate.
            lastLocation = location;
            notifyFix(GpsFix.fromLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            notifyStatus(GpsListener.STATUS_AVAILABLE, System.currentTimeMillis());
        }

        @Override
        public void onProviderDisabled(String provider) {
            notifyStatus(GpsListener.STATUS_DISABLED, System.currentTimeMillis());
        }
    };

    @Override
    public synchronized void attach(Context context) {
        // The application context is kept rather than the screen, so a finished screen is not held
        // here.
        if (context != null && this.context == null) {
            this.context = context.getApplicationContext();
        }
    }

    private LocationManager getLocationManager() {
        return (context == null) ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * @return the newest location any provider knows, or null
     */
    public Location getLastKnownLocation() {
        // The listener's own fix is the starting candidate, so a position is returned even with no
        // enabled provider.
        Location best = lastLocation;
        LocationManager manager = getLocationManager();
        if (manager == null) {
            return best;
        }
        List<String> providers = manager.getProviders(true);
        for (String provider : providers) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                location = null;
            }
            // A location wins only if strictly newer: with the stored fix at time 1000 and a
            // provider's at 2000 the provider's is taken, while equal times keep the earlier
            // candidate.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * @return the last known position, or null when none is known
     */
    public GeoLocation getLastLocation() {
        Location location = getLastKnownLocation();
        return (location == null) ? null : new GeoLocation(location.getLatitude(), location.getLongitude());
    }

    @Override
    public GpsFix getLastFix() {
        Location location = getLastKnownLocation();
        return (location == null) ? null : GpsFix.fromLocation(location);
    }

    /**
     * Starts updates from the given provider; the listeners get each fix.
     */
    public synchronized void start(String provider, long minTime, float minDistance) {
        LocationManager manager = getLocationManager();
        // A second start while running, or any start before attach, is ignored.
        if (started || manager == null) {
            return;
        }
        try {
            // Callbacks are delivered on the main thread's looper, whichever thread calls start.
            manager.requestLocationUpdates(provider, minTime, minDistance, locationListener, Looper.getMainLooper());
            // Set only after the request succeeds, so after a failure a later start can try again.
            started = true;
        } catch (SecurityException e) {
            notifyStatus(GpsListener.STATUS_UNAVAILABLE, System.currentTimeMillis());
        } catch (IllegalArgumentException e) {
            // no such provider on this device
            notifyStatus(GpsListener.STATUS_UNAVAILABLE, System.currentTimeMillis());
        }
    }

    public synchronized void stop() {
        LocationManager manager = getLocationManager();
        if (started && manager != null) {
            manager.removeUpdates(locationListener);
        }
        // Cleared even when nothing was registered, leaving the service ready for a new start.
        started = false;
    }
}
