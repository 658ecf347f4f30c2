package com.welvavex.ag.nabu.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.activity.NabuSettingsActivity;
import com.welvavex.mobile.android.WelvavexBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The record fields' unit rules in US units: a value typed in display units is stored in the app's units
 * (formatConvertedValue) and shown again as typed (parseConvertedValue), for speed, temperature and amount fields.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitConversionTest {

    private static final int SPEED = 3;
    private static final int TEMPERATURE = 4;
    private static final int AMOUNT = 7;

    @Test
    public void typedValueIsShownAgainAsTypedInUsUnits() {
        Context app = AppDriver.app();
        ((WelvavexBaseApplication) app).setUnitSystem(WelvavexBaseApplication.UNIT_SYSTEM_ENGLISH);
        // 10 mph are kept as 16.09 km/h; 18 km/h kept show as 11.18 mph
        assertEquals(16.09, Double.parseDouble(NabuSettingsActivity.formatConvertedValue(app, SPEED, "10", 2, -1)), 0.01);
        assertEquals(11.18, NabuSettingsActivity.parseConvertedValue(app, SPEED, "18", 2, -1), 1e-9);
        for (int type : new int[] {SPEED, TEMPERATURE, AMOUNT}) {
            String stored = NabuSettingsActivity.formatConvertedValue(app, type, "10", 2, -1);
            double shown = NabuSettingsActivity.parseConvertedValue(app, type, stored, 2, -1);
            assertEquals("field type " + type + " stored as " + stored, 10, shown, 0.01);
        }
    }
}
