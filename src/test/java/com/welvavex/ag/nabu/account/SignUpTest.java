/*
 * Robolectric tests of the sign-up form that the sign-in screen's Register opens, run through
 * AppDriver against the StubCloud rule's server. One test fills the whole form and checks that the
 * server then holds the new user. It also checks that sign-in comes back with that email and
 * password filled in, and that they reach home. The other two check that an existing user and an
 * empty required field each leave the form on top with the matching message. For the empty field,
 * the server must also hold no new user.
 */
package com.welvavex.ag.nabu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.activity.NabuLoginActivity;
import com.welvavex.ag.nabu.activity.RecordListActivity;
import com.welvavex.ag.nabu.activity.SignUpActivity;
import com.welvavex.ag.nabu.api.Session;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** Sign up: from the sign-in screen, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * This is the server's collection of users, which userExists reads to see whether a sign-up
     * reached the server.
     */
    private static final String USERS = "/OrgAdministration/v1/Users";
    private static final String EMAIL = "sam.field@example.com";
    private static final String PASSWORD = "Harvest#2026";

    @Rule
    public StubCloud cloud = new StubCloud();

    /** From the start to the sign-up form (opened by the sign-in screen's Register). */
    private static Activity openSignUp(AppDriver driver) throws Exception {
        driver.launch();
        Activity login = driver.stepTo(NabuLoginActivity.class);
        login.findViewById(R.id.login_signup).performClick();
        Activity signUp = driver.stepTo(SignUpActivity.class);
        // Register must start the form for a result under NabuLoginActivity.REQUEST_SIGN_UP.
        assertEquals(NabuLoginActivity.REQUEST_SIGN_UP, driver.stack.peek().requestCode);
        return signUp;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Fills every field, with the same password in both password fields;
     * emptyRequiredFieldIsRefusedWithTheFormsMessage types all of these except the last name.
     */
    private static void fillIn(Activity signUp, String email) {
        type(signUp, R.id.et_firstname, "Sam");
        type(signUp, R.id.et_lastname, "Field");
        type(signUp, R.id.signup_email, email);
        type(signUp, R.id.et_password, PASSWORD);
        type(signUp, R.id.verify_et_password, PASSWORD);
    }

    private boolean userExists(String email) {
        // Scans every item the server keeps under USERS for a username equal to the email; it
        // returns false when none matches or the list is empty.
        for (Map<String, Object> user : cloud.server.getItems(USERS)) {
            if (email.equals(user.get("username"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    @Config(qualifiers = "en-rAU") // the device's own country is not the one GeoIp tells
    public void signUpCreatesTheAccountAndFillsInSignIn() throws Exception {
        AppDriver driver = new AppDriver();
        Activity signUp = openSignUp(driver);
        Spinner countries = (Spinner) signUp.findViewById(R.id.spinner_country_list);
        // Polls up to 30 times. Each settle moves the main looper on by four steps of 2.5 seconds
        // and sleeps 0.6 real seconds, so the worker thread gets up to about 18 real seconds.
        for (int i = 0; i < 30 && !"United States".equals(countries.getSelectedItem()); i++) {
            AppDriver.settle(); // the GeoIp answer comes on the countries' worker thread
        }
        // Four entries: the Select entry plus three countries from the server.
        assertEquals("Select + the server's countries", 4, countries.getAdapter().getCount());
        assertEquals("guessed from GeoIp", "United States", countries.getSelectedItem());
        fillIn(signUp, EMAIL);
        signUp.findViewById(R.id.signup).performClick();
        // stepTo pops the finished form and hands its result back to the sign-in screen, which
        // must now be on top.
        Activity login = driver.stepTo(NabuLoginActivity.class);
        assertTrue(userExists(EMAIL));
        assertEquals(EMAIL, ((EditText) login.findViewById(R.id.login_username)).getText().toString());
        assertEquals(PASSWORD, ((EditText) login.findViewById(R.id.login_password)).getText().toString());
        // The flag is set just as startSignedIn sets it before signing in, so the run to home
        // matches the other tests.
        PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).edit().putBoolean("mini_tour_shown", true).commit();
        login.findViewById(R.id.login_signin).performClick();
        driver.stepTo(RecordListActivity.class);
        assertEquals("the new user signs in", EMAIL, Session.getInstance(AppDriver.app()).getUsername());
    }

    @Test
    public void signUpOfAnExistingUserShowsTheServersRefusal() throws Exception {
        AppDriver driver = new AppDriver();
        Activity signUp = openSignUp(driver);
        fillIn(signUp, StubCloud.USER);
        signUp.findViewById(R.id.signup).performClick();
        // Lets the server's refusal arrive before the screen text is read.
        AppDriver.settle();
        assertTrue(driver.screenText().contains(signUp.getString(R.string.registration_error_server)));
        // The refusal must neither finish the form nor open another screen, so it stays on top.
        assertTrue(driver.step() instanceof SignUpActivity);
    }

    @Test
    public void emptyRequiredFieldIsRefusedWithTheFormsMessage() throws Exception {
        AppDriver driver = new AppDriver();
        Activity signUp = openSignUp(driver);
        // The last name is the field left empty in this test.
        type(signUp, R.id.et_firstname, "Sam");
        type(signUp, R.id.signup_email, EMAIL);
        type(signUp, R.id.et_password, PASSWORD);
        type(signUp, R.id.verify_et_password, PASSWORD);
        signUp.findViewById(R.id.signup).performClick();
        AppDriver.settle();
        assertTrue(driver.screenText().contains(signUp.getString(R.string.registration_error_missing_fields)));
        assertTrue(driver.step() instanceof SignUpActivity);
        // No user with this email may exist on the server after the form refused it.
        assertTrue(!userExists(EMAIL));
    }
}
