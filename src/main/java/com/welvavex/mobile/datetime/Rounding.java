package com.welvavex.mobile.datetime;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounds measured values for display, half away from zero.
 */
public class Rounding {

    private Rounding() {
    }

    /**
     * Example: round(2.345, 2) gives 2.35. NaN and infinities are returned unchanged.
     */
    public static double round(double value, int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Example: roundToWhole(12.5) gives 13.0.
     */
    public static double roundToWhole(double value) {
        return round(value, 0);
    }
}
