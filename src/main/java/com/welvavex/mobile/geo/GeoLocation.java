/*
 * Holds an immutable position in degrees, latitude then longitude, with no range checks.
 */
package com.welvavex.mobile.geo;

/**
 * A position in degrees.
 */
public class GeoLocation {

    private final double latitude;
    private final double longitude;

    public GeoLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        // Gives latitude first, so (44.5, -93.2) prints as "44.5,-93.2".
        return latitude + "," + longitude;
    }
}
