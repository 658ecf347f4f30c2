/*
 * Starts signed in with Metric, where the area unit is ha. It switches to US through the unit
 * system screen and checks that the settings text, the "unitsys" preference, UnitFormatter and the
 * settings label all follow. It then picks a record name style and checks the stored style number
 * and a label built in that style.
 */
package com.welvavex.ag.nabu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.activity.NabuSettingsActivity;
import com.welvavex.ag.nabu.record.RecordManager;
import com.welvavex.ag.nabu.util.measure.UnitFormatter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings: the unit system and the record-name style, chosen from the side menu's Settings. */
@RunWith(RobolectricTestRunner.class)
public class UnitSettingsTest {

    @Rule
    public StubCloud cloud = new StubCloud();

    @Test
    public void unitSystemAndNameStyleAreStoredAndTheAppFollowsThem() throws Exception {
        AppDriver driver = new AppDriver();
        driver.startSignedIn();
        Menu.open(driver, "Settings");
        driver.stepTo(NabuSettingsActivity.class);
        assertTrue(driver.screenText().contains("Unit system\nMetric"));
        assertEquals("ha", new UnitFormatter(AppDriver.app()).getAreaUnit());

        Menu.tap(driver, "Unit system");
        driver.stepTo(UnitSystemActivity.class);
        Menu.tap(driver, "US");
        driver.stepTo(NabuSettingsActivity.class);
        assertTrue(driver.screenText(), driver.screenText().contains("Unit system\nUS"));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).getInt("unitsys", -1));
        // A formatter built after the switch is expected to report US units.
        UnitFormatter formatter = new UnitFormatter(AppDriver.app());
        assertEquals("ac", formatter.getAreaUnit());
        assertEquals("lbs", formatter.getWeightUnit());
        // 10000 square metres is 1 ha, which is 2.471 acres, shown as 2.47 ac.
        assertEquals("2.47 ac", formatter.formatWithUnitSystem(10000));
        assertEquals("ac", NabuSettingsActivity.getAreaUnitLabel(AppDriver.app()));

        Menu.tap(driver, "Record name style");
        // No step follows the first tap because the choice appears over the settings screen, and
        // Menu.tap looks in a showing dialog first.
        Menu.tap(driver, "Record type, Creation date");
        assertTrue(driver.screenText(), driver.screenText().contains("Record name style\nRecord type, Creation date"));
        // This entry is stored as style number 2.
        assertEquals(2, NabuSettingsActivity.getTemplateNameStyle(AppDriver.app()));
        String name = RecordManager.getInstance(AppDriver.app()).buildFieldLabel("North", "Planting");
        // In this style the label starts with the record type "Planting" and ", " and leaves the
        // field name "North" out.
        assertTrue(name, name.startsWith("Planting, ") && !name.contains("North"));
    }
}
