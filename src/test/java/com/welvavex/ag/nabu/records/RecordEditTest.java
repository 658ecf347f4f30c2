/*
 * Drives the record editor under Robolectric against a stubbed cloud, setting values through the
 * screens a user would use and checking them after the record is saved for later and reopened.
 * Each test starts at home through RecordScreens, opens a new record of one type and moves between
 * activities with AppDriver.stepTo, waiting with RecordScreens.await where a list fills later. Two
 * tests then send the record with send(), which goes through the close dialog and picks the field,
 * and inspect the task the stub cloud received. The helpers last, hours and pick find views by id,
 * hint or title and wrap the pick-list round trip.
 */
package com.welvavex.ag.nabu.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.activity.CFFEListActivity;
import com.welvavex.ag.nabu.activity.CategoryListActivity;
import com.welvavex.ag.nabu.activity.DatePickerActivity;
import com.welvavex.ag.nabu.activity.PickListActivity;
import com.welvavex.ag.nabu.activity.RecordListActivity;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.dialog.CffeEntryActivity;
import com.welvavex.ag.nabu.finish.FinishSupport;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.android.util.AndroidUtils;

import kankan.wheel.widget.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Open a record and edit its fields: typed text, a pick list, the client list, the working time
 * (request 1000) and a date (request 30) are stored in the record and shown again when it reopens;
 * a check box, the crop season and crop, and equipment entries with their hours come back as picked
 * and are sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class RecordEditTest {

    @Rule
    public StubCloud cloud = new StubCloud();

    /**
     * US units: the field picked from its list puts its own area into Area and leaves Farm and Client blank;
     * Area, Temperature and Wind speed typed as the screen shows them come back as typed after reopening and
     * are kept in the app's units (m2, degrees C, km/h), which the upload reads.
     */
    @Test
    public void valuesInUsUnitsComeBackAsTypedAndAreKeptInTheAppsUnits() throws Exception {
        final AppDriver driver = new AppDriver();
        RecordScreens.home(driver);
        assertTrue(Session.getInstance(AppDriver.app()).syncMasterData("5001"));
        ((WelvavexBaseApplication) AppDriver.app()).setUnitSystem(WelvavexBaseApplication.UNIT_SYSTEM_ENGLISH);
        // US units are set before the record is made, so the editor shows and reads acres, degrees
        // F and mph.
        RecordScreens.tapNewRecord(driver, "Application");
        CategoryListActivity editor = RecordScreens.editor(driver);
        // The editor's private recordId is read by reflection so the stored attributes can be
        // queried directly at the end.
        long recordId = ReflectionHelpers.<Long>getField(editor, "recordId");

        RecordScreens.tapField(editor, "Field", R.id.picklist_value);
        CFFEListActivity fields = RecordScreens.resume(driver.stepTo(CFFEListActivity.class));
        RecordScreens.await(() -> driver.screenText().contains("Back Forty"));
        assertTrue(FinishSupport.tapRow(driver, "Back Forty"));
        fields.findViewById(R.id.btn_left).performClick(); // done
        driver.stepTo(CategoryListActivity.class);
        // Waits for the field name to reach the editor after the list closes.
        assertTrue(driver.screenText(), RecordScreens.await(() -> driver.screenText().contains("Back Forty")));
        // 18.36 ha times about 2.471 acres per hectare gives the 45.37 shown.
        assertEquals("45.37", RecordScreens.editFor(editor, "Area").getText().toString()); // 18.36 ha
        for (String row : new String[] {"Farm", "Client"}) {
            // The title view's grandparent is the row, whose picklist_value shows the chosen item;
            // both must stay blank when only a field was picked.
            View title = RecordScreens.find(editor.getWindow().getDecorView(), row);
            assertEquals(row, "", ((TextView) ((View) title.getParent().getParent()).findViewById(R.id.picklist_value)).getText().toString());
        }

        RecordScreens.editFor(editor, "Area").setText("10");
        RecordScreens.tapCategory(editor, "Weather");
        RecordScreens.editFor(editor, "Temperature").setText("50");
        RecordScreens.editFor(editor, "Wind speed").setText("11.2");
        // Settles so the typed text is handled before the save.
        AppDriver.settle();
        RecordListActivity home = RecordScreens.saveForLater(driver);
        // Row 0 of the in-progress list is the record this test made.
        RecordScreens.tapRow(home, R.id.record_progress_list, 0);
        Activity reopened = RecordScreens.editor(driver);
        assertEquals("10", RecordScreens.editFor(reopened, "Area").getText().toString());
        RecordScreens.tapCategory(reopened, "Weather");
        assertEquals("50", RecordScreens.editFor(reopened, "Temperature").getText().toString());
        assertEquals("11.2", RecordScreens.editFor(reopened, "Wind speed").getText().toString());
        DataManager data = DataManager.getInstance(AppDriver.app());
        // Clearing the DAO session drops its cached entities, so the reads below come from the
        // database as saved.
        data.getDaoSession().clear();
        // Stored in the app's units: 10 acres times 4046.856 is 40468.56 m2; 50 degrees F is (50 -
        // 32) times 5/9 = 10 degrees C; 11.2 mph times 1.609344 is about 18.02 km/h.
        assertEquals(40468.56, Double.parseDouble(data.getRecordAttributes(recordId, 13L).get(0).getValue()), 0.01);
        assertEquals(10, Double.parseDouble(data.getRecordAttributes(recordId, 32L).get(0).getValue()), 0.01);
        assertEquals(18.02, Double.parseDouble(data.getRecordAttributes(recordId, 36L).get(0).getValue()), 0.01);
    }

    @Test
    public void editedValuesAreShownWhenTheSavedRecordReopens() throws Exception {
        final AppDriver driver = new AppDriver();
        RecordScreens.home(driver);
        RecordScreens.tapNewRecord(driver, "Application");
        CategoryListActivity editor = RecordScreens.editor(driver);
        RecordScreens.editFor(editor, "Record name").setText("North wheat spray");

        // client: none on the device yet, so the list opens the entry form; the new one is chosen
        RecordScreens.tapField(editor, "Client", R.id.picklist_value);
        // With no clients on the device, the next activity is the entry form instead of the list.
        Activity entry = driver.step();
        assertTrue(entry instanceof CffeEntryActivity);
        ((EditText) entry.findViewById(R.id.et_value)).setText("Green Acres");
        entry.findViewById(R.id.ok).performClick();
        AppDriver.settle();
        CFFEListActivity clients = RecordScreens.resume(driver.stepTo(CFFEListActivity.class));
        assertTrue(driver.screenText(), RecordScreens.await(() -> driver.screenText().contains("Green Acres")));
        // The new client was also posted to the stub cloud's Clients endpoint.
        assertTrue(cloud.server.getItems("/FarmResources/v1/Clients").toString().contains("Green Acres"));
        clients.findViewById(R.id.btn_left).performClick(); // done
        driver.stepTo(CategoryListActivity.class);
        assertTrue(driver.screenText(), RecordScreens.await(() -> driver.screenText().contains("Green Acres")));

        // working time: start a day before the stop
        RecordScreens.tapField(editor, "Working time", R.id.date_picker);
        DatePickerActivity times = driver.stepTo(DatePickerActivity.class);
        // The request code of the activity on top of the driver's stack tells which result the
        // editor waits for.
        assertEquals(CategoryListActivity.REQUEST_WORKING_TIME, driver.stack.peek().requestCode);
        ((WheelView) times.findViewById(R.id.day)).setCurrentItem(((WheelView) times.findViewById(R.id.endday)).getCurrentItem() - 1);
        driver.tapText(times.getString(R.string.f_done_btn));
        driver.stepTo(CategoryListActivity.class);
        assertTrue(driver.screenText(), driver.screenText().contains("24 Hours"));

        // weather: the date two days back (request 30) and the sky from its pick list
        RecordScreens.tapCategory(editor, "Weather");
        RecordScreens.tapField(editor, "Weather updated", R.id.updated_time_date_picker);
        DatePickerActivity date = driver.stepTo(DatePickerActivity.class);
        assertEquals(30, driver.stack.peek().requestCode);
        WheelView day = (WheelView) date.findViewById(R.id.day);
        // Moves the day wheel two items back; the check below expects two days before today.
        day.setCurrentItem(day.getCurrentItem() - 2);
        driver.tapText(date.getString(R.string.f_done_btn));
        driver.stepTo(CategoryListActivity.class);
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DAY_OF_YEAR, -2);
        // The expected text comes from the app's own display formatter, so the check holds
        // whatever date format the locale uses.
        String shownDate = AndroidUtils.formatDisplayDate(twoDaysAgo.getTime(), editor);
        assertTrue(driver.screenText(), driver.screenText().contains(shownDate));

        RecordScreens.tapField(editor, "Sky conditions", R.id.picklist_value);
        final PickListActivity pick = driver.stepTo(PickListActivity.class);
        RecordScreens.await(() -> driver.screenText().contains("Overcast"));
        assertTrue(FinishSupport.tapRow(driver, "Overcast"));
        pick.findViewById(R.id.btn_left).performClick(); // done
        driver.stepTo(CategoryListActivity.class);
        assertTrue(driver.screenText(), RecordScreens.await(() -> driver.screenText().contains("Overcast")));

        RecordScreens.tapCategory(editor, "Notes");
        RecordScreens.editFor(editor, "Notes").setText("Wind from the west");
        // Settles so the note is handled before the save.
        AppDriver.settle();

        RecordListActivity home = RecordScreens.saveForLater(driver);
        assertTrue(RecordScreens.names(home, R.id.record_progress_list).contains("North wheat spray"));
        RecordScreens.tapRow(home, R.id.record_progress_list, 0);
        Activity reopened = RecordScreens.editor(driver);
        String general = driver.screenText();
        // Name, client and working time must all show on the reopened editor's first screen.
        assertTrue(general, general.contains("North wheat spray"));
        assertTrue(general, general.contains("Green Acres"));
        assertTrue(general, general.contains("24 Hours"));
        RecordScreens.tapCategory(reopened, "Weather");
        String weather = driver.screenText();
        assertTrue(weather, weather.contains(shownDate));
        assertTrue(weather, weather.contains("Overcast"));
        RecordScreens.tapCategory(reopened, "Notes");
        assertEquals("Wind from the west", RecordScreens.editFor(reopened, "Notes").getText().toString());
    }

    @Test
    public void tickedBoxCropSeasonAndCropComeBackAsPickedAndEditable() throws Exception {
        final AppDriver driver = new AppDriver();
        RecordScreens.home(driver);
        FinishSupport.runDueService(1003); // crop seasons, as the background sync brings them
        FinishSupport.runDueService(1004); // clients, farms and fields
        RecordScreens.tapNewRecord(driver, "Planting");
        CategoryListActivity editor = RecordScreens.editor(driver);
        RecordScreens.editFor(editor, "Record name").setText("Bean planting");
        ((CheckBox) RecordScreens.find(editor.getWindow().getDecorView(), "Pick the farm before the field")).setChecked(true);
        RecordScreens.tapCategory(editor, "Planting");
        // Crop season is picked twice; the second pick must replace the first, as the reopened
        // record checks.
        pick(driver, editor, "Crop season", "Corn 2026");
        assertTrue(driver.screenText(), RecordScreens.await(() -> driver.screenText().contains("Corn 2026")));
        pick(driver, editor, "Crop season", "Soybeans 2026"); // the list opens again on the picked one
        assertTrue(driver.screenText(), RecordScreens.await(() -> driver.screenText().contains("Soybeans 2026")));
        pick(driver, editor, "Crops", "Wheat");

        RecordListActivity home = RecordScreens.saveForLater(driver);
        RecordScreens.tapRow(home, R.id.record_progress_list, 0);
        Activity reopened = RecordScreens.editor(driver);
        // The box is still ticked and the name still editable after reopening.
        assertTrue(((CheckBox) RecordScreens.find(reopened.getWindow().getDecorView(), "Pick the farm before the field")).isChecked());
        assertTrue(RecordScreens.editFor(reopened, "Record name").isEnabled());
        RecordScreens.tapCategory(reopened, "Planting");
        String planting = driver.screenText();
        // Title and value sit on consecutive lines of the screen text, which ties each value to
        // its own field.
        assertTrue(planting, planting.contains("Crop season\nSoybeans 2026\n"));
        assertTrue(planting, planting.contains("Crops\nWheat\n"));

        // send picks Back Forty, so the grown crop sent must be the one for that field in the
        // picked season.
        Object grownCrop = send(driver, reopened).get("grownCropID");
        boolean sent = false; // the task's grown crop: Back Forty (301) in Soybeans 2026 (402)
        for (Map<String, Object> crop : cloud.server.getItems("/FarmResources/v1/GrownCrops")) {
            // |= keeps the flag true once any item matches; the season id is compared as text, so
            // a number or a string both match.
            sent |= crop.get("iD").equals(grownCrop) && crop.get("cropSeasonID").toString().equals("402");
        }
        assertTrue(String.valueOf(grownCrop), sent);
    }

    @Test
    public void twoEquipmentEntriesWithHoursAreKeptAddedDeletedAndSent() throws Exception {
        final AppDriver driver = new AppDriver();
        RecordScreens.home(driver);
        FinishSupport.runDueService(1001); // equipment
        FinishSupport.runDueService(1004); // clients, farms and fields
        RecordScreens.tapNewRecord(driver, "Application");
        final CategoryListActivity editor = RecordScreens.editor(driver);
        RecordScreens.editFor(editor, "Record name").setText("Two machines");

        RecordScreens.tapField(editor, "Working time", R.id.date_picker);
        DatePickerActivity times = driver.stepTo(DatePickerActivity.class);
        ((WheelView) times.findViewById(R.id.day)).setCurrentItem(((WheelView) times.findViewById(R.id.endday)).getCurrentItem() - 2);
        driver.tapText(times.getString(R.string.f_done_btn));
        driver.stepTo(CategoryListActivity.class);
        EditText total = RecordScreens.editFor(editor, "Working time");
        assertEquals("48", total.getText().toString());
        assertTrue(total.isEnabled());

        RecordScreens.tapCategory(editor, "Resources");
        RecordScreens.tapField(editor, "Equipment", R.id.picklist_value);
        final PickListActivity pick = driver.stepTo(PickListActivity.class);
        RecordScreens.await(() -> driver.screenText().contains("Sprayer 1"));
        // Two items picked in one visit give two equipment entries, each with its own hours box.
        assertTrue(FinishSupport.tapRow(driver, "Tractor 1"));
        assertTrue(FinishSupport.tapRow(driver, "Sprayer 1"));
        pick.findViewById(R.id.btn_left).performClick(); // done
        driver.stepTo(CategoryListActivity.class);
        RecordScreens.await(() -> driver.screenText().contains("Sprayer 1"));
        List<EditText> hours = hours(editor);
        assertEquals(2, hours.size());
        assertEquals("48", hours.get(0).getText().toString()); // the working time, until typed over
        assertTrue(hours.get(0).isEnabled());
        RecordScreens.tapField(editor, "Equipment", R.id.picklist_value); // opens on the picked ones
        // Closing the list again without changes must keep two entries, not add more.
        driver.stepTo(PickListActivity.class).findViewById(R.id.btn_left).performClick();
        driver.stepTo(CategoryListActivity.class);
        hours = hours(editor);
        assertEquals(2, hours.size());
        hours.get(0).setText("5");
        hours.get(1).setText("7");
        // Settles so both hour values are handled before the save.
        AppDriver.settle();

        RecordListActivity home = RecordScreens.saveForLater(driver);
        RecordScreens.tapRow(home, R.id.record_progress_list, 0);
        final CategoryListActivity reopened = RecordScreens.editor(driver);
        RecordScreens.tapCategory(reopened, "Resources");
        String resources = driver.screenText();
        assertTrue(resources, resources.contains("Tractor 1") && resources.contains("Sprayer 1"));
        assertEquals("5", hours(reopened).get(0).getText().toString());
        assertEquals("7", hours(reopened).get(1).getText().toString());

        // a third entry is added, and deleted again
        RecordScreens.tapField(reopened, "Tractor 1", R.id.add_another_picklist);
        // Splitting on the Equipment title gives one more piece than titles shown: four pieces
        // mean three entries.
        assertTrue(RecordScreens.await(() -> driver.screenText().split("\nEquipment\n").length == 4));
        // Clicks the last visible delete button in view-tree order; three pieces afterwards mean
        // two entries remain.
        last(reopened.getWindow().getDecorView(), R.id.delete_attribute)[0].performClick();
        assertTrue(RecordScreens.await(() -> driver.screenText().split("\nEquipment\n").length == 3));

        // Only the first session's assets are read, each mapping its assetID to the hours sent.
        Map<String, Object> task = send(driver, reopened);
        Map<Object, Object> hoursSent = new TreeMap<>();
        for (Object asset : (List<?>) ((Map<?, ?>) ((List<?>) task.get("sessions")).get(0)).get("assets")) {
            hoursSent.put(((Map<?, ?>) asset).get("assetID"), ((Map<?, ?>) asset).get("duration"));
        }
        // The TreeMap orders by asset id, so the string is fixed; 5 and 7 are the hours typed, and
        // only two asset ids remain after the delete.
        assertEquals("{1401=7, 1402=5}", hoursSent.toString());
    }

    /** out[0]: the last shown view with this id. */
    private static View[] last(View view, int id, View... out) {
        // The one-slot holder is made on the outer call and passed down, so every match writes the
        // same slot.
        out = out.length == 0 ? new View[1] : out;
        // A later match in pre-order overwrites an earlier one, so the slot ends with the last;
        // visibility is checked on the view itself only, so children of a hidden group are still
        // searched, and the slot stays null when nothing matches.
        if (view.getVisibility() == View.VISIBLE && view.getId() == id) {
            out[0] = view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            last(((ViewGroup) view).getChildAt(i), id, out);
        }
        return out;
    }

    /** The equipment hours boxes shown, in order. */
    private static List<EditText> hours(Activity editor) {
        List<EditText> out = new ArrayList<>();
        for (EditText edit : RecordScreens.edits(editor)) {
            // Boxes are matched by hint, so other edit boxes are left out; a box with no hint is
            // skipped.
            if (edit.getHint() != null && "Hours the equipment worked".equals(edit.getHint().toString())) {
                out.add(edit);
            }
        }
        return out;
    }

    /** Taps the pick list of the field with this title and picks the row showing this text. */
    private static void pick(final AppDriver driver, Activity editor, String field, final String row) throws Exception {
        RecordScreens.tapField(editor, field, R.id.picklist_value);
        PickListActivity pick = driver.stepTo(PickListActivity.class);
        // Waits for the row, since the list can fill after it opens; the test fails when no row
        // shows the text.
        RecordScreens.await(() -> driver.screenText().contains(row));
        assertTrue(FinishSupport.tapRow(driver, row));
        pick.findViewById(R.id.btn_left).performClick(); // done
        driver.stepTo(CategoryListActivity.class);
        // Settles so the picked value reaches the editor before the caller goes on.
        AppDriver.settle();
    }

    /** Sends the record from its close dialog, with the field Back Forty; returns the task the cloud got. */
    private Map<String, Object> send(AppDriver driver, Activity editor) throws Exception {
        // The task count is taken first, so the new task can be found by index afterwards.
        final int before = cloud.server.getItems("/FarmResources/v2/Tasks").size();
        shadowOf(editor).clickMenuItem(R.id.upload);
        AppDriver.settle();
        driver.tapText("Send");
        driver.step();
        driver.tapText("Yes"); // no field yet: pick one
        driver.stepTo(CFFEListActivity.class);
        assertTrue(driver.screenText(), FinishSupport.tapRow(driver, "Back Forty"));
        driver.top().findViewById(R.id.btn_left).performClick();
        driver.step();
        // Waits until exactly one more task arrived; it is read at index before, so it must be
        // appended at the end of the stub's list.
        assertTrue(FinishSupport.waitFor(() -> cloud.server.getItems("/FarmResources/v2/Tasks").size() == before + 1));
        return cloud.server.getItems("/FarmResources/v2/Tasks").get(before);
    }
}
