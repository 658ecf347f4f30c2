/*
 * Drives the record editor under Robolectric against a stub geo service to check its two location
 * buttons. Each test builds a new Application record through newApplicationRecord, then reads a
 * category's rows with rows and taps a row's button with tapButton; both locate the category with
 * group and walk its child views. Before each test the stub is started and its host written to the
 * default preferences under RestMethod's keys, after RestMethod's static application is reset;
 * after each test it is stopped. MapTest.standAt sets the device position before the tap whose
 * outcome depends on it.
 */
package com.welvavex.ag.nabu.map;

import static org.junit.Assert.*;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.activity.CategoryListActivity;
import com.welvavex.ag.nabu.activity.RecordListActivity;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.dialog.TemplateSelector;
import com.welvavex.ag.nabu.record.view.ViewItem;
import com.welvavex.geo.request.RestMethod;
import com.welvavex.stub.geo.GeoStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Detect field and weather in a record as a user makes it: "Detect field" picks the field the device is in (GPS
 * position, local boundaries), "Get weather" fills the weather fields from the geo service.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordGeoTest {

    @Rule
    public StubCloud cloud = new StubCloud();

    private GeoStubServer geo;

    @Before
    public void geoService() throws Exception {
        // RestMethod keeps the first application it met (one per process on a device; a new one per test here)
        java.lang.reflect.Field settings = RestMethod.class.getDeclaredField("settingsContext");
        settings.setAccessible(true);
        // The target is null because the field is static; without this reset RestMethod would keep
        // reading settings from an earlier test's application, not the host written below.
        settings.set(null, null);
        geo = new GeoStubServer(0);
        geo.start();
        // Points RestMethod at the stub over plain http; commit() writes synchronously, so the
        // values are in place before any request goes out.
        PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).edit()
                .putString(RestMethod.PREF_HOST, geo.getHost()).putString(RestMethod.PREF_SCHEME, "http").commit();
    }

    @After
    public void stopGeo() {
        geo.stop();
    }

    /**
     * Returns the text AppDriver.texts gathers from the view, trimmed, so a whole row can be
     * compared as one string.
     */
    private static String text(View view) {
        StringBuilder out = new StringBuilder();
        AppDriver.texts(view, out);
        return out.toString().trim();
    }

    /** Signed in with the organisation's fields downloaded; home, "+ New Record", "Application", OK: the editor. */
    private static CategoryListActivity newApplicationRecord(AppDriver driver) throws Exception {
        driver.startSignedIn();
        // The organisation's master data must be downloaded before the relaunch, so the restarted
        // app has record types and fields to offer.
        assertTrue(Session.getInstance(AppDriver.app()).syncMasterData("5001"));
        driver.relaunch();
        driver.stepTo(RecordListActivity.class);
        driver.tapText("+ New Record");
        TemplateSelector selector = driver.stepTo(TemplateSelector.class);
        Spinner spinner = (Spinner) selector.findViewById(R.id.spinner);
        // Settles up to 20 times until the template spinner has rows; if it stays empty, the loop
        // below matches nothing and no template is chosen.
        for (int i = 0; i < 20 && (spinner.getAdapter() == null || spinner.getAdapter().getCount() == 0); i++) {
            AppDriver.settle();
        }
        // There is no break, so if several rows read "Application" the last is selected; the
        // selector's listener is also called by hand so it gets the choice at once.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if ("Application".equals(text(spinner.getAdapter().getView(i, null, spinner)))) {
                spinner.setSelection(i);
                selector.onItemSelected(spinner, null, i, i);
            }
        }
        driver.tapText("OK");
        CategoryListActivity editor = driver.stepTo(CategoryListActivity.class);
        // A last settle lets the editor build its category list before the caller reads it.
        AppDriver.settle();
        return editor;
    }

    /**
     * Returns the index of the first group whose ViewItem label equals name, or fails the test
     * with an AssertionError naming the category.
     */
    private static int group(ExpandableListView list, String name) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (name.equals(((ViewItem) adapter.getGroup(i)).getLabel())) {
                return i;
            }
        }
        throw new AssertionError("no category " + name);
    }

    /** The texts of a category's field rows, one row a line ("|" between the texts of a row). */
    private static String rows(CategoryListActivity editor, String category) {
        ExpandableListView list = (ExpandableListView) editor.findViewById(R.id.category_list_view);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int group = group(list, category);
        StringBuilder out = new StringBuilder();
        for (int c = 0; c < adapter.getChildrenCount(group); c++) {
            // Each child is asked for with no view to reuse and with the last-child flag set on
            // the final row; newlines inside a row become "|", so a label and value read as
            // "Temperature|8|".
            out.append(text(adapter.getChildView(group, c, c == adapter.getChildrenCount(group) - 1, null, list))
                    .replace('\n', '|')).append('\n');
        }
        return out.toString();
    }

    /** Taps the current-location button (btn_current) of the row with this title in a category. */
    private static void tapButton(CategoryListActivity editor, String category, String title) throws Exception {
        ExpandableListView list = (ExpandableListView) editor.findViewById(R.id.category_list_view);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int group = group(list, category);
        for (int c = 0; c < adapter.getChildrenCount(group); c++) {
            View row = adapter.getChildView(group, c, c == adapter.getChildrenCount(group) - 1, null, list);
            View button = row.findViewById(R.id.btn_current);
            // A row matches only when it has a btn_current view and its whole text is the title in
            // square brackets; the settle after the click lets the result toast appear before the
            // caller checks it.
            if (button != null && ("[" + title + "]").equals(text(row))) {
                button.performClick();
                AppDriver.settle();
                return;
            }
        }
        // On no match the message lists the category's rows, showing what was there instead.
        throw new AssertionError("no button " + title + " in\n" + rows(editor, category));
    }

    @Test
    public void detectFieldPicksTheFieldTheDeviceStandsIn() throws Exception {
        CategoryListActivity editor = newApplicationRecord(new AppDriver());
        tapButton(editor, "General", "Detect field"); // no position known yet
        // With no position the latest toast must be the no-location message.
        assertEquals(editor.getString(R.string.No_User_Location), ShadowToast.getTextOfLatestToast());
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("dialogFragment")); // no progress left up

        MapTest.standAt(42.0285, -93.6475, 8f); // between Back Forty and South Quarter
        tapButton(editor, "General", "Detect field");
        assertEquals(editor.getString(R.string.No_Field_Detected), ShadowToast.getTextOfLatestToast());
        // When no field contains the position, nothing is written into General.
        assertFalse(rows(editor, "General").contains("Back Forty"));

        MapTest.standAt(42.032, -93.6475, 8f); // inside Back Forty
        tapButton(editor, "General", "Detect field");
        assertEquals(editor.getString(R.string.Field_Set), ShadowToast.getTextOfLatestToast());
        String general = rows(editor, "General");
        assertTrue(general, general.contains("Back Forty"));
    }

    @Test
    public void getWeatherFillsTheRecordsWeatherFields() throws Exception {
        MapTest.standAt(44.9778, -93.2650, 10f); // Minneapolis: 8 °C, wind 5.5 km/h NW
        // The position is set before the record is made, so the weather button already has one to
        // send.
        CategoryListActivity editor = newApplicationRecord(new AppDriver());
        tapButton(editor, "Weather", "Get weather");
        String weather = rows(editor, "Weather");
        for (int i = 0; i < 200 && !weather.contains("Temperature|8|"); i++) { // the weather thread fills them
            AppDriver.settle();
            weather = rows(editor, "Weather");
        }
        assertTrue(weather, weather.contains("Temperature|8|"));
        // 5.5 is the wind speed the stub gives for this position, matched label then value.
        assertTrue(weather, weather.contains("Wind speed|5.5|"));
    }
}
