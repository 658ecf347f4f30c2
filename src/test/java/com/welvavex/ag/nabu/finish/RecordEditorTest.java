/*
 * Opens a new record from a template in the record editor, then acts on it as a user would and
 * checks both the views and the stored rows. Every test first calls
 * FinishSupport.startWithTemplates and newRecord with a template position. The formula tests type
 * into the area field's EditText and read fields looked up by id through RecordManager. The
 * time-row test counts visible buttons in the window's view tree and the attributes the database
 * holds per input field. AppDriver.settle or FinishSupport.waitFor follows each action, so the
 * app's queued and worker work is done before anything is asserted.
 */
package com.welvavex.ag.nabu.finish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.activity.CategoryListActivity;
import com.welvavex.ag.nabu.record.RecordManager;
import com.welvavex.ag.nabu.record.view.FieldView;
import com.welvavex.ag.nabu.wrapper.DataManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * In the record editor: a formula field computed from the fields its formula names, and time rows added
 * and deleted. A tall screen, so the whole General category is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h4000dp")
public class RecordEditorTest {

    /**
     * JUnit makes a new instance of the class for each test, so every test gets its own cloud rule
     * and its own driver.
     */
    @Rule
    public StubCloud cloud = new StubCloud();

    private final AppDriver driver = new AppDriver();

    /**
     * Collects the views with this id that are visible along their whole chain of parents. A
     * hidden parent cuts off its subtree, so a button inside a GONE row is not counted. The search
     * is depth first in child order, so get(0) is the first match in layout order. Returns the
     * same list it was given, so callers can chain size() or get(0).
     */
    private static List<View> shown(View view, int id, List<View> out) {
        // A view that is itself not VISIBLE is skipped even when its id matches.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view.getId() == id) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
        return out;
    }

    private static int storedCount(long recordId, long inputFieldId) {
        DataManager dm = DataManager.getInstance(AppDriver.app());
        // Clearing the session drops its cached entities, so the count comes from what is in the
        // database now and not from objects loaded before the editor's worker wrote.
        dm.getDaoSession().clear();
        return dm.getRecordAttributes(recordId, inputFieldId).size();
    }

    @Test
    public void typingTheAreaComputesTheTotalVolumeByTheFormula() throws Exception {
        FinishSupport.startWithTemplates(driver);
        CategoryListActivity editor = FinishSupport.newRecord(driver, 0);
        RecordManager records = RecordManager.getInstance(editor);
        FieldView area = records.getFieldById(13L);
        FieldView volume = records.getFieldById(83L);
        // the Application template's area field: "V=A*100" with A = area (13), V = total volume (83)
        assertEquals("V=A*100", area.getFormulas()[0]);

        area.getEditText().setText("12.5"); // hectares, as the screen shows the area
        AppDriver.settle();
        // 12.5 × 100 = 1250, so the formula works on the hectare value typed on screen. Applied to
        // the stored square metres (12.5 × 10000 = 125000), it would give 12,500,000.
        assertEquals(1250.0, Double.parseDouble(volume.getValue()), 1e-9);
        assertEquals(125000, Double.parseDouble(area.getValue()), 1e-6); // kept in square metres

        // An empty area must give a volume of 0, not leave the earlier 1250 in place.
        area.getEditText().setText("");
        AppDriver.settle();
        assertEquals(0.0, Double.parseDouble(volume.getValue()), 1e-9);
    }

    @Test
    public void typingTheAreaOfAScoutingRecordWhoseTemplateLacksTheFormulasTarget() throws Exception {
        FinishSupport.startWithTemplates(driver);
        CategoryListActivity editor = FinishSupport.newRecord(driver, 1); // Scouting: no total volume (83)
        FieldView area = RecordManager.getInstance(editor).getFieldById(13L);
        // The formula's target field 83 is missing from this template, so the test passes if
        // typing does not throw and the area still converts: 2.5 ha × 10000 = 25000 m².
        area.getEditText().setText("2.5");
        AppDriver.settle();
        assertEquals(25000, Double.parseDouble(area.getValue()), 1e-6);
    }

    @Test
    public void addAnotherTimeRowThenDeleteIt() throws Exception {
        FinishSupport.startWithTemplates(driver);
        final CategoryListActivity editor = FinishSupport.newRecord(driver, 0);
        // recordId is a private field of the editor, so it is read by reflection to query the
        // stored rows.
        long recordId = ReflectionHelpers.<Long>getField(editor, "recordId");
        View root = editor.getWindow().getDecorView();
        // At the start there is one time row: one add button shows and no delete button, so the
        // only row can't be deleted.
        assertEquals(1, shown(root, R.id.add_another, new ArrayList<View>()).size());
        assertEquals(0, shown(root, R.id.delete_time_attribute, new ArrayList<View>()).size());
        assertEquals(1, storedCount(recordId, 9L));

        shown(root, R.id.add_another, new ArrayList<View>()).get(0).performClick();
        // Adding runs on worker threads; waitFor retries up to 200 times, 100 ms apart, until a
        // delete button shows.
        assertTrue(FinishSupport.waitFor(() -> shown(editor.getWindow().getDecorView(), R.id.delete_time_attribute,
                new ArrayList<View>()).size() == 1));
        // Both input fields 9 and 10 get a second stored attribute, one for each of the two time
        // rows.
        assertEquals(2, storedCount(recordId, 9L));
        assertEquals(2, storedCount(recordId, 10L));

        shown(editor.getWindow().getDecorView(), R.id.delete_time_attribute, new ArrayList<View>()).get(0)
                .performClick();
        // After the delete, the counts for 9 and 10 must go back to one each, so the delete
        // removes the rows from the database as well as from the screen.
        assertTrue(FinishSupport.waitFor(() -> shown(editor.getWindow().getDecorView(), R.id.delete_time_attribute,
                new ArrayList<View>()).isEmpty()));
        assertEquals(1, storedCount(recordId, 9L));
        assertEquals(1, storedCount(recordId, 10L));
    }
}
