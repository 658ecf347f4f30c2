package com.welvavex.ag.nabu.finish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.activity.CategoryListActivity;
import com.welvavex.ag.nabu.activity.RecordListActivity;

import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Steps the record tests share: a signed-in start with the templates loaded, the sync service, the cloud. */
public final class FinishSupport {

    private FinishSupport() {
    }

    /**
     * Signs in from the launcher, then starts the app again as a returning user: the splash loads the
     * templates with the ticket it now has. Returns the home screen.
     */
    static RecordListActivity startWithTemplates(AppDriver driver) throws Exception {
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
        return driver.stepTo(RecordListActivity.class);
    }

    /** From home: + New Record, the template at this position of the record type list, OK. */
    static CategoryListActivity newRecord(AppDriver driver, int templatePosition) throws Exception {
        driver.tapText("+ New Record");
        Activity selector = driver.step();
        Spinner spinner = (Spinner) selector.findViewById(R.id.spinner);
        spinner.setSelection(templatePosition);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, templatePosition, 0);
        driver.tapText("OK");
        return loaded(driver.stepTo(CategoryListActivity.class));
    }

    /**
     * Goes on after the top screen finished: hands its result back and resumes the screen below, as the
     * system does when it comes to the front again. Returns that screen.
     */
    static Activity back(AppDriver driver) throws Exception {
        Activity below = driver.step();
        Instrumentation in = ReflectionHelpers.getField(below, "mInstrumentation");
        in.callActivityOnPause(below);
        in.callActivityOnResume(below);
        AppDriver.settle();
        return below;
    }

    /** Lets the app run until the condition holds (real worker threads), at most about two minutes. */
    public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            AppDriver.settle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** Waits until the record editor shows its loaded record. */
    static CategoryListActivity loaded(final CategoryListActivity editor) throws Exception {
        waitFor(() -> ReflectionHelpers.<Boolean>getField(editor, "dataLoaded"));
        return editor;
    }

    /** Taps the row of a list on the top screen that shows this text, as a finger on the row does. */
    public static boolean tapRow(AppDriver driver, String text) throws Exception {
        android.view.View view = find(driver.top().getWindow().getDecorView(), text);
        while (view != null && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = view.getParent() instanceof android.view.View ? (android.view.View) view.getParent() : null;
        }
        if (view == null) {
            return false;
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        AppDriver.settle();
        return true;
    }

    private static android.view.View find(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Fires the alarm of a background service type and runs the sync service it starts. */
    public static void runDueService(int type) throws Exception {
        AlarmManager am = (AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent saved = shadowOf(alarm.operation).getSavedIntent();
            if (saved.getIntExtra("service_type", -1) == type) {
                alarm.operation.send();
            }
        }
        AppDriver.settle();
        Intent start;
        while ((start = shadowOf(AppDriver.app()).getNextStartedService()) != null) {
            if (start.getIntExtra("service_type", -1) == type) {
                AppDriver.startService(start);
            }
        }
        AppDriver.settle();
    }

    /** UTC time as the task service writes it, hours from now. */
    static String utc(double hoursFromNow) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(System.currentTimeMillis() + (long) (hoursFromNow * 3600000L)));
    }

    /** Posts a task to the stand-in cloud as another device of the same user would; returns the status. */
    static int postTask(StubCloud cloud, String name, String start, String end) throws Exception {
        String json = "{\"name\":\"" + name + "\",\"operationTypeID\":1,\"grownCropID\":501,\"sessions\":[{\"startUTC\":\""
                + start + "\",\"endUTC\":\"" + end + "\",\"area\":12.5,\"duration\":7200,\"notes\":\"Rinse the tank after\",\"assets\":[],"
                + "\"implements\":[],\"operators\":[],\"materials\":[],\"tankMixes\":[],\"conditions\":{\"temperature\":-2.5,"
                + "\"humidity\":88.0,\"windSpeed\":27.0,\"skyConditions\":\"Clear\"}}]}";
        String token = cloud.signIn().getAccessToken();
        HttpURLConnection c = (HttpURLConnection) new URL(cloud.server.getBaseUrl() + "/FarmResources/v2/Tasks")
                .openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        return c.getResponseCode();
    }
}
