package com.welvavex.mobile.android.geo;

import com.welvavex.mobile.geo.GeoBounds;

/**
 * A map area in microdegrees (degrees x 1e6): west and north edge, east and south edge.
 */
public class BoundingBox {

    /** Metres per degree of latitude. */
    private static final double METERS_PER_DEGREE = 111320.0;

    private final int west;
    private final int north;
    private final int east;
    private final int south;

    public BoundingBox(int west, int north, int east, int south) {
        this.west = west;
        this.north = north;
        this.east = east;
        this.south = south;
    }

    /**
     * The square of the given side around a point.
     *
     * @param latitudeE6  centre latitude in microdegrees
     * @param longitudeE6 centre longitude in microdegrees
     * @param sizeMeters  side of the square in metres
     */
    public static BoundingBox around(int latitudeE6, int longitudeE6, int sizeMeters) {
        double latitude = latitudeE6 / 1e6;
        double halfLat = (sizeMeters / 2.0) / METERS_PER_DEGREE;
        double cos = Math.max(Math.cos(Math.toRadians(latitude)), 0.01);
        double halfLon = Math.min((sizeMeters / 2.0) / (METERS_PER_DEGREE * cos), 180);
        int dLat = (int) (halfLat * 1e6);
        int dLon = (int) (halfLon * 1e6);
        return new BoundingBox(longitudeE6 - dLon, latitudeE6 + dLat, longitudeE6 + dLon, latitudeE6 - dLat);
    }

    public int getWest() {
        return west;
    }

    public int getNorth() {
        return north;
    }

    public int getEast() {
        return east;
    }

    public int getSouth() {
        return south;
    }

    /**
     * @return whether the point (microdegrees) lies inside, edges included
     */
    public boolean contains(int latitudeE6, int longitudeE6) {
        return latitudeE6 <= Math.max(north, south) && latitudeE6 >= Math.min(north, south)
                && longitudeE6 >= Math.min(west, east) && longitudeE6 <= Math.max(west, east);
    }

    /**
     * @return whether the area shares a point with the given bounds (degrees)
     */
    public boolean intersects(GeoBounds bounds) {
        double n = Math.max(north, south) / 1e6;
        double s = Math.min(north, south) / 1e6;
        double e = Math.max(west, east) / 1e6;
        double w = Math.min(west, east) / 1e6;
        return bounds.getSouth() <= n && bounds.getNorth() >= s && bounds.getWest() <= e && bounds.getEast() >= w;
    }

    @Override
    public String toString() {
        return "BoundingBox[west=" + west + ", north=" + north + ", east=" + east + ", south=" + south + "]";
    }
}
