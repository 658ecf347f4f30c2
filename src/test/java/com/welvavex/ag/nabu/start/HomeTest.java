/*
 * Drives the app under Robolectric along three paths to the record list: an upgrade check served
 * by a local HTTP server, a wrong then a correct password followed by the side menu, and the exit
 * prompt on back. Each test builds an AppDriver, launches or starts it signed in, and steps it
 * until a wanted screen is on top. Flags written to the default shared preferences before launch
 * decide what the app does on start. The static helpers flatten toolbars, lists and dialogs into
 * plain text so that assertions can search for resource strings.
 */
package com.welvavex.ag.nabu.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.activity.NabuLoginActivity;
import com.welvavex.ag.nabu.activity.RecordListActivity;
import com.welvavex.ag.nabu.activity.SplashActivity;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.mobile.android.dialog.AlertDialogActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/** On the way home: the upgrade check and its prompt, sign-in with a wrong password, the side menu, exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Rule
    public StubCloud cloud = new StubCloud();

    /**
     * These are the same default preferences the app reads, so a value committed here is visible
     * to the launch that follows.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppDriver.app());
    }

    /** A signed-in user who accepted the licence earlier starts the app anew (a new process). */
    private void signedInEarlier() throws Exception {
        // commit() writes synchronously, so the flag is already stored when the driver launches.
        prefs().edit().putBoolean("mini_tour_shown", true).commit();
        SplashActivity.setEulaAccepted(AppDriver.app(), true);
        cloud.signIn();
        // Resetting after sign-in makes the next launch rebuild its session from what was stored
        // instead of reusing the live one.
        Session.reset();
    }

    @Test
    public void upgradeCheckStoresTheDatesAndOffersANewerVersion() throws Exception {
        // Port 0 lets the system choose a free port and backlog 0 takes the default; the chosen
        // port is read back when the URL is built.
        HttpServer versions = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        versions.createContext("/versionInfo.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The body is encoded once and its byte length is passed to sendResponseHeaders,
                // so the declared length matches the bytes written.
                byte[] body = "{\"versionCode\": 11, \"versionName\": \"1.0.11\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                // Closing the body stream completes the exchange; without it the client would keep
                // waiting for more bytes.
                out.close();
            }
        });
        versions.start();
        try {
            // The URL is stored before launch so that the upgrade check run on start targets this
            // server.
            prefs().edit().putString("version_info_url", "http://127.0.0.1:" + versions.getAddress().getPort()
                    + "/versionInfo.json").commit();
            signedInEarlier();
            AppDriver driver = new AppDriver();
            driver.launch();
            driver.settle();
            // parse uses the default time zone, so the expected value is midnight of that date in
            // the zone the test runs in.
            assertEquals(new java.text.SimpleDateFormat("MM/dd/yyyy").parse("12/31/2099").getTime(),
                    prefs().getLong("appCutOffDate", 0));
            assertEquals("market://details?id=com.welvavex.ag.nabu", prefs().getString("redirectStoreUrl_Android", null));
            // The offer is looked for only once the record list is reached, in the texts of the
            // dialogs shown up to then.
            driver.stepTo(RecordListActivity.class);
            String offered = shownDialogTexts();
            assertTrue(offered, offered.contains(AppDriver.app().getString(R.string.new_update_available)));
            assertTrue(offered, offered.contains("1.0.11"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails; 0 means do not wait
            // for open exchanges.
            versions.stop(0);
        }
    }

    @Test
    public void wrongPasswordShowsTheErrorThenHomeWithItsSideMenu() throws Exception {
        AppDriver driver = new AppDriver();
        prefs().edit().putBoolean("mini_tour_shown", true).commit();
        driver.launch();
        NabuLoginActivity login = driver.stepTo(NabuLoginActivity.class);
        driver.signIn(login, StubCloud.USER, "wrong");
        // Compared by identity: after the failed attempt the very same login screen must still be
        // on top, not a new one.
        assertSame(login, driver.step());
        assertTrue(driver.screenText().contains(AppDriver.app().getString(R.string.auth_failed)));
        // The correct password is entered on that same login instance.
        driver.signIn(login, StubCloud.USER, StubCloud.PASSWORD);
        RecordListActivity home = driver.stepTo(RecordListActivity.class);
        tapMenuButton(home);
        ListView menu = (ListView) home.findViewById(R.id.left_drawer);
        // listText renders every adapter row, so rows that are not on screen are checked too.
        String items = listText(menu);
        // Each title is resolved through the screen's own resources, so the check follows whatever
        // locale the test runs in.
        for (int title : new int[] {R.string.Records, R.string.Settings, R.string.about, R.string.Log_Out}) {
            assertTrue(items, items.contains(home.getString(title)));
        }
    }

    @Test
    public void backOnHomeAsksAndClosesTheApp() throws Exception {
        AppDriver driver = new AppDriver();
        driver.startSignedIn();
        driver.top().onBackPressed();
        driver.step();
        assertTrue(driver.top() instanceof AlertDialogActivity);
        assertTrue(driver.screenText().contains(AppDriver.app().getString(R.string.Exit_Message)));
        // tapText reports whether a matching control was found; answering No must bring the record
        // list back.
        assertTrue(driver.tapText("No"));
        assertTrue(driver.step() instanceof RecordListActivity);
        driver.top().onBackPressed();
        driver.step();
        assertTrue(driver.tapText("Yes"));
        driver.step();
        // Either the driver has no screen left or the remaining top one is finishing; both count
        // as closed.
        assertTrue("the app closes", driver.stack.isEmpty() || driver.top().isFinishing());
    }

    private static void assertSame(Object expected, Object actual) {
        // Reference equality: an equal but separate object fails.
        org.junit.Assert.assertSame(expected, actual);
    }

    /** Taps the toolbar's menu button (navigation icon) of a screen. */
    static void tapMenuButton(Activity screen) throws Exception {
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        // The loop does not stop at the first match, so every ImageButton directly inside the
        // toolbar is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Settling afterwards lets the work queued by the click run before the caller inspects the
        // screen.
        AppDriver.settle();
    }

    /** The texts of every row of a list, one per line. */
    static String listText(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // No convertView is passed, so each row view is built afresh and its texts are
            // appended to out.
            AppDriver.texts(list.getAdapter().getView(i, null, list), out);
        }
        return out.toString();
    }

    /** The texts of every dialog shown so far. */
    static String shownDialogTexts() {
        StringBuilder out = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The decor view is the root of the dialog's window, so the walk covers title, message
            // and buttons.
            View decor = dialog.getWindow().getDecorView();
            collect(decor, out);
        }
        return out.toString();
    }

    /**
     * Depth first: a TextView's text, one per line, comes before its children; subclasses such as
     * Button count as TextViews.
     */
    private static void collect(View view, StringBuilder out) {
        if (view instanceof android.widget.TextView) {
            out.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
