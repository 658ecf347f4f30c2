package com.welvavex.geo;

import com.welvavex.mobile.android.geo.MapProjection;

/**
 * Degrees to and from the projected x/y of geometry code (the map's pixel grid, see
 * MapProjection).
 */
public final class CoordinateUtil {

    private CoordinateUtil() {
    }

    public static double longitudeToX(double longitude) {
        return MapProjection.longitudeToPixelX(longitude);
    }

    public static double latitudeToY(double latitude) {
        return MapProjection.latitudeToPixelY(latitude);
    }

    /** Projected x of a longitude (same grid as longitudeToX). */
    public static double convertLongitude(double longitude) {
        return MapProjection.longitudeToPixelX(longitude);
    }

    /** Projected y of a latitude (same grid as latitudeToY). */
    public static double convertLatitude(double latitude) {
        return MapProjection.latitudeToPixelY(latitude);
    }

    /** Longitude of a projected x. */
    public static double convertLongitude(long x) {
        return MapProjection.pixelXToLongitude(x);
    }

    /** Latitude of a projected y. */
    public static double convertLatitude(long y) {
        return MapProjection.pixelYToLatitude(y);
    }
}
