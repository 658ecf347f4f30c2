package com.welvavex.ag.nabu.sync;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.wrapper.DataManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signing in from the app's start downloads the organisation's reference data. */
@RunWith(RobolectricTestRunner.class)
public class SignInSyncTest {

    @Rule
    public StubCloud cloud = new StubCloud();

    @Test
    public void firstSignInFromTheStartDownloadsTheReferenceData() throws Exception {
        AppDriver driver = new AppDriver();
        driver.startSignedIn();
        AppDriver.runStartedServices();
        DataManager dm = DataManager.getInstance(AppDriver.app());
        assertFalse(dm.getClients("5001").isEmpty());
        assertTrue(dm.getDaoSession().getOperatorDao().count() > 0);
    }
}
