/*
 * Drives the record home screen through AppDriver and the RecordScreens helpers, with a StubCloud
 * rule around each test. Both tests sign in and relaunch through RecordScreens.home, then fill the
 * home list only through the UI: saveRecord walks the type picker and the editor and leaves with
 * Save for later. The first test checks both home lists and pull to refresh, with and without a
 * network. The second sets a type filter on the RecordFilter screen and a date range in
 * DatePickerActivity, checking the stored preferences and what home shows. The very tall screen
 * qualifier lets list views lay out many rows at once, which the filter test needs when it waits
 * for four children and taps rows by child index.
 */
package com.welvavex.ag.nabu.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Button;
import android.widget.ListView;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.activity.CategoryListActivity;
import com.welvavex.ag.nabu.activity.DatePickerActivity;
import com.welvavex.ag.nabu.activity.RecordListActivity;
import com.welvavex.ag.nabu.fragment.RecordListFragment;
import com.welvavex.ag.nabu.record.filter.RecordFilter;
import com.welvavex.ag.nabu.sync.service.BackgroundServiceScheduler;
import com.welvavex.mobile.android.util.AndroidUtils;

import kankan.wheel.widget.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/** The home list of in-progress and completed records, pull to refresh, and its filters by record type and date range. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class RecordListTest {

    /**
     * JUnit builds a new test instance for each test method, and so a new StubCloud, which as a
     * rule wraps that one test.
     */
    @Rule
    public StubCloud cloud = new StubCloud();

    /** Makes a record of this type through the editor and saves it for later; returns home. */
    private static RecordListActivity saveRecord(AppDriver driver, String type, String name) throws Exception {
        // The caller must already be on home. tapNewRecord taps "+ New Record" there, picks the
        // type by name in the template selector and moves on to the editor.
        RecordScreens.tapNewRecord(driver, type);
        CategoryListActivity editor = RecordScreens.editor(driver);
        // The name goes into the edit box whose hint, or else whose nearest title label, reads
        // "Record name". Settling lets posted work run before the editor is left.
        RecordScreens.editFor(editor, "Record name").setText(name);
        AppDriver.settle();
        // saveForLater presses Back, confirms "Save for later", waits for the editor to finish and
        // resumes home, so home's lists reload.
        return RecordScreens.saveForLater(driver);
    }

    @Test
    public void savedRecordsAreListedAndPullToRefreshDownloadsTasks() throws Exception {
        AppDriver driver = new AppDriver();
        RecordListActivity home = RecordScreens.home(driver);
        // A fresh sign-in has no records, so the empty-state text shows before anything is saved.
        assertTrue(driver.screenText().contains("No records found"));
        saveRecord(driver, "Application", "East spray");
        // home becomes the screen returned after the second save, which was resumed and so lists
        // both records.
        home = saveRecord(driver, "Scouting", "Aphid check");
        String shown = driver.screenText();
        assertTrue(shown, shown.contains("In progress (2)"));
        // Saved-for-later records land only in the in-progress list. names returns an empty list
        // for the completed list, which it also does when that list is hidden or has no adapter.
        assertEquals(Arrays.asList("Aphid check", "East spray"), RecordScreens.names(home, R.id.record_progress_list));
        assertEquals(Collections.emptyList(), RecordScreens.names(home, R.id.record_completed_list));

        // pull to refresh: the task download is due at once
        RecordListFragment list = (RecordListFragment) home.getSupportFragmentManager().findFragmentByTag("recordlistFragment");
        // onRefresh is called directly rather than through a swipe gesture. The fragment is found
        // by its tag.
        list.onRefresh();
        boolean due = false;
        // An alarm counts only if the intent saved in its PendingIntent has service type 1007 and
        // its trigger time is no later than the current elapsed-realtime clock. Intents without
        // the extra read -1 and never match.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            due |= intent.getIntExtra(BackgroundServiceScheduler.SERVICE_TYPE_KEY, -1) == 1007
                    && alarm.getTriggerAtMs() <= SystemClock.elapsedRealtime();
        }
        assertTrue("no task download scheduled by the pull", due);

        // without a network the pull ends at once
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipe_container);
        // Refreshing is turned on first, so the later assertFalse shows that onRefresh itself
        // turned it off, not that it was never on.
        swipe.setRefreshing(true);
        // With no active NetworkInfo on the shadow, the app sees the device as offline.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.onRefresh();
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void filtersByRecordTypeAndDateRange() throws Exception {
        AppDriver driver = new AppDriver();
        RecordScreens.home(driver);
        saveRecord(driver, "Application", "East spray");
        RecordListActivity home = saveRecord(driver, "Scouting", "Aphid check");

        // The filter button opens a new screen, and driver.step returns the activity that this
        // click started.
        home.findViewById(R.id.record_filter).performClick();
        final Activity filter = driver.step();
        assertTrue(filter instanceof RecordFilter);
        final ListView rows = (ListView) filter.findViewById(R.id.filterlist1);
        // Waits until the adapter exists and all four rows are laid out, because tap uses
        // getChildAt, which returns only views that exist.
        RecordScreens.await(() -> rows.getAdapter() != null && rows.getChildCount() == 4);
        // The order is fixed: "All", then the three types. The row positions tapped below rely on
        // it.
        assertEquals("All\nApplication\nScouting\nPlanting", RecordScreens.text(rows));
        tap(rows, 0); // "All" off: every type off
        tap(rows, 2); // Scouting on
        filter.findViewById(R.id.done).performClick();
        driver.stepTo(RecordListActivity.class);
        // With only the Scouting row on, the filter is kept in the default shared preferences as
        // the string "2". This checks the stored value, not the screen.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(home).getString("filter_flags", null));
        // Pausing and resuming home makes it reload under the stored filter. await settles up to
        // 30 times until one record remains.
        RecordScreens.resume(home);
        RecordScreens.await(() -> RecordScreens.names(home, R.id.record_progress_list).size() == 1);
        assertEquals(Arrays.asList("Aphid check"), RecordScreens.names(home, R.id.record_progress_list));

        // the date range: a start after the stop is refused, a week back is kept and shown
        Button range = (Button) home.findViewById(R.id.date_selection);
        range.performClick();
        DatePickerActivity picker = driver.stepTo(DatePickerActivity.class);
        WheelView start = (WheelView) picker.findViewById(R.id.day);
        WheelView stop = (WheelView) picker.findViewById(R.id.endday);

        // a start after the stop is refused and the picker stays
        start.setCurrentItem(stop.getCurrentItem() + 1);
        driver.tapText(picker.getString(R.string.f_done_btn));
        assertFalse(picker.isFinishing());

        // Start is set seven items before the stop wheel's current item. The assertions below
        // expect this to be seven days before today.
        start.setCurrentItem(stop.getCurrentItem() - 7);
        driver.tapText(picker.getString(R.string.f_done_btn));
        driver.stepTo(RecordListActivity.class);
        // Only formatted dates are compared, so the time of day in the saved millis does not
        // matter.
        long saved = DatePickerActivity.loadSavedTime(true, "start_time", home);
        java.util.Calendar weekAgo = java.util.Calendar.getInstance();
        weekAgo.add(java.util.Calendar.DAY_OF_YEAR, -7);
        assertEquals(AndroidUtils.formatDate(weekAgo.getTime(), home), AndroidUtils.formatDate(new Date(saved), home));
        // The range button shows start and stop joined by " - ", each in the app's date format.
        assertEquals(AndroidUtils.formatDate(weekAgo.getTime(), home) + " - "
                + AndroidUtils.formatDate(new Date(), home), range.getText().toString());
    }

    /**
     * Clicks the row the way a user's tap would, passing its laid-out child view and its adapter
     * id. The row must already be a child view, which the await above ensures.
     */
    private static void tap(ListView rows, int position) throws Exception {
        rows.performItemClick(rows.getChildAt(position), position, rows.getAdapter().getItemId(position));
        AppDriver.settle();
    }
}
