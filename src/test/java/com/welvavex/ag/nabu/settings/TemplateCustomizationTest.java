/*
 * Hides the Weather category through Settings → Show/hide categories, then checks the result three
 * times. The toast must confirm the save, the chooser opened again must show Weather unticked and
 * Products ticked, and a new Application record must list Products but not Weather. Each screen is
 * left with Cancel or back and opened anew, so every check reads the saved choice and not screen
 * state left behind. checked builds each chooser row from the adapter to read its tick. categories
 * finds the first ExpandableListView in the view tree and collects the texts of all its group
 * rows.
 */
package com.welvavex.ag.nabu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.activity.CategoryListActivity;
import com.welvavex.ag.nabu.activity.NabuSettingsActivity;
import com.welvavex.ag.nabu.activity.RecordListActivity;
import com.welvavex.ag.nabu.activity.TemplateCustomizationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Settings -> Show/hide categories: a template's hidden categories stay hidden in a new record. */
@RunWith(RobolectricTestRunner.class)
public class TemplateCustomizationTest {

    @Rule
    public StubCloud cloud = new StubCloud();

    @Test
    public void hiddenCategoryStaysHiddenInANewRecord() throws Exception {
        AppDriver driver = new AppDriver();
        Menu.startWithTemplates(driver);
        Menu.open(driver, "Settings");
        driver.stepTo(NabuSettingsActivity.class);
        Menu.tap(driver, "Show/hide categories");
        driver.stepTo(TemplateCustomizationActivity.class);
        // These are the first template's categories in row order, all shown before any change.
        assertTrue(driver.screenText(), driver.screenText().contains("Application\nGeneral\nResources\nProducts\nWeather"));
        // Menu.tap climbs from the text to a clickable view or to the list row that holds it, so
        // this toggles Weather's tick.
        Menu.tap(driver, "Weather");
        driver.tapText("Save");
        assertEquals("Customization saved", ShadowToast.getTextOfLatestToast());

        // Cancel follows the save; the chooser opened again below must still show the saved
        // choice.
        driver.tapText("Cancel");
        driver.stepTo(NabuSettingsActivity.class);
        // the chooser, opened again, reads the choice back
        Menu.tap(driver, "Show/hide categories");
        driver.stepTo(TemplateCustomizationActivity.class);
        assertFalse(checked(driver, "Weather"));
        assertTrue(checked(driver, "Products"));
        driver.tapText("Cancel");
        driver.stepTo(NabuSettingsActivity.class);
        driver.top().onBackPressed();
        driver.stepTo(RecordListActivity.class);
        driver.tapText("+ New Record");
        // the record type list: the user picks its first entry, Application
        Spinner types = (Spinner) driver.step().findViewById(R.id.spinner);
        types.setSelection(0);
        // Position 0 is both selected and handed to the item listener by hand, so the pick of
        // Application reaches the dialog as a user's choice would.
        types.getOnItemSelectedListener().onItemSelected(types, null, 0, 0);
        driver.tapText("OK");
        final CategoryListActivity editor = driver.stepTo(CategoryListActivity.class);
        // Up to 20 settle rounds run while the editor's private dataLoaded flag, read by
        // reflection, is still false; if it never turns true, the checks below see whatever is
        // shown.
        for (int i = 0; i < 20 && !ReflectionHelpers.<Boolean>getField(editor, "dataLoaded"); i++) {
            AppDriver.settle();
        }
        String shown = categories(editor.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Products"));
        assertFalse(shown, shown.contains("Weather"));
    }

    /** Whether the chooser's row with this category is ticked. */
    private static boolean checked(AppDriver driver, String category) {
        ListView list = (ListView) driver.top().findViewById(R.id.categoryList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Building each row from the adapter with no recycled view includes rows that are off
            // the screen.
            View row = list.getAdapter().getView(i, null, list);
            if (category.equals(((TextView) row.findViewById(R.id.filterName)).getText().toString())) {
                return ((CheckBox) row.findViewById(R.id.filtercheck)).isChecked();
            }
        }
        // A category missing from the chooser fails the test here instead of counting as unticked.
        throw new AssertionError("no category " + category);
    }

    /** The category rows of the record editor's list, as it shows them when scrolled through. */
    private static String categories(View view) {
        if (view instanceof ExpandableListView) {
            ExpandableListView list = (ExpandableListView) view;
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
                // Group views come from the adapter, not from the visible children, so groups
                // scrolled out of view count too; child rows are not collected.
                AppDriver.texts(list.getExpandableListAdapter().getGroupView(i, false, null, list), out);
            }
            return out.toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = categories(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means this subtree holds no expandable list, and the caller goes on to the next
        // child.
        return null;
    }
}
