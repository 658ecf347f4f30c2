package com.welvavex.mobile.gps;

import android.location.Location;

/**
 * One position fix: degrees, accuracy in millimetres, time in ms since the epoch.
 */
public class GpsFix {

    /** Stands for "no fix". */
    public static final GpsFix INVALID = new GpsFix(0, 0, -1, 0);

    private final double latitude;
    private final double longitude;
    private final int accuracy;
    private final long time;

    public GpsFix(double latitude, double longitude, int accuracy, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.time = time;
    }

    public static GpsFix fromLocation(Location location) {
        if (location == null) {
            return INVALID;
        }
        int accuracy = location.hasAccuracy() ? (int) (location.getAccuracy() * 1000) : -1;
        return new GpsFix(location.getLatitude(), location.getLongitude(), accuracy, location.getTime());
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** @return the accuracy radius in millimetres, -1 when unknown */
    public int getAccuracy() {
        return accuracy;
    }

    public long getTime() {
        return time;
    }
}
