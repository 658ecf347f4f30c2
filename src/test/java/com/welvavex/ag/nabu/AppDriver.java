package com.welvavex.ag.nabu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Drives the app as a user does, under Robolectric: starts the manifest's launcher, follows each screen the
 * app opens (with the request it was opened for), hands results back when a screen finishes, taps views by
 * their text or id, and lets worker threads and delayed posts run.
 */
public class AppDriver {

    /** The screens on the back stack, top first, each with the request it was opened for (-1: none). */
    public final Deque<Screen> stack = new ArrayDeque<>();

    public static final class Screen {
        public final Activity activity;
        public final int requestCode;
        final Intent intent;

        Screen(Activity activity, int requestCode, Intent intent) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.intent = intent;
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher activity. */
    public Activity launch() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return open(launch, -1);
    }

    /** Opens a screen from an intent, as the system would. */
    public Activity open(Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        if (requestCode >= 0 && !stack.isEmpty()) { // opened for a result: the caller is known, as on a device
            shadowOf(activity).setCallingActivity(stack.peek().activity.getComponentName());
        }
        stack.push(new Screen(activity, requestCode, intent));
        settle();
        return activity;
    }

    public Activity top() {
        return stack.peek().activity;
    }

    /**
     * Lets the current screens run, hands back the results of finished screens, and opens the next screen the
     * top one started; repeats until the top screen stays. Returns the top screen.
     */
    public Activity step() throws Exception {
        for (int i = 0; i < 10 && !stack.isEmpty(); i++) {
            settle();
            Screen top = stack.peek();
            ShadowActivity shadow = shadowOf(top.activity);
            ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
            Intent next = forResult != null ? forResult.intent : shadowOf(app()).getNextStartedActivity();
            if (forResult != null) {
                shadowOf(app()).getNextStartedActivity();
            }
            if (top.activity.isFinishing()) {
                stack.pop();
                if (!stack.isEmpty() && top.requestCode >= 0) {
                    shadowOf(stack.peek().activity).receiveResult(top.intent, shadow.getResultCode(),
                            shadow.getResultIntent());
                }
            }
            if (next != null && next.getComponent() != null) {
                open(next, forResult != null ? forResult.requestCode : -1);
            } else if (!top.activity.isFinishing()) {
                break;
            }
        }
        return stack.isEmpty() ? null : top();
    }

    /** Steps until the top screen is of the given type; fails if the app stops elsewhere. */
    public <T extends Activity> T stepTo(Class<T> type) throws Exception {
        for (int i = 0; i < 10; i++) {
            Activity top = step();
            if (type.isInstance(top)) {
                return type.cast(top);
            }
            if (top == null) {
                break;
            }
            tapText("Accept");
        }
        throw new AssertionError("expected " + type.getSimpleName() + " but the app shows "
                + (stack.isEmpty() ? "nothing" : top().getClass().getSimpleName()));
    }

    /**
     * The whole start as a first-time user goes through it: the licence accepted, signed in against the
     * stand-in, the mini tour already seen; returns the home screen.
     */
    public Activity startSignedIn() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("mini_tour_shown", true).commit();
        launch();
        return signInToHome();
    }

    /** Leaves the app (each screen paused, stopped, closed; process and stored data kept), starts the launcher again. */
    public Activity relaunch() throws Exception {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        while (!stack.isEmpty()) {
            Activity activity = stack.pop().activity;
            instrumentation.callActivityOnPause(activity);
            instrumentation.callActivityOnStop(activity);
            activity.finish();
        }
        shadowOf(app()).clearNextStartedActivities();
        return launch();
    }

    /** From wherever the start is, goes on to sign-in (tapping Accept on the licence), signs in, returns home. */
    public Activity signInToHome() throws Exception {
        Activity login = stepTo(com.welvavex.ag.nabu.activity.NabuLoginActivity.class);
        signIn(login, StubCloud.USER, StubCloud.PASSWORD);
        return stepTo(com.welvavex.ag.nabu.activity.RecordListActivity.class);
    }

    /** Types the user and password on the sign-in screen and taps Sign in. */
    public void signIn(Activity login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_signin).performClick();
        settle();
    }

    /** Does what the system does with the services the app started: creates and starts each one. */
    public static void runStartedServices() throws Exception {
        Intent start;
        while ((start = shadowOf(app()).getNextStartedService()) != null) {
            startService(start);
            settle();
        }
    }

    /** The app's services, one instance each as on a device, which takes the starts in turn. */
    private static final java.util.Map<String, ServiceController<?>> services = new java.util.HashMap<>();
    private static Application servicesApp;
    private static int startId;

    /** Hands a start to the running instance of its service, creating it first if there is none. */
    public static void startService(Intent start) throws Exception {
        if (servicesApp != app()) { // a new test: a new application, no services yet
            services.clear();
            servicesApp = app();
        }
        String name = start.getComponent().getClassName();
        ServiceController<?> service = services.get(name);
        if (service == null) {
            service = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), start).create();
            services.put(name, service);
        }
        service.withIntent(start).startCommand(0, ++startId);
    }

    /** Runs what the main looper has due, then gives worker threads and delayed posts time to finish. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            Thread.sleep(150);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button or text with this text on the top screen or its dialog; false if there is none. */
    public boolean tapText(String text) throws Exception {
        View view = null;
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            view = find(dialog.getWindow().getDecorView(), text);
        }
        if (view == null && !stack.isEmpty()) {
            view = find(top().getWindow().getDecorView(), text);
        }
        if (view == null) {
            return false;
        }
        view.performClick();
        settle();
        return true;
    }

    /** The texts the top screen (and a dialog over it) shows, one per line. */
    public String screenText() {
        StringBuilder out = new StringBuilder();
        texts(top().getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    public static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append(view instanceof Button ? "[" + text + "]" : text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
