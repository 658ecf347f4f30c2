package com.welvavex.ag.nabu.util.measure;

import android.content.Context;

import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.math.MathUtil;
import com.welvavex.mobile.datetime.DateTimeUtils;
import com.welvavex.mobile.datetime.Rounding;
import com.welvavex.mobile.resources.strings.StringResources;

/**
 * Converts and formats values for the unit system chosen in the application. The static helpers
 * only recognise the names "english" and "metric".
 */
public class UnitFormatter {
    private Context context;

    public UnitFormatter(Context context) {
        this.context = context;
        init();
    }

    private static final String degreeSymbol = String.valueOf(Character.toChars(176));

    /* units */
    private String areaUnit;

    private String volumeUnit;

    private String distanceUnit;

    private String weightUnit;

    private String unitSystem;

    private String lengthUnit;

    /**
     * Only toAreaUnit and toVolumeUnit call this again. All other methods use the units read at
     * construction or at the most recent of those calls.
     */
    private void init() {
        // The cast fails with ClassCastException if the application context is not the expected
        // application class.
        unitSystem = ((WelvavexBaseApplication)context.getApplicationContext()).isEnglishUnits() ? "english" : "metric";

        areaUnit = MathUtil.getAreaUnit(unitSystem);
        distanceUnit = MathUtil.getDistanceUnit(unitSystem);
        volumeUnit = MathUtil.getVolumeUnit(unitSystem);

        weightUnit = weightUnitFor(unitSystem);
        lengthUnit = lengthUnitFor(unitSystem);
    }

    public String getAreaUnit() {
        return areaUnit;
    }

    public String getVolumeUnit() {
        return volumeUnit;
    }

