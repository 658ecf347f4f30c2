package com.welvavex.format;

import android.content.Context;

import com.welvavex.mobile.android.WelvavexBaseApplication;

import java.util.Locale;

/**
 * Formats a position accuracy, given in metres, in the user's unit system: "±5 m" or "±16 ft".
 */
public final class AccuracyFormatter {

    private static final double FEET_PER_METER = 3.28084;

    private AccuracyFormatter() {
    }

    public static String format(Context context, int meters) {
        Context app = (context == null) ? null : context.getApplicationContext();
        if (app instanceof WelvavexBaseApplication && ((WelvavexBaseApplication) app).usesEnglishUnits()) {
            return String.format(Locale.US, "\u00b1%d ft", Math.round(meters * FEET_PER_METER));
        }
        return String.format(Locale.US, "\u00b1%d m", meters);
    }
}
