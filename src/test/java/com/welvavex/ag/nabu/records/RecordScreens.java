package com.welvavex.ag.nabu.records;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.CategoryListActivity;
import com.welvavex.ag.nabu.activity.RecordListActivity;
import com.welvavex.ag.nabu.dialog.TemplateSelector;

import java.util.ArrayList;
import java.util.List;

/** The record screens as a user works them, for the records tests. */
public final class RecordScreens {

    private RecordScreens() {
    }

    /** Signed in, then the app started again, as the next launch does: the splash stores the templates. */
    static RecordListActivity home(AppDriver driver) throws Exception {
        driver.startSignedIn();
        driver.relaunch();
        return driver.stepTo(RecordListActivity.class);
    }

    /** Waits (letting worker threads and posts run) until the condition holds; false on time-out. */
    static boolean await(Condition condition) throws Exception {
        for (int i = 0; i < 30; i++) {
            if (condition.holds()) {
                return true;
            }
            AppDriver.settle();
        }
        return condition.holds();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Taps "+ New Record", picks the record type by its name and taps OK; returns the next screen. */
    static Activity tapNewRecord(AppDriver driver, String type) throws Exception {
        driver.tapText("+ New Record");
        final TemplateSelector selector = driver.stepTo(TemplateSelector.class);
        final Spinner spinner = (Spinner) selector.findViewById(R.id.spinner);
        await(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getView(i, null, spinner).toString() != null
                    && type.equals(text(spinner.getAdapter().getView(i, null, spinner)))) {
                spinner.setSelection(i);
                selector.onItemSelected(spinner, null, i, i);
            }
        }
        driver.tapText("OK");
        return driver.step();
    }

    /** The record editor once its field tree is shown. */
    static CategoryListActivity editor(AppDriver driver) throws Exception {
        final CategoryListActivity editor = driver.stepTo(CategoryListActivity.class);
        if (!await(() -> !edits(editor).isEmpty())) {
            throw new AssertionError("the record's fields never showed:\n" + driver.screenText());
        }
        return editor;
    }

    /** Back on the editor, "Save for later": the editor closes and the home list is shown again. */
    static RecordListActivity saveForLater(AppDriver driver) throws Exception {
        Activity editor = driver.top();
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.settle();
        if (!driver.tapText("Save for later")) {
            throw new AssertionError("no save dialog:\n" + driver.screenText());
        }
        await(editor::isFinishing);
        RecordListActivity home = driver.stepTo(RecordListActivity.class);
        return resume(home);
    }

    /** A screen comes to the front again (the system pauses it under another screen, resumes it after). */
    public static <T extends Activity> T resume(T screen) throws Exception {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnResume(screen);
        AppDriver.settle();
        return screen;
    }

    /** The names shown in one of the home lists (R.id.record_progress_list or record_completed_list). */
    static List<String> names(Activity home, int listId) {
        ListView list = (ListView) home.findViewById(listId);
        List<String> names = new ArrayList<>();
        if (list.getAdapter() == null || list.getVisibility() != View.VISIBLE) {
            return names;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((com.welvavex.ag.nabu.record.view.Record) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** Taps the row of a home list, as a user opens a record. */
    public static void tapRow(Activity home, int listId, int position) throws Exception {
        ListView list = (ListView) home.findViewById(listId);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        AppDriver.settle();
    }

    static List<EditText> edits(Activity activity) {
        List<EditText> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<EditText> out) {
        if (view instanceof EditText && view.getVisibility() == View.VISIBLE) {
            out.add((EditText) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The edit box whose record field has this id (the factory tags each editor with it). */
    static EditText edit(Activity activity, Object tag) {
        for (EditText edit : edits(activity)) {
            if (tag.equals(edit.getTag())) {
                return edit;
            }
        }
        return null;
    }

    static String text(View view) {
        StringBuilder out = new StringBuilder();
        AppDriver.texts(view, out);
        return out.toString().trim();
    }

    /** Taps the header of the category with this name in the editor's list (which opens it). */
    public static void tapCategory(Activity editor, String name) throws Exception {
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) editor.findViewById(R.id.category_list_view);
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (name.equals(((com.welvavex.ag.nabu.record.view.ViewItem) adapter.getGroup(i)).getLabel())) {
                int flat = list.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForGroup(i));
                list.performItemClick(adapter.getGroupView(i, false, null, list), flat, adapter.getGroupId(i));
                AppDriver.settle();
                return;
            }
        }
        throw new AssertionError("no category " + name);
    }

    /** The edit box with this hint, else the one nearest to the label with this text (a field's title). */
    public static EditText editFor(Activity activity, String label) {
        for (EditText edit : edits(activity)) {
            if (edit.getHint() != null && label.equals(edit.getHint().toString())) {
                return edit;
            }
        }
        View title = find(activity.getWindow().getDecorView(), label);
        for (View view = title; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            List<EditText> out = new ArrayList<>();
            collect(view, out);
            if (!out.isEmpty()) {
                return out.get(0);
            }
        }
        throw new AssertionError("no edit box for " + label);
    }

    /** The visible text view showing exactly this text. */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && !(view instanceof EditText) && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view with this id in the row of the field titled label (e.g. a pick list's value). */
    static void tapField(Activity activity, String label, int id) throws Exception {
        View title = find(activity.getWindow().getDecorView(), label);
        for (View view = title; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            View target = view.findViewById(id);
            if (target != null) {
                target.performClick();
                AppDriver.settle();
                return;
            }
        }
        throw new AssertionError("no field " + label);
    }
}