    /** Returns "min/" followed by the area unit */
    public String getRateUnit() {
        return "min/" + getAreaUnit();
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    /** Return weight unit per measure unit */
    public String getWeightUnit() {
        return weightUnit;
    }

    /** Return length unit */
    public String getLengthUnit() {
        return lengthUnit;
    }

    /** Returns the degree symbol followed by F or C for the given measurement system */
    public static String getTemperatureUnit(String measurementUnit) {
        StringBuilder sb = new StringBuilder();
        sb.append(degreeSymbol);
        // Any other string yields the degree sign alone, and a null argument throws
        // NullPointerException.
        if (measurementUnit.equals("english")) {
            sb.append("F");
        } else if (measurementUnit.equals("metric")) {
            sb.append("C");
        }
        return sb.toString();
    }

    /**
     * Convert temperature from initialUnit to targetUnit
     */
    public static double convertTemperature(String initialUnit, String targetUnit, double initialTemp) throws IllegalArgumentException {
        // Rejects same-unit pairs such as english to english. An unrecognised initialUnit passes
        // this check and the method returns -999.99.
        if ((initialUnit.equals("english") && !targetUnit.equals("metric")) || (initialUnit.equals("metric") && !targetUnit.equals("english"))) {
            throw new IllegalArgumentException("UF::GWV Incorrect parameters!");
        }

        double targetTemp = -999.99;
        try {
            if (initialUnit.equals("english") && targetUnit.equals("metric")) {
                // 212 °F gives (212 - 32) · 5 / 9 = 100 °C.
                targetTemp = (initialTemp - 32) * 5d / 9d;
            } else if (initialUnit.equals("metric") && targetUnit.equals("english")) {
                // 100 °C gives 9 · 100 / 5 + 32 = 212 °F.
                targetTemp = (9d * initialTemp / 5d) + 32;
            }
        } catch (Throwable e) {
            // Don't even bother doing something here.
        }
        return targetTemp;
    }

    /** Get the localized weight unit suffix per measureUnit */
    public static String weightUnitFor(String measurementUnit) {
        // An unrecognised system yields an empty suffix.
        String weightUnit = "";
        if (measurementUnit.equals("english")) {
            weightUnit = StringResources.getString("lbs");
        } else if (measurementUnit.equals("metric")) {
            weightUnit = StringResources.getString("kg");
        }
        return weightUnit;
    }

    public static String lengthUnitFor(String measurementUnit) {
        // An unrecognised system yields an empty suffix.
        String lengthUnit = "";
        if (measurementUnit.equals("english")) {
            lengthUnit = StringResources.getString("inches");
        } else if (measurementUnit.equals("metric")) {
            lengthUnit = StringResources.getString("cm");
        }
        return lengthUnit;
    }

    /** Convert weight from initialUnit to targetUnit */
    public static String convertWeight(String initialUnit, String targetUnit, String initialWeight) throws IllegalArgumentException {
        // The same pair rule as convertTemperature applies.
        if ((initialUnit.equals("english") && !targetUnit.equals("metric")) || (initialUnit.equals("metric") && !targetUnit.equals("english"))) {
            throw new IllegalArgumentException("UF::GWV Incorrect parameters!");
        }

        double targetWeight = 0;
        try {
            // If initialWeight is null or cannot be parsed, the exception is swallowed and "0.0"
            // is returned.
            targetWeight = Double.parseDouble(initialWeight);
            if (initialUnit.equals("english") && targetUnit.equals("metric")) {
                // There are 2.20462262 lb per kg. "10" lb gives about 4.5359 kg.
                targetWeight /= 2.20462262d;
            } else if (initialUnit.equals("metric") && targetUnit.equals("english")) {
                targetWeight *= 2.20462262d;
            }
        } catch (Throwable e) {
            // Don't even bother doing something here.
        }
        return String.valueOf(targetWeight);
    }

    /** Format an area to include the localized area unit */
    public String formatArea(double areaInFeet) {
        return formatAreaValue(areaInFeet) + " " + areaUnit;
    }

    /** Format an area value without unit */
    public String formatAreaValue(double areaInFeet) {
        return new Double(toAreaUnit(areaInFeet)).toString();
    }

    /**
     * @return the area converted to the current area unit, rounded to two
     *         decimals.
     */
    public double toAreaUnit(double areaInFeet) {
        // Initializes the unit properly, in case the units changed on the fly.
        init();
        double a = MathUtil.convert(areaInFeet, MathUtil.FEET, areaUnit);
        // Rounds to two decimals in the current area unit.
        return Rounding.round(a, 2);
    }

    /** Format a value for the current unit system */
    public String formatWithUnitSystem(double areaInM2) {
        // Uses the unit system from the last init, which can be older than the setting if neither
        // toAreaUnit nor toVolumeUnit has run since.
        return MathUtil.formatValue(areaInM2, true, unitSystem);
    }

    /** Format a distance to include the localized distance unit */
    public String formatDistance(double distanceInFeet) {
        return formatWholeNumber(distanceInFeet) + " " + distanceUnit;
    }

    /** Convert distance to English or Metric Units */
    public String formatWholeNumber(double distanceInFeet) {
        // The narrowing cast saturates at Integer.MAX_VALUE and Integer.MIN_VALUE for values
        // outside int range.
        return new Integer((int)toWholeNumber(distanceInFeet)).toString();
    }

    /** Convert distance to English or Metric Units */
    public double toWholeNumber(double distanceInFeet) {
        double dist = MathUtil.convert(distanceInFeet, MathUtil.FEET, distanceUnit);
        return Rounding.roundToWhole(dist);
    }

    /** Format a duration followed by the rate unit, i.e. min/ and the area unit */
    public String formatDurationRate(double deltaT) {
        return formatDuration(deltaT) + getRateUnit();
    }

    /** Format a given duration, scaled for the current unit system */
    public String formatDuration(double duration) {
        // The cast to long truncates toward zero. In english units, 60 gives 96.56, shown as 96.
        return DateTimeUtils.formatDuration((long)toKilometers(duration));
    }

    public double toKilometers(double duration) {
        // Multiplies by 1.609344 in english units. Metric values pass through unchanged.
        return (this.unitSystem.equals("english")) ? duration * 1.609344 : duration;
    }

    /** Convert a speed given in km/h to the current unit system, rounded to the given decimals */
    public double convertSpeed(double speed, int decimals) {
        // Initializes the unit properly, in case the units changed on the fly.
        init();
        double kph = (this.unitSystem.equals("english"))
                ? MathUtil.convert(speed, MathUtil.KPH, MathUtil.MPH) : speed;
        return Rounding.round(kph, decimals);
    }

    /** Format a duration */
    public String formatTime(long duration) {
        return DateTimeUtils.formatDuration(duration);
    }

    /** Format a difference with a localized won/lost or ahead/behind prefix */
    public String formatDifference(int duration, boolean placed) {
        String ret = "";
        // Zero counts as won or ahead.
        if (duration < 0) {
            if (placed) {
                ret = StringResources.getString("lost");
            } else {
                ret = StringResources.getString("behind");
            }
        } else {
            if (placed) {
                ret = StringResources.getString("won");
            } else {
                ret = StringResources.getString("ahead");
            }
        }

        // The prefix carries the sign, so only the magnitude is formatted.
        return ret + " " + formatTime(Math.abs(duration));
    }

    public String formatInteger(int i) {
        return MathUtil.formatInteger(i);
    }

    public String formatVolume(double volumeInImperial, int decimals) {
        return formatVolumeValue(volumeInImperial, decimals) + " " + volumeUnit;
    }

    public String formatVolumeValue(double volumeInImperial, int decimals) {
        return Double.valueOf(toVolumeUnit(volumeInImperial, decimals)).toString();
    }

    public double toVolumeUnit(double volumeInImperial, int decimals) {
        // Initializes the unit properly, in case the units changed on the fly.
        init();
        // Reads the current settings first, so a unit change takes effect here. The result is
        // rounded to the given number of decimals.
        double rate = MathUtil.convert(volumeInImperial, MathUtil.IMPERIAL_VOLUME, volumeUnit);
        return Rounding.round(rate, decimals);
    }

}
