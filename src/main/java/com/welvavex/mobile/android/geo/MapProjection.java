package com.welvavex.mobile.android.geo;

import android.graphics.Point;

/**
 * Spherical (web) Mercator projection to world pixel coordinates at zoom level PIXEL_ZOOM with
 * 256-pixel tiles, the grid the map draws on: x grows to the east from longitude -180, y grows to
 * the south from latitude ~85.05. The same coordinates serve as the "projected" x/y of boundary
 * points (about 4 cm per unit at the equator) and as the saved map centre.
 */
public final class MapProjection {

    /** Zoom level of the pixel grid. */
    public static final int PIXEL_ZOOM = 22;

    /** Width and height of the world at PIXEL_ZOOM, in pixels (2^30). */
    public static final long MAP_SIZE = 256L << PIXEL_ZOOM;

    public static final double MIN_LATITUDE = -85.05112878;
    public static final double MAX_LATITUDE = 85.05112878;

    private static final double EARTH_RADIUS_M = 6378137.0;

    private MapProjection() {
    }

    private static double clip(double value, double min, double max) {
        return Math.min(Math.max(value, min), max);
    }

    public static long longitudeToPixelX(double longitude) {
        double x = (clip(longitude, -180, 180) + 180) / 360;
        return (long) clip(x * MAP_SIZE + 0.5, 0, MAP_SIZE - 1);
    }

    public static long latitudeToPixelY(double latitude) {
        double sinLatitude = Math.sin(Math.toRadians(clip(latitude, MIN_LATITUDE, MAX_LATITUDE)));
        double y = 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);
        return (long) clip(y * MAP_SIZE + 0.5, 0, MAP_SIZE - 1);
    }

    public static double pixelXToLongitude(long pixelX) {
        double x = (clip(pixelX, 0, MAP_SIZE - 1) / (double) MAP_SIZE) - 0.5;
        return 360 * x;
    }

    public static double pixelYToLatitude(long pixelY) {
        double y = 0.5 - (clip(pixelY, 0, MAP_SIZE - 1) / (double) MAP_SIZE);
        return 90 - 360 * Math.atan(Math.exp(-y * 2 * Math.PI)) / Math.PI;
    }

    /** Longitude of a boundary point's x. */
    public static double xToLongitude(int x) {
        return pixelXToLongitude(x);
    }

    /** Latitude of a boundary point's y. */
    public static double yToLatitude(int y) {
        return pixelYToLatitude(y);
    }

    /**
     * Great circle distance in metres between two points given in pixel coordinates.
     */
    public static double distance(int x1, int y1, int x2, int y2) {
        double lat1 = Math.toRadians(yToLatitude(y1));
        double lat2 = Math.toRadians(yToLatitude(y2));
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(xToLongitude(x2) - xToLongitude(x1));
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * The pixel (at PIXEL_ZOOM) under a point of a screen whose centre shows centerX/centerY.
     *
     * @param zoomShift the number of zoom levels between the screen's zoom and
     *                  the pixel grid: one screen pixel covers 2^zoomShift grid pixels
     * @param rotation  map rotation in degrees, clockwise
     */
    public static Point screenToPixel(int screenX, int screenY, int zoomShift, int centerX, int centerY,
            int width, int height, float rotation) {
        double dx = screenX - width / 2.0;
        double dy = screenY - height / 2.0;
        if (rotation != 0) {
            double rad = Math.toRadians(-rotation);
            double rx = dx * Math.cos(rad) - dy * Math.sin(rad);
            double ry = dx * Math.sin(rad) + dy * Math.cos(rad);
            dx = rx;
            dy = ry;
        }
        double scale = Math.pow(2, zoomShift);
        return new Point((int) (centerX + dx * scale), (int) (centerY + dy * scale));
    }
}
