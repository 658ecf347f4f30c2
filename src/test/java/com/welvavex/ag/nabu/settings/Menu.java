package com.welvavex.ag.nabu.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.RecordListActivity;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Steps a user takes: the side menu, taps on texts and list rows, a start with the templates loaded. */
final class Menu {

    private Menu() {
    }

    /** Opens the side menu of the top screen with its toolbar button and taps the entry. */
    static void open(AppDriver driver, String entry) throws Exception {
        Activity top = driver.top();
        Toolbar toolbar = (Toolbar) top.findViewById(R.id.toolbar);
        View button = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                button = toolbar.getChildAt(i);
            }
        }
        if (button == null) {
            throw new AssertionError("no menu button on " + top.getClass().getSimpleName());
        }
        button.performClick();
        // the drawer slides in frame by frame as the screen is drawn; Robolectric draws nothing, so run its frames
        DrawerLayout drawer = (DrawerLayout) top.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(android.view.Gravity.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        AppDriver.settle();
        tap(driver, entry);
    }

    /**
     * Taps the text as a finger does: the touch goes to the nearest clickable view that holds it, or to the
     * list whose row holds it (a dialog over the screen first).
     */
    static void tap(AppDriver driver, String text) throws Exception {
        View view = find(driver.top().getWindow().getDecorView(), text);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View inDialog = find(dialog.getWindow().getDecorView(), text);
            view = inDialog != null ? inDialog : view;
        }
        if (view == null && scrollTo(driver.top().getWindow().getDecorView(), text)) {
            AppDriver.settle();
            view = find(driver.top().getWindow().getDecorView(), text);
        }
        while (view != null && !view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view != null && view.isClickable()) {
            view.performClick();
            AppDriver.settle();
            return;
        }
        if (view == null) {
            throw new AssertionError("no row " + text + " on " + driver.top().getClass().getSimpleName()
                    + ":\n" + driver.screenText());
        }
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        AppDriver.settle();
    }

    /** Scrolls a list that has a row with this text (off the screen) to that row, as a finger does. */
    private static boolean scrollTo(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (find(list.getAdapter().getView(i, null, list), text) != null) {
                    list.setSelection(i);
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (scrollTo(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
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

    /**
     * Signs in from the launcher, then starts the app again as a returning user: the splash loads the
     * templates with the ticket it now has.
     */
    static void startWithTemplates(AppDriver driver) throws Exception {
        driver.startSignedIn();
        while (!driver.stack.isEmpty()) {
            Activity a = driver.stack.pop().activity;
            Instrumentation in = ReflectionHelpers.getField(a, "mInstrumentation");
            a.finish();
            in.callActivityOnPause(a);
            in.callActivityOnStop(a);
            in.callActivityOnDestroy(a);
        }
        driver.launch();
        driver.stepTo(RecordListActivity.class);
    }
}
