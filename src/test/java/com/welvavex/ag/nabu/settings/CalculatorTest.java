/*
 * Opens the unit calculator from a start with templates loaded and presses its on-screen keys by
 * their labels. The first test types into the source field, then into the target field, and checks
 * that each updates the other; it then changes unit type. The second test checks that the sign key
 * is off for weight and on for temperature, and that a typed -40 gives -40 in the other field.
 * select picks a spinner entry by its UnitItem name. type fails on the first key label that cannot
 * be tapped and names that key.
 */
package com.welvavex.ag.nabu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.calculator.UOMCalculatorActivity;
import com.welvavex.ag.nabu.calculator.UnitItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Side menu -> Unit calculator: a value converts both ways. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    @Rule
    public StubCloud cloud = new StubCloud();

    @Test
    public void valueConvertsBothWays() throws Exception {
        AppDriver driver = new AppDriver();
        Menu.startWithTemplates(driver);
        Menu.open(driver, "Unit calculator");
        UOMCalculatorActivity calculator = driver.stepTo(UOMCalculatorActivity.class);
        // Screen text joins lines with newlines; the first unit type opens on 1 foot = 0.3048
        // meters.
        assertTrue(driver.screenText(), driver.screenText().contains("Length\nFeet\n1\nMeters\n0.3048"));
        EditText from = (EditText) calculator.findViewById(R.id.ed_value);
        EditText to = (EditText) calculator.findViewById(2);

        // C clears the field first, then 2 and 5 give 25; 25 × 0.3048 = 7.62 meters.
        type(driver, "C", "2", "5");
        assertEquals("25", from.getText().toString());
        assertEquals("7.62", to.getText().toString());

        // a tap on the meters field, then the keypad: the feet follow through the reverse formula
        to.requestFocus();
        type(driver, "C", "1", "0");
        assertEquals("10", to.getText().toString());
        // 10 / 0.3048 ≈ 32.808 feet; the value is compared as a number within 1e-3, not as text.
        assertEquals(10 / 0.3048, Double.parseDouble(from.getText().toString()), 1e-3);

        // another unit type: its units replace the lengths
        ((Spinner) calculator.findViewById(R.id.spinner_unittype)).setSelection(1);
        AppDriver.settle();
        assertTrue(driver.screenText(), driver.screenText().contains("Area\nAcres\n1\nHectares\n0.40468564"));
    }

    @Test
    public void theSignKeyServesTemperatureNotWeight() throws Exception {
        AppDriver driver = new AppDriver();
        Menu.startWithTemplates(driver);
        Menu.open(driver, "Unit calculator");
        UOMCalculatorActivity calculator = driver.stepTo(UOMCalculatorActivity.class);
        Spinner types = (Spinner) calculator.findViewById(R.id.spinner_unittype);
        View sign = calculator.findViewById(R.id.btn_plusorminus);
        select(types, "Weight");
        assertFalse(sign.isEnabled());
        select(types, "Temperature");
        assertTrue(sign.isEnabled());
        // C clears, 4 and 0 give 40, and +/- turns it to -40.
        type(driver, "C", "4", "0", "+/-");
        assertEquals("-40", ((EditText) calculator.findViewById(R.id.ed_value)).getText().toString());
        assertEquals(-40, Double.parseDouble(((EditText) calculator.findViewById(2)).getText().toString()), 1e-9);
    }

    private static void select(Spinner types, String name) throws Exception {
        // The loop has no break: when names repeat, the last match is selected, and with no match
        // the selection stays as it was.
        for (int i = 0; i < types.getCount(); i++) {
            if (name.equals(((UnitItem) types.getAdapter().getItem(i)).getName())) {
                types.setSelection(i);
            }
        }
        AppDriver.settle();
    }

    private static void type(AppDriver driver, String... keys) throws Exception {
        for (String key : keys) {
            // tapText reports whether the tap happened; the key is the failure message, so a
            // failing run names the missing key.
            assertTrue(key, driver.tapText(key));
        }
    }
}
