package com.welvavex.ag.nabu.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.activity.RecordListActivity;
import com.welvavex.ag.nabu.dialog.NabuEulaActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: licence, sign-in and the home screen, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public StubCloud cloud = new StubCloud();

    @Test
    public void firstRunShowsLicenceThenSignInThenHome() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.app().getSharedPreferences(AppDriver.app().getPackageName() + "_preferences", 0).edit()
                .putBoolean("mini_tour_shown", true).commit();
        driver.launch();
        Activity eula = driver.stepTo(NabuEulaActivity.class);
        assertTrue(driver.screenText().contains("[Accept]"));
        Activity home = driver.signInToHome();
        assertTrue(home instanceof RecordListActivity);
    }
}
