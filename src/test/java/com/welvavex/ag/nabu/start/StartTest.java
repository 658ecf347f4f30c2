/*
 * Runs the app's start under Robolectric from a fresh launch: the licence screen, accepting or
 * declining it, signing in to the record list, and, for a returning user, the template and
 * resource update with its progress dialog or its failure alert. Each test drives an AppDriver and
 * checks the request codes of the screens on its stack, preference flags, and what DataManager
 * holds afterwards. signedInEarlier stages a returning user whose stored template version is 0 and
 * whose template table is empty, so that launch has to download templates. Dialog texts are
 * collected by a depth-first walk over each shown dialog's views.
 */
package com.welvavex.ag.nabu.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.activity.MainPageActivity;
import com.welvavex.ag.nabu.activity.RecordListActivity;
import com.welvavex.ag.nabu.activity.SplashActivity;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.dao.ResourceDao;
import com.welvavex.ag.nabu.dialog.NabuEulaActivity;
import com.welvavex.ag.nabu.entity.Resource;
import com.welvavex.ag.nabu.template.TemplateResponseParser;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.dialog.AlertDialogActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** The start: licence, database and template update, upgrade check, sign-in, home, exit. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public StubCloud cloud = new StubCloud();

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppDriver.app());
    }

    /** A signed-in user who accepted the licence earlier starts the app anew (a new process). */
    private void signedInEarlier() throws Exception {
        prefs().edit().putBoolean("mini_tour_shown", true).commit();
        // Marks the licence as accepted before launch, in the same state a user who accepted it
        // earlier would have.
        SplashActivity.setEulaAccepted(AppDriver.app(), true);
        cloud.signIn();
        // signed in with an earlier version: the cloud's templates are newer than those it stored
        TemplateResponseParser.saveTemplateVersion(AppDriver.app(), 0);
        // Emptying the template table makes the empty check at the start of the update test hold,
        // so any templates found later came from this launch.
        DataManager.getInstance(AppDriver.app()).getDaoSession().getTemplateDao().deleteAll();
        Session.reset();
    }

    @Test
    public void firstRunShowsLicenceThenSignInThenHome() throws Exception {
        AppDriver driver = new AppDriver();
        prefs().edit().putBoolean("mini_tour_shown", true).commit();
        driver.launch();
        // Right after launch the main page is on top, and the licence only appears as a later
        // step.
        assertTrue(driver.top() instanceof MainPageActivity);
        driver.stepTo(NabuEulaActivity.class);
        // The licence screen is expected with request code 1, and the stack's second element with
        // code 100.
        assertEquals(1, driver.stack.peek().requestCode);
        assertEquals(100, ((AppDriver.Screen) driver.stack.toArray()[1]).requestCode);
        assertTrue(driver.screenText().contains("[Accept]"));
        Activity home = driver.signInToHome();
        assertTrue(home instanceof RecordListActivity);
        // The default passed to the lookup is false, so only a stored true passes.
        assertTrue(prefs().getBoolean("accept", false));
    }

    @Test
    public void decliningTheLicenceClosesTheApp() throws Exception {
        AppDriver driver = new AppDriver();
        driver.launch();
        driver.stepTo(NabuEulaActivity.class);
        assertTrue(driver.tapText("Decline"));
        // A null step means no screen is left to run.
        assertNull("the app closes", driver.step());
        // Here the default is true, so the check fails both when accept is missing and when it is
        // true; only a stored false passes.
        assertFalse(prefs().getBoolean("accept", true));
    }

    @Test
    public void startOfSignedInUserUpdatesTemplatesWithProgress() throws Exception {
        signedInEarlier();
        String orgId = Session.getInstance(AppDriver.app()).getOrgId();
        DataManager data = DataManager.getInstance(AppDriver.app());
        assertTrue(data.getTemplates(orgId).isEmpty());
        // the pick lists, mappings and units were imported from earlier file versions
        ResourceDao resources = data.getDaoSession().getResourceDao();
        for (Resource resource : resources.loadAll()) {
            // Every stored resource is marked with -1 so that the loop after launch can tell
            // whether each one was written again.
            resource.setSortOrder(-1);
            resources.update(resource);
        }
        AppDriver driver = new AppDriver();
        driver.launch();
        driver.stepTo(RecordListActivity.class);
        assertFalse("templates from template/*.json", data.getTemplates(orgId).isEmpty());
        // Resource 1000 must exist after the update, the unit list named in the message.
        assertNotNull("unit list from calculator/unit_list.json", data.getResource(1000));
        for (Resource resource : resources.loadAll()) {
            // Each resource must have lost the -1 marker, so none of them survives unchanged from
            // before the start.
            assertNotEquals("the imported version is kept: " + resource.getDescription(), -1, resource.getSortOrder().intValue());
        }
        assertTrue("progress shown", shownDialogTexts().contains(AppDriver.app().getString(R.string.Db_Upgrading)));
    }

    @Test
    public void failedUpdateShowsTheAlertAndClosesTheApp() throws Exception {
        signedInEarlier();
        // With the tokens expired on the server, the start's download cannot succeed, which is the
        // failing case this test needs.
        cloud.server.expireTokens();
        AppDriver driver = new AppDriver();
        driver.launch();
        driver.stepTo(AlertDialogActivity.class);
        // The alert is expected on top with request code 1000.
        assertEquals(1000, driver.stack.peek().requestCode);
        assertTrue(driver.screenText(), driver.screenText().contains(
                AppDriver.app().getString(R.string.Error_downloading_OperationType)));
        assertTrue(driver.tapText("OK"));
        assertNull("the app closes", driver.step());
        String orgId = Session.getInstance(AppDriver.app()).getOrgId();
        // Templates are still empty: the failed update stored none of them.
        assertTrue(DataManager.getInstance(AppDriver.app()).getTemplates(orgId).isEmpty());
    }

    /** The texts of every dialog shown so far. */
    static String shownDialogTexts() {
        StringBuilder out = new StringBuilder();
        // Collects from every dialog recorded as shown, in the order given by ShadowDialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View decor = dialog.getWindow().getDecorView();
            collect(decor, out);
        }
        return out.toString();
    }

    /**
     * Depth first, one line per TextView, with the parent's text appended before the texts of its
     * children.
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
