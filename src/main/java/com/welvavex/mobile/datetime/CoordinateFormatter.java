package com.welvavex.mobile.datetime;

import java.util.Locale;

/**
 * Formats latitudes and longitudes as decimal degrees.
 */
public class CoordinateFormatter {

    private CoordinateFormatter() {
    }

    /**
     * Example: format(44.97754, 3) gives "44.978". The decimal point does not depend on the
     * device locale.
     */
    public static String format(double degrees, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", degrees);
    }
}
