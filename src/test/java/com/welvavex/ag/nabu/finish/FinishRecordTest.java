/*
 * Drives the record editor through AppDriver on a 400 by 4000 dp screen configuration and finishes
 * records through the close dialog that the upload icon opens. The first test fills Notes and
 * Weather, sends without a field and picks Back Forty when asked. It waits for the task posted to
 * the StubCloud server, then copies the completed record from its preview. The second test covers
 * demo mode, Save for later and Delete. Records are reread through stored, which clears the DAO
 * session first so each read sees what background work has written since.
 */
package com.welvavex.ag.nabu.finish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.account.AccountManager;
import com.welvavex.ag.nabu.activity.CFFEListActivity;
import com.welvavex.ag.nabu.activity.CategoryListActivity;
import com.welvavex.ag.nabu.activity.RecordListActivity;
import com.welvavex.ag.nabu.entity.Record2;
import com.welvavex.ag.nabu.records.RecordScreens;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.dialog.AlertDialogActivity;
import com.welvavex.mobile.android.util.AndroidUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Finishing a record from the editor's close dialog (upload icon): send, save for later, delete; and
 * copying a completed record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class FinishRecordTest {

    /**
     * Collection where sent tasks appear; each test compares against the count taken before it
     * acts.
     */
    private static final String TASKS = "/FarmResources/v2/Tasks";

    @Rule
    public StubCloud cloud = new StubCloud();

    /**
     * One driver per test instance tracks the activity stack the taps act on.
     */
    private final AppDriver driver = new AppDriver();

    /** The record as stored now. */
    static Record2 stored(long recordId) {
        DataManager dm = DataManager.getInstance(AppDriver.app());
        // Clearing the DAO session drops cached entities, so getRecord reads the row as stored
        // now; the waitFor loops rely on this to see background updates.
        dm.getDaoSession().clear();
        return dm.getRecord(recordId);
    }

    private static long recordId(CategoryListActivity editor) {
        // Read by reflection from the editor's field named recordId.
        return ReflectionHelpers.<Long>getField(editor, "recordId");
    }

    /** Taps the editor's upload icon; in edit mode it opens the close dialog. */
    private void tapUploadIcon(CategoryListActivity editor) throws Exception {
        // Clicks the menu item through Robolectric's shadow; settle then runs before the dialog is
        // looked up.
        shadowOf(editor).clickMenuItem(R.id.upload);
        AppDriver.settle();
    }

    @Test
    public void sendAsksForAFieldThenPostsTheTaskAndTheSentRecordCanBeCopied() throws Exception {
        FinishSupport.startWithTemplates(driver);
        FinishSupport.runDueService(1004); // clients, farms and fields, as the background sync brings them
        CategoryListActivity editor = FinishSupport.newRecord(driver, 0);
        final long recordId = recordId(editor);
        // Task count before sending; the send must add exactly one.
        int before = cloud.server.getItems(TASKS).size();
        RecordScreens.tapCategory(editor, "Notes");
        RecordScreens.editFor(editor, "Notes").setText("Wind from the west");
        RecordScreens.tapCategory(editor, "Weather");
        RecordScreens.editFor(editor, "Temperature").setText("18.5");
        RecordScreens.editFor(editor, "Wind speed").setText("12");
        RecordScreens.editFor(editor, "Relative humidity").setText("64");
        AppDriver.settle();

        tapUploadIcon(editor);
        driver.tapText("Send");
        // With no field set, Send shows an alert instead of posting, and the server count stays
        // the same.
        assertTrue(driver.step() instanceof AlertDialogActivity);
        assertTrue(driver.screenText().contains("No field is set for this record"));
        assertEquals(before, cloud.server.getItems(TASKS).size());
        // Yes opens the field list to pick one; btn_left then confirms the pick.
        driver.tapText("Yes");
        assertTrue(driver.step() instanceof CFFEListActivity);
        assertTrue(FinishSupport.tapRow(driver, "Back Forty"));
        driver.top().findViewById(R.id.btn_left).performClick();
        driver.step();

        // waitFor polls until the stored record's count equals 6, rereading it through stored on
        // each try.
        assertTrue(FinishSupport.waitFor(() -> Integer.valueOf(6).equals(stored(recordId).getCount())));
        List<Map<String, Object>> tasks = cloud.server.getItems(TASKS);
        assertEquals(before + 1, tasks.size());
        // The newest task is taken as the one this send posted.
        Map<String, Object> task = tasks.get(tasks.size() - 1);
        Record2 record = stored(recordId);
        // The record name starts with the picked field, and the task carries that same name.
        assertTrue(record.getName().startsWith("Field Back Forty, Application"));
        assertEquals(record.getName(), task.get("name"));
        assertEquals(1L, ((Number) task.get("operationTypeID")).longValue());
        assertEquals(1, ((List<?>) task.get("sessions")).size());
        // the picked field's area (183600 m2) in hectares
        assertEquals(18.36, ((Number) ((Map<?, ?>) ((List<?>) task.get("sessions")).get(0)).get("area")).doubleValue(), 1e-6);
        assertEquals("Wind from the west", ((Map<?, ?>) ((List<?>) task.get("sessions")).get(0)).get("notes"));
        // Weather values typed as text arrive as numbers: 18.5, 12 and 64.
        Map<?, ?> conditions = (Map<?, ?>) ((Map<?, ?>) ((List<?>) task.get("sessions")).get(0)).get("conditions");
        assertEquals(18.5, ((Number) conditions.get("temperature")).doubleValue(), 1e-6);
        assertEquals(12, ((Number) conditions.get("windSpeed")).doubleValue(), 1e-6);
        assertEquals(64, ((Number) conditions.get("humidity")).doubleValue(), 1e-6);
        // The server's task id is stored as the record's code, tying the local record to the
        // posted task.
        assertEquals(String.valueOf(task.get("iD")), record.getCode());
        // The editor closes to the record list, whose Completed (1) header shows the record moved
        // there.
        assertTrue(FinishSupport.waitFor(() -> driver.step() instanceof RecordListActivity
                && driver.screenText().contains("Completed (1)")));
        RecordListActivity home = (RecordListActivity) driver.top();
        assertTrue(driver.screenText().contains(record.getName()));

        // copy: the completed record opens as a preview whose upload icon copies it
        assertTrue(FinishSupport.tapRow(driver, record.getName()));
        // A completed record opens as a preview, where the upload icon copies it instead of
        // opening the close dialog.
        CategoryListActivity preview = FinishSupport.loaded(driver.stepTo(CategoryListActivity.class));
        assertTrue(preview.isPreview());
        tapUploadIcon(preview);
        // A different top activity means the copy has opened.
        assertTrue(FinishSupport.waitFor(() -> driver.step() != preview));
        CategoryListActivity copy = FinishSupport.loaded((CategoryListActivity) driver.top());
        long copyId = recordId(copy);
        assertNotEquals(recordId, copyId);
        Record2 copied = stored(copyId);
        assertEquals(record.getTemplateId(), copied.getTemplateId());
        // The copy does not take over count 6, keeps the same number of attributes, and posts no
        // task.
        assertNotEquals(Integer.valueOf(6), copied.getCount());
        assertEquals(stored(recordId).getAttributes().size(), copied.getAttributes().size());
        assertEquals(before + 1, cloud.server.getItems(TASKS).size());

        // the copy is listed in progress with the day it was made
        RecordScreens.resume(home);
        android.widget.ListView progress = (android.widget.ListView) home.findViewById(R.id.record_progress_list);
        assertTrue(FinishSupport.waitFor(() -> progress.getAdapter() != null && progress.getAdapter().getCount() == 1));
        android.view.View row = progress.getAdapter().getView(0, null, progress);
        // The row's date is today's, formatted by AndroidUtils.formatDate with the copy as
        // context.
        assertEquals(AndroidUtils.formatDate(new Date(), copy),
                ((android.widget.TextView) row.findViewById(R.id.txt_record_update_date)).getText().toString());
    }

    @Test
    public void demoCannotSendSaveForLaterKeepsTheRecordInProgressAndDeleteRemovesIt() throws Exception {
        FinishSupport.startWithTemplates(driver);
        CategoryListActivity editor = FinishSupport.newRecord(driver, 0);
        long recordId = recordId(editor);
        int before = cloud.server.getItems(TASKS).size();

        // a demo account is told it cannot send, and the record stays open
        AccountManager.getInstance(editor).setDemoMode(true);
        tapUploadIcon(editor);
        driver.tapText("Send");
        assertTrue(driver.step() instanceof AlertDialogActivity);
        assertTrue(driver.screenText().contains("Records cannot be sent in demo mode"));
        driver.tapText("OK");
        // OK returns to the same editor, which is not finishing, so the record stays open.
        assertEquals(editor, driver.step());
        assertFalse(editor.isFinishing());
        AccountManager.getInstance(editor).setDemoMode(false);

        tapUploadIcon(editor);
        // Save for later finishes the editor without posting; the record stays in progress.
        driver.tapText("Save for later");
        assertTrue(FinishSupport.waitFor(() -> editor.isFinishing()));
        // Back on the list, the in-progress header counts one and shows the record's name.
        FinishSupport.back(driver);
        Record2 record = stored(recordId);
        assertTrue(driver.screenText().contains("In progress (1)"));
        assertTrue(driver.screenText().contains(record.getName()));
        assertEquals(before, cloud.server.getItems(TASKS).size());

        // delete: the saved record opens again from the list, and its close dialog deletes it
        assertFalse(record.getAttributes().isEmpty());
        assertTrue(FinishSupport.tapRow(driver, record.getName()));
        CategoryListActivity reopened = FinishSupport.loaded(driver.stepTo(CategoryListActivity.class));
        assertEquals(recordId, recordId(reopened));
        tapUploadIcon(reopened);
        driver.tapText("Delete");
        // Delete finishes the editor and removes the row; stored returns null once it is gone.
        assertTrue(FinishSupport.waitFor(() -> reopened.isFinishing() && stored(recordId) == null));
        FinishSupport.back(driver);
        // The list no longer shows the name, and no task was posted at any point.
        assertTrue(FinishSupport.waitFor(() -> !driver.screenText().contains(record.getName())));
        assertEquals(before, cloud.server.getItems(TASKS).size());
    }
}
