/*
 * Robolectric tests of three ways to leave a signed-in session from the home screen, run through
 * AppDriver against the StubCloud rule's server: switching server from Settings, signing out from
 * the side menu, and signing out from Settings. Each must end on the sign-in screen with the
 * Session no longer logged in. The server switch also checks that an address it refuses keeps the
 * switcher open with an error. It then checks that a new address is stored without its trailing
 * slash and used for the next sign-in.
 */
package com.welvavex.ag.nabu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.activity.NabuLoginActivity;
import com.welvavex.ag.nabu.activity.NabuServerSwitchActivity;
import com.welvavex.ag.nabu.activity.NabuSettingsActivity;
import com.welvavex.ag.nabu.activity.RecordListActivity;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.stub.server.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Switch server and sign out: each ends the session and opens sign-in, from the home screen as a user taps. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @Rule
    public StubCloud cloud = new StubCloud();

    private static Session session() {
        return Session.getInstance(AppDriver.app());
    }

    private static NabuSettingsActivity openSettings(AppDriver driver, Activity home) throws Exception {
        Menus.tapMenuEntry(home, home.getString(R.string.Settings));
        return driver.stepTo(NabuSettingsActivity.class);
    }

    @Test
    public void switchServerStoresItEndsTheSessionAndSignsInThere() throws Exception {
        AppDriver driver = new AppDriver();
        Activity home = driver.startSignedIn();
        NabuSettingsActivity settings = openSettings(driver, home);
        settings.findViewById(R.id.change_server).performClick();
        Activity switcher = driver.stepTo(NabuServerSwitchActivity.class);
        // Settings must start the switcher for a result, and the test pins its request code at 9.
        assertEquals(9, driver.stack.peek().requestCode);
        // The field starts with the base URL that StubCloud wrote into the preferences.
        assertEquals(cloud.server.getBaseUrl(), ((EditText) switcher.findViewById(R.id.server_switch_url)).getText()
                .toString());
        ((EditText) switcher.findViewById(R.id.server_switch_url)).setText("ftp://127.0.0.1");
        switcher.findViewById(R.id.server_switch_save).performClick();
        // step() hands back the same activity only when the switcher neither finished nor started
        // a screen, which shows the address was refused.
        assertTrue("a server address it cannot use is refused", driver.step() == switcher);
        assertTrue(driver.screenText().contains(switcher.getString(R.string.Enter_Valid_Data)));
        // A second server on its own free port, with the same user, gives the switch a working
        // target.
        StubServer other = new StubServer(0, StubCloud.USER, StubCloud.PASSWORD);
        other.start();
        try {
            ((EditText) switcher.findViewById(R.id.server_switch_url)).setText(other.getBaseUrl() + "/");
            switcher.findViewById(R.id.server_switch_save).performClick();
            Activity login = driver.stepTo(NabuLoginActivity.class);
            assertEquals(other.getBaseUrl(), session().getServerUrl());
            assertFalse(session().isLoggedIn());
            // The first server is stopped before sign-in, so a success can only come from the new
            // one.
            cloud.server.stop();
            driver.signIn(login, StubCloud.USER, StubCloud.PASSWORD);
            driver.stepTo(RecordListActivity.class);
            assertTrue("signed in against the new server", session().isLoggedIn());
        } finally {
            // The second server is stopped even when an assertion fails; the rule stops only its
            // own.
            other.stop();
        }
    }

    @Test
    public void signOutFromTheSideMenuEndsTheSessionAndOpensSignIn() throws Exception {
        AppDriver driver = new AppDriver();
        Activity home = driver.startSignedIn();
        Menus.tapMenuEntry(home, home.getString(R.string.Log_Out));
        driver.stepTo(NabuLoginActivity.class);
        // The home screen itself must finish, not only lie beneath the sign-in screen.
        assertTrue(home.isFinishing());
        assertFalse(session().isLoggedIn());
        // A null session id shows that sign-out cleared the session itself, not only the logged-in
        // flag.
        assertEquals(null, session().getSessionId());
    }

    @Test
    public void signOutFromSettingsEndsTheSessionAndOpensSignIn() throws Exception {
        AppDriver driver = new AppDriver();
        Activity home = driver.startSignedIn();
        NabuSettingsActivity settings = openSettings(driver, home);
        settings.findViewById(R.id.sign_out).performClick();
        driver.stepTo(NabuLoginActivity.class);
        // Signing out from Settings must finish the settings screen on the way to sign-in.
        assertTrue(settings.isFinishing());
        assertFalse(session().isLoggedIn());
    }
}
