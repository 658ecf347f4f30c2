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
 * (parseConvertedValue) and shown again as typed (formatConvertedValue), for speed, temperature and amount fields.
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
        // 10 mph are kept as 16.09 km/h
        assertEquals(16.09, NabuSettingsActivity.parseConvertedValue(app, SPEED, "10", 2, -1), 1e-9);
        for (int type : new int[] {SPEED, TEMPERATURE, AMOUNT}) {
            double stored = NabuSettingsActivity.parseConvertedValue(app, type, "10", 2, -1);
            String shown = NabuSettingsActivity.formatConvertedValue(app, type, String.valueOf(stored), 2, -1);
            assertEquals("field type " + type + " stored as " + stored, 10, Double.parseDouble(shown), 0.01);
        }
    }
}
