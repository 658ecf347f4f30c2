/*
 * Holds an immutable latitude/longitude rectangle in degrees and tests whether a point falls
 * inside it.
 */
package com.welvavex.mobile.geo;

/**
 * A latitude/longitude rectangle in degrees.
 */
public class GeoBounds {

    private final double north;
    private final double south;
    private final double east;
    private final double west;

    /**
     * Nothing checks that north is at least south; if it is not, contains is false for every
     * point.
     */
    public GeoBounds(double north, double south, double east, double west) {
        this.north = north;
        this.south = south;
        this.east = east;
        this.west = west;
    }

    public double getNorth() {
        return north;
    }

    public double getSouth() {
        return south;
    }

    public double getEast() {
        return east;
    }

    public double getWest() {
        return west;
    }

    /**
     * @return whether the point lies inside, edges included
     */
    public boolean contains(double latitude, double longitude) {
        // These are plain comparisons with no wrap-around, so a box with west 170 and east -170
        // contains no longitude.
        return latitude <= north && latitude >= south && longitude <= east && longitude >= west;
    }

    @Override
    public String toString() {
        return "GeoBounds[north=" + north + ", south=" + south + ", east=" + east + ", west=" + west + "]";
    }
}
