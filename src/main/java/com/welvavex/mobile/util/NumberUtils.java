package com.welvavex.mobile.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number helpers.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    /**
     * Rounds value half up to the given number of decimals.
     */
    public static double round(double value, int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(Double.toString(value)).setScale(Math.max(0, decimals), RoundingMode.HALF_UP).doubleValue();
    }
}
