package com.welvavex.ag.nabu.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.activity.CategoryListActivity;
import com.welvavex.ag.nabu.activity.RecordListActivity;
import com.welvavex.mobile.android.dialog.AlertDialogActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Start a new record: the record type, the editor built from the template stored at start, and
 * for a second record of a type the prompt to reuse the previous task.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class NewRecordTest {

    @Rule
    public StubCloud cloud = new StubCloud();

    @Test
    public void newRecordFollowsItsTypeAndTheNextOneMayReuseThePreviousTask() throws Exception {
        AppDriver driver = new AppDriver();
        RecordScreens.home(driver);

        // the first record of a type: no prompt, the editor shows the type's categories
        assertTrue(RecordScreens.tapNewRecord(driver, "Scouting") instanceof CategoryListActivity);
        CategoryListActivity first = RecordScreens.editor(driver);
        String shown = driver.screenText();
        assertTrue(shown, shown.contains("New Record"));
        assertTrue(shown, shown.contains("Scouting"));
        assertFalse(shown, shown.contains("Products"));
        RecordScreens.editFor(first, "Record name").setText("Aphid check");
        RecordScreens.tapCategory(first, "Notes");
        RecordScreens.editFor(first, "Notes").setText("Aphids on the east edge");
        AppDriver.settle();
        RecordScreens.saveForLater(driver);

        // the second: "use the resources of the previous record?" - yes copies it
        Activity prompt = RecordScreens.tapNewRecord(driver, "Scouting");
        assertTrue(prompt instanceof AlertDialogActivity);
        assertTrue(driver.screenText(), driver.screenText().contains("Use the resources of the previous record?"));
        driver.tapText("Yes");
        CategoryListActivity copy = RecordScreens.editor(driver);
        RecordScreens.tapCategory(copy, "Notes");
        assertEquals("Aphids on the east edge", RecordScreens.editFor(copy, "Notes").getText().toString());
        RecordListActivity home = RecordScreens.saveForLater(driver);
        assertEquals(2, RecordScreens.names(home, R.id.record_progress_list).size());

        // a third: no opens an empty record of the type
        RecordScreens.tapNewRecord(driver, "Scouting");
        driver.tapText("No");
        CategoryListActivity fresh = RecordScreens.editor(driver);
        RecordScreens.tapCategory(fresh, "Notes");
        assertEquals("", RecordScreens.editFor(fresh, "Notes").getText().toString());
    }

    @Test
    public void firstSignInLetsTheUserMakeARecordOfEachTypeWithoutARestart() throws Exception {
        AppDriver driver = new AppDriver();
        driver.startSignedIn();
        for (String type : new String[] {"Application", "Scouting", "Planting"}) {
            assertTrue(type, RecordScreens.tapNewRecord(driver, type) instanceof CategoryListActivity);
            RecordScreens.editFor(RecordScreens.editor(driver), "Record name").setText(type + " record");
            RecordScreens.saveForLater(driver);
        }
        assertEquals(3, RecordScreens.names((RecordListActivity) driver.top(), R.id.record_progress_list).size());
    }
}
