/*
 * Robolectric tests that change the signed-in organisation through the app's own screens, driven
 * by AppDriver against the server the StubCloud rule starts. Both paths open ChangeOrgDialog from
 * the side menu or from Settings and tap the River Bend row. Each then checks that the Session's
 * org id and the org_id extra of the home screen opened next both hold 5002.
 */
package com.welvavex.ag.nabu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.Spinner;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.activity.NabuSettingsActivity;
import com.welvavex.ag.nabu.activity.RecordListActivity;
import com.welvavex.ag.nabu.activity.SplashActivity;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.dialog.ChangeOrgDialog;
import com.welvavex.ag.nabu.dialog.TemplateSelector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Change organisation: from the side menu and from Settings, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class OrganisationTest {

    @Rule
    public StubCloud cloud = new StubCloud();

    private static Session session() {
        return Session.getInstance(AppDriver.app());
    }

    /** The user signed in on an earlier run (so the organisations are known) starts the app. */
    private RecordListActivity startAsReturningUser(AppDriver driver) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).edit().putBoolean("mini_tour_shown", true)
                .commit();
        SplashActivity.setEulaAccepted(AppDriver.app(), true);
        // It signs in once through Session, as on an earlier run, then resets the session, so the
        // launch below starts from stored data and not from a live session.
        cloud.signIn();
        Session.reset();
        driver.launch();
        return driver.stepTo(RecordListActivity.class);
    }

    private static NabuSettingsActivity openSettings(AppDriver driver, Activity home) throws Exception {
        Menus.tapMenuEntry(home, home.getString(R.string.Settings));
        return driver.stepTo(NabuSettingsActivity.class);
    }

    @Test
    public void changeOrganisationFromTheSideMenuReopensHomeForIt() throws Exception {
        AppDriver driver = new AppDriver();
        Activity home = driver.startSignedIn();
        // This is the org id straight after the normal sign-in; the change below must move it to
        // 5002.
        assertEquals("5001", session().getOrgId());
        Menus.tapMenuEntry(home, home.getString(R.string.Change_Org_Title));
        ChangeOrgDialog dialog = driver.stepTo(ChangeOrgDialog.class);
        Menus.tapRow((ListView) dialog.findViewById(R.id.listView), "River Bend");
        RecordListActivity reopened = driver.stepTo(RecordListActivity.class);
        // ChangeOrgDialog is an activity, and choosing a row must finish it, since stepTo reached
        // home past it.
        assertTrue(dialog.isFinishing());
        assertEquals("5002", session().getOrgId());
        assertEquals("5002", reopened.getIntent().getStringExtra("org_id"));
        reopened.findViewById(R.id.add_new_record).performClick();
        // Add new record opens TemplateSelector, and its spinner must list exactly three record
        // types for the new organisation.
        Spinner types = (Spinner) driver.stepTo(TemplateSelector.class).findViewById(R.id.spinner);
        assertTrue("its record types are offered", types.getAdapter() != null && types.getAdapter().getCount() == 3);
        // Finishing the selector by hand lets the next stepTo pop it and come back to the reopened
        // home.
        driver.top().finish();
        NabuSettingsActivity settings = openSettings(driver, driver.stepTo(RecordListActivity.class));
        // A screen opened from the side menu after the change must carry the new org id as well.
        assertEquals("the side menu opens screens for it", "5002", settings.getIntent().getStringExtra("org_id"));
    }

    @Test
    public void changeOrganisationFromSettings() throws Exception {
        AppDriver driver = new AppDriver();
        // This test starts as a returning user, not through the sign-in screen, so the dialog must
        // list organisations known from that earlier sign-in.
        RecordListActivity home = startAsReturningUser(driver);
        NabuSettingsActivity settings = openSettings(driver, home);
        settings.findViewById(R.id.change_orgid).performClick();
        ChangeOrgDialog dialog = driver.stepTo(ChangeOrgDialog.class);
        String rows = Menus.rows((ListView) dialog.findViewById(R.id.listView));
        // Both organisations must be listed before one is tapped; the row texts become the failure
        // message.
        assertTrue(rows, rows.contains("Green Acres") && rows.contains("River Bend"));
        Menus.tapRow((ListView) dialog.findViewById(R.id.listView), "River Bend");
        RecordListActivity reopened = driver.stepTo(RecordListActivity.class);
        assertEquals("5002", session().getOrgId());
        assertEquals("5002", reopened.getIntent().getStringExtra("org_id"));
    }

}
