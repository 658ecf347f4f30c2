/*
 * Signs in straight after launch and expects the mini tour. The tour pager must have exactly as
 * many pages as PAGES, and page i must show PAGES[i]. Skip leads to the record list, from which
 * the side menu opens More apps. Its web view must have loaded the more_apps.html asset, and the
 * asset must contain its title.
 */
package com.welvavex.ag.nabu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.activity.MiniTourActivity;
import com.welvavex.ag.nabu.activity.NabuLoginActivity;
import com.welvavex.ag.nabu.activity.NabuMoreAppsActivity;
import com.welvavex.ag.nabu.activity.RecordListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

/** The mini tour after the first sign-in, then More apps from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsAndTourTest {

    @Rule
    public StubCloud cloud = new StubCloud();

    /**
     * The order matters: entry i is compared with pager page i, and the array's length is the
     * expected page count.
     */
    private static final String[] PAGES = {"Keep records of the work done in your fields.",
            "Start a record when the work starts.", "Pick clients, farms, fields and the resources used.",
            "Save a record for later or send it when it is done.", "Find your records on the home screen."};

    @Test
    public void firstSignInShowsTheTourThenMoreAppsOpensFromTheMenu() throws Exception {
        AppDriver driver = new AppDriver();
        driver.launch();
        Activity login = driver.stepTo(NabuLoginActivity.class);
        // The tour screen is expected right after this sign-in, with no other screen before it.
        driver.signIn(login, StubCloud.USER, StubCloud.PASSWORD);
        MiniTourActivity tour = driver.stepTo(MiniTourActivity.class);
        ViewPager pager = (ViewPager) tour.findViewById(R.id.pager);
        assertEquals(PAGES.length, pager.getAdapter().getCount());
        for (int page = 0; page < PAGES.length; page++) {
            // Each page is selected and settled before the screen text is read, so the shown page
            // is the selected one.
            pager.setCurrentItem(page);
            AppDriver.settle();
            assertTrue(page + ": " + driver.screenText(), driver.screenText().contains(PAGES[page]));
        }
        driver.tapText("Skip");
        driver.stepTo(RecordListActivity.class);

        Menu.open(driver, "More apps");
        NabuMoreAppsActivity moreApps = driver.stepTo(NabuMoreAppsActivity.class);
        WebView page = (WebView) moreApps.findViewById(R.id.webview);
        // No HTML is drawn, so the shadow's last loaded URL shows which asset the screen asked
        // for.
        assertEquals("file:///android_asset/more_apps.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream in = moreApps.getAssets().open("more_apps.html")) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("More apps"));
        }
    }
}
