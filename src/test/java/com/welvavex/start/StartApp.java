package com.welvavex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.StubCloud;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README "Start"): launches the manifest's launcher activity inside Robolectric with the
 * real Application class, follows the screens it opens and prints what each one shows. The app's server settings
 * point at the stand-in cloud (stubs/), started here on 127.0.0.1 (StubCloud). On the licence it taps Accept, on
 * the sign-in screen it signs in with the stand-in's user and on the mini tour it taps Skip, as a user would,
 * until the home screen stays. Not part of the test suite (surefire leaves it out unless -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static final int MAX_SCREENS = 16;

    @Rule
    public StubCloud cloud = new StubCloud();

    @Test
    public void start() throws Exception {
        Application app = AppDriver.app();
        AppDriver driver = new AppDriver();
        System.out.println("Application: " + app.getClass().getName() + ", cloud stand-in at " + cloud.server.getBaseUrl());
        open(driver, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        for (int shown = 0; shown < MAX_SCREENS && !driver.stack.isEmpty(); shown++) {
            AppDriver.Screen top = driver.stack.peek();
            AppDriver.settle();
            print(top.activity);
            act(driver, top.activity);
            AppDriver.settle();
            ShadowActivity shadow = shadowOf(top.activity);
            ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
            Intent next = forResult != null ? forResult.intent : shadowOf(app).getNextStartedActivity();
            if (forResult != null) {
                shadowOf(app).getNextStartedActivity();
            }
            if (top.activity.isFinishing()) {
                driver.stack.pop();
                System.out.println("<- " + top.activity.getClass().getSimpleName() + " finished with result "
                        + shadow.getResultCode());
                if (!driver.stack.isEmpty() && top.requestCode >= 0) {
                    shadowOf(driver.top()).receiveResult(top.activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                }
            }
            if (next != null) {
                open(driver, next, forResult != null ? forResult.requestCode : -1);
            } else if (!top.activity.isFinishing()) {
                System.out.println("(stays on " + top.activity.getClass().getSimpleName() + ")");
                break;
            }
        }
    }

    private static void open(AppDriver driver, Intent intent, int requestCode) throws Exception {
        System.out.println("-> " + intent.getComponent().getClassName() + (requestCode >= 0 ? " (request " + requestCode + ")" : ""));
        driver.open(intent, requestCode);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        System.out.print(indent(activity.getWindow().getDecorView(), "   "));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   [dialog]");
            System.out.print(indent(dialog.getWindow().getDecorView(), "     "));
        }
    }

    private static String indent(android.view.View view, String indent) {
        StringBuilder texts = new StringBuilder();
        AppDriver.texts(view, texts);
        StringBuilder out = new StringBuilder();
        for (String line : texts.toString().split("\n")) {
            if (line.length() > 0) {
                out.append(indent).append(line).append('\n');
            }
        }
        return out.toString();
    }

    /** What a user does on this screen: accepts the licence, signs in, skips the mini tour. */
    private static void act(AppDriver driver, Activity activity) throws Exception {
        int user = activity.getResources().getIdentifier("login_username", "id", activity.getPackageName());
        if (activity.isFinishing()) {
            return;
        } else if (activity.findViewById(user) instanceof EditText) {
            System.out.println("   (types " + StubCloud.USER + " and the password, taps Sign in)");
            driver.signIn(activity, StubCloud.USER, StubCloud.PASSWORD);
        } else if (driver.tapText("Accept")) {
            System.out.println("   (taps Accept)");
        } else if (driver.tapText("Skip")) {
            System.out.println("   (taps Skip)");
        }
    }
}
