package com.welvavex.ag.nabu.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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

import java.util.Calendar;

/**
 * Open a record and edit its fields: typed text, a pick list, the client list, the working time
 * (request 1000) and a date (request 30) are stored in the record and shown again when it reopens.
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
        RecordScreens.tapNewRecord(driver, "Application");
        CategoryListActivity editor = RecordScreens.editor(driver);
        long recordId = ReflectionHelpers.<Long>getField(editor, "recordId");

        RecordScreens.tapField(editor, "Field", R.id.picklist_value);
        CFFEListActivity fields = RecordScreens.resume(driver.stepTo(CFFEListActivity.class));
        RecordScreens.await(() -> driver.screenText().contains("Back Forty"));
        ListView rows = (ListView) fields.findViewById(R.id.cffelist);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (RecordScreens.text(rows.getChildAt(i)).contains("Back Forty")) {
                rows.performItemClick(rows.getChildAt(i), i + rows.getFirstVisiblePosition(), rows.getAdapter().getItemId(i));
            }
        }
        fields.findViewById(R.id.btn_left).performClick(); // done
        driver.stepTo(CategoryListActivity.class);
        assertTrue(driver.screenText(), RecordScreens.await(() -> driver.screenText().contains("Back Forty")));
        assertEquals("45.37", RecordScreens.editFor(editor, "Area").getText().toString()); // 18.36 ha
        for (String row : new String[] {"Farm", "Client"}) {
            View title = RecordScreens.find(editor.getWindow().getDecorView(), row);
            assertEquals(row, "", ((TextView) ((View) title.getParent().getParent()).findViewById(R.id.picklist_value)).getText().toString());
        }

        RecordScreens.editFor(editor, "Area").setText("10");
        RecordScreens.tapCategory(editor, "Weather");
        RecordScreens.editFor(editor, "Temperature").setText("50");
        RecordScreens.editFor(editor, "Wind speed").setText("11.2");
        AppDriver.settle();
        RecordListActivity home = RecordScreens.saveForLater(driver);
        RecordScreens.tapRow(home, R.id.record_progress_list, 0);
        Activity reopened = RecordScreens.editor(driver);
        assertEquals("10", RecordScreens.editFor(reopened, "Area").getText().toString());
        RecordScreens.tapCategory(reopened, "Weather");
        assertEquals("50", RecordScreens.editFor(reopened, "Temperature").getText().toString());
        assertEquals("11.2", RecordScreens.editFor(reopened, "Wind speed").getText().toString());
        DataManager data = DataManager.getInstance(AppDriver.app());
        data.getDaoSession().clear();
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
        Activity entry = driver.step();
        assertTrue(entry instanceof CffeEntryActivity);
        ((EditText) entry.findViewById(R.id.et_value)).setText("Green Acres");
        entry.findViewById(R.id.ok).performClick();
        AppDriver.settle();
        CFFEListActivity clients = RecordScreens.resume(driver.stepTo(CFFEListActivity.class));
        assertTrue(driver.screenText(), RecordScreens.await(() -> driver.screenText().contains("Green Acres")));
        assertTrue(cloud.server.getItems("/FarmResources/v1/Clients").toString().contains("Green Acres"));
        clients.findViewById(R.id.btn_left).performClick(); // done
        driver.stepTo(CategoryListActivity.class);
        assertTrue(driver.screenText(), RecordScreens.await(() -> driver.screenText().contains("Green Acres")));

        // working time: start a day before the stop
        RecordScreens.tapField(editor, "Working time", R.id.date_picker);
        DatePickerActivity times = driver.stepTo(DatePickerActivity.class);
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
        day.setCurrentItem(day.getCurrentItem() - 2);
        driver.tapText(date.getString(R.string.f_done_btn));
        driver.stepTo(CategoryListActivity.class);
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DAY_OF_YEAR, -2);
        String shownDate = AndroidUtils.formatDisplayDate(twoDaysAgo.getTime(), editor);
        assertTrue(driver.screenText(), driver.screenText().contains(shownDate));

        RecordScreens.tapField(editor, "Sky conditions", R.id.picklist_value);
        final PickListActivity pick = driver.stepTo(PickListActivity.class);
        RecordScreens.await(() -> driver.screenText().contains("Overcast"));
        ListView rows = (ListView) pick.findViewById(R.id.lst_picklist);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (RecordScreens.text(rows.getChildAt(i)).contains("Overcast")) {
                rows.performItemClick(rows.getChildAt(i), i + rows.getFirstVisiblePosition(), rows.getAdapter().getItemId(i));
            }
        }
        pick.findViewById(R.id.btn_left).performClick(); // done
        driver.stepTo(CategoryListActivity.class);
        assertTrue(driver.screenText(), RecordScreens.await(() -> driver.screenText().contains("Overcast")));

        RecordScreens.tapCategory(editor, "Notes");
        RecordScreens.editFor(editor, "Notes").setText("Wind from the west");
        AppDriver.settle();

        RecordListActivity home = RecordScreens.saveForLater(driver);
        assertTrue(RecordScreens.names(home, R.id.record_progress_list).contains("North wheat spray"));
        RecordScreens.tapRow(home, R.id.record_progress_list, 0);
        Activity reopened = RecordScreens.editor(driver);
        String general = driver.screenText();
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
}
