package com.welvavex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welvavex.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start command (README "Start"): launches the manifest's launcher activity inside Robolectric with the
 * real Application class, follows the screens it opens and prints what each one shows. The app's server settings
 * point at the stand-in cloud (stubs/), started here on 127.0.0.1. On the licence it taps Accept and on the
 * sign-in screen it signs in with the stand-in's user, as a user would. Not part of the test suite (surefire
 * leaves it out unless -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static final int MAX_SCREENS = 12;
    private static final String USER = "grower@example.com";
    private static final String PASSWORD = "harvest";

    /** An activity on the back stack with the request it was started for (-1: none). */
    private static final class Screen {
        final Activity activity;
        final int requestCode;
        final Intent intent;

        Screen(Activity activity, int requestCode, Intent intent) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.intent = intent;
        }
    }

    @Test
    public void start() throws Exception {
        StubServer cloud = new StubServer(0, USER, PASSWORD);
        cloud.start();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("server_url", cloud.getBaseUrl())
                .putString("app_upgrade_url", cloud.getBaseUrl() + "/v1/mobile/upgrade/appUpgrade.json")
                .putString("version_info_url", cloud.getBaseUrl() + "/v1/mobile/versions/app/android/versionInfo.json")
                .putString("geoip_url", cloud.getBaseUrl() + "/api/GeoIp")
                .putString("icon_content_url", cloud.getContentUrl())
                .commit();
        System.out.println("Application: " + app.getClass().getName() + ", cloud stand-in at " + cloud.getBaseUrl());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Deque<Screen> stack = new ArrayDeque<>();
        stack.push(open(launch, -1));
        for (int shown = 0; shown < MAX_SCREENS && !stack.isEmpty(); shown++) {
            Screen top = stack.peek();
            settle();
            print(top.activity);
            tapAccept(top.activity);
            signIn(top.activity);
            settle();
            ShadowActivity shadow = shadowOf(top.activity);
            ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
            Intent next = forResult != null ? forResult.intent : shadowOf(app).getNextStartedActivity();
            if (forResult != null) {
                shadowOf(app).getNextStartedActivity();
            }
            if (top.activity.isFinishing()) {
                stack.pop();
                System.out.println("<- " + top.activity.getClass().getSimpleName() + " finished with result "
                        + shadow.getResultCode());
                if (!stack.isEmpty() && top.requestCode >= 0) {
                    shadowOf(stack.peek().activity).receiveResult(top.intent, shadow.getResultCode(),
                            shadow.getResultIntent());
                }
            }
            if (next != null) {
                stack.push(open(next, forResult != null ? forResult.requestCode : -1));
            } else if (!top.activity.isFinishing()) {
                System.out.println("(stays on " + top.activity.getClass().getSimpleName() + ")");
                break;
            }
        }
    }

    private Screen open(Intent intent, int requestCode) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        System.out.println("-> " + name + (requestCode >= 0 ? " (request " + requestCode + ")" : ""));
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        return new Screen(activity, requestCode, intent);
    }

    /** Runs what the main looper has due, then gives worker threads and delayed posts time to finish. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            Thread.sleep(200);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        printTexts(activity.getWindow().getDecorView(), "   ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   [dialog]");
            printTexts(dialog.getWindow().getDecorView(), "     ");
        }
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(indent + (view instanceof Button ? "[" + text + "]" : text));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    /** On the licence screen, taps Accept as a user would. */
    private static void tapAccept(Activity activity) {
        View button = find(activity.getWindow().getDecorView(), "Accept");
        if (button != null) {
            System.out.println("   (taps Accept)");
            button.performClick();
        }
    }

    /** On the sign-in screen, types the stand-in's user and password and taps Sign in. */
    private static void signIn(Activity activity) {
        int user = activity.getResources().getIdentifier("login_username", "id", activity.getPackageName());
        EditText name = (EditText) activity.findViewById(user);
        if (name == null) {
            return;
        }
        System.out.println("   (types " + USER + " and the password, taps Sign in)");
        name.setText(USER);
        ((EditText) activity.findViewById(activity.getResources().getIdentifier("login_password", "id",
                activity.getPackageName()))).setText(PASSWORD);
        activity.findViewById(activity.getResources().getIdentifier("login_signin", "id", activity.getPackageName()))
                .performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof Button && text.equalsIgnoreCase(((Button) view).getText().toString().trim())) {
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
