package com.welvavex.mobile.math;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Unit conversion and formatting for the metric ("metric") and US ("english") unit systems.
 * Units are named by short strings; each has a dimension and its size in SI units.
 */
public final class MathUtil {

    public static final String ENGLISH = "english";
    public static final String METRIC = "metric";

    public static final String FEET = "ft";
    public static final String METERS = "m";
    public static final String MILES = "mi";
    public static final String KILOMETERS = "km";
    public static final String ACRES = "ac";
    public static final String HECTARES = "ha";
    public static final String SQUARE_METERS = "m2";
    public static final String SQUARE_FEET = "ft2";
    public static final String GALLONS = "gal";
    public static final String LITERS = "l";
    public static final String MPH = "mph";
    public static final String KPH = "km/h";

    /** Volumes are kept in US gallons. */
    public static final String IMPERIAL_VOLUME = GALLONS;
    /** Speeds are shown in mph in US units ... */
    public static final String SPEED_DISPLAY_UNIT = MPH;
    /** ... and kept in km/h. */
    public static final String SPEED_BASE_UNIT = KPH;

    /** Mean earth radius in metres. */
    public static final double EARTH_RADIUS_M = 6371008.8;

    private static final int LENGTH = 1;
    private static final int AREA = 2;
    private static final int VOLUME = 3;
    private static final int SPEED = 4;

    private static final Map<String, double[]> units = new HashMap<String, double[]>();

    static {
        units.put(FEET, new double[] {LENGTH, 0.3048});
        units.put(METERS, new double[] {LENGTH, 1.0});
        units.put(MILES, new double[] {LENGTH, 1609.344});
        units.put(KILOMETERS, new double[] {LENGTH, 1000.0});
        units.put(ACRES, new double[] {AREA, 4046.8564224});
        units.put(HECTARES, new double[] {AREA, 10000.0});
        units.put(SQUARE_METERS, new double[] {AREA, 1.0});
        units.put(SQUARE_FEET, new double[] {AREA, 0.09290304});
        units.put(GALLONS, new double[] {VOLUME, 0.003785411784});
        units.put(LITERS, new double[] {VOLUME, 0.001});
        units.put(MPH, new double[] {SPEED, 0.44704});
        units.put(KPH, new double[] {SPEED, 1.0 / 3.6});
    }

    private MathUtil() {
    }

    public static String getAreaUnit(String unitSystem) {
        return ENGLISH.equals(unitSystem) ? ACRES : HECTARES;
    }

    public static String getDistanceUnit(String unitSystem) {
        return ENGLISH.equals(unitSystem) ? MILES : KILOMETERS;
    }

    public static String getVolumeUnit(String unitSystem) {
        return ENGLISH.equals(unitSystem) ? GALLONS : LITERS;
    }

    /**
     * Converts value from one unit to another. A length unit converted to an area unit stands for
     * its square (feet to acres converts square feet).
     *
     * @throws IllegalArgumentException for an unknown unit or units of different kinds
     */
    public static double convert(double value, String from, String to) {
        double[] f = units.get(from);
        double[] t = units.get(to);
        if (f == null || t == null) {
            throw new IllegalArgumentException("unknown unit: " + (f == null ? from : to));
        }
        double fromSize = f[1];
        if (f[0] == LENGTH && t[0] == AREA) {
            fromSize = fromSize * fromSize;
        } else if (f[0] != t[0]) {
            throw new IllegalArgumentException("cannot convert " + from + " to " + to);
        }
        return value * fromSize / t[1];
    }

    /**
     * Great circle distance in metres between two points given in degrees.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = Math.toRadians(lat2 - lat1);
        double dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS_M * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Formats an area given in square metres in the area unit of unitSystem, two decimals.
     *
     * @param withUnit append the unit name
     */
    public static String formatValue(double areaInM2, boolean withUnit, String unitSystem) {
        String unit = getAreaUnit(unitSystem);
        double value = convert(areaInM2, SQUARE_METERS, unit);
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);
        String text = nf.format(value);
        return withUnit ? text + " " + unit : text;
    }

    public static String formatInteger(int value) {
        return NumberFormat.getIntegerInstance().format(value);
    }
}
