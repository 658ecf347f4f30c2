/*
 * Walks the About screen from a signed-in start and checks what each of its entries does. A fake
 * browser is registered for the licence address kept in the "eula_url" preference, and tapping the
 * licence entry must start a view intent for that address. The legal notices and help entries must
 * each open the help screen on a packaged page. Unticking analytics must end on the sign-in screen
 * with analytics off in the application. assertPage always returns to About, so every entry is
 * tapped from the same screen.
 */
package com.welvavex.ag.nabu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.activity.NabuAboutActivity;
import com.welvavex.ag.nabu.activity.NabuHelpActivity;
import com.welvavex.ag.nabu.activity.NabuLoginActivity;
import com.welvavex.mobile.android.WelvavexBaseApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

/** Side menu -> About: the licence link, legal notices and help pages, and the analytics switch. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Rule
    public StubCloud cloud = new StubCloud();

    @Test
    public void aboutOpensLinksAndPagesAndTheAnalyticsSwitchSignsOut() throws Exception {
        AppDriver driver = new AppDriver();
        driver.startSignedIn();
        // the licence address comes from the settings; a browser is installed
        String eula = cloud.server.getBaseUrl() + "/legal/eula/";
        // Written with commit before About opens; the view intent checked below must carry exactly
        // this string.
        PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).edit().putString("eula_url", eula).commit();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // The fake browser is registered for the exact intent the licence tap is expected to
        // start, with the same action and the same data.
        shadowOf(AppDriver.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(eula)), browser);

        Menu.open(driver, "About");
        NabuAboutActivity about = driver.stepTo(NabuAboutActivity.class);
        assertTrue(driver.screenText(), driver.screenText().contains("License agreement"));
        driver.tapText("License agreement");
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so it
        // yields the first activity started since sign-in that has not been read.
        Intent opened = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(eula, opened.getDataString());

        // Each call goes from About to the help screen and back to About, so the calls can follow
        // one another.
        assertPage(driver, "Legal notices", "legalnotices.html", "Legal Notices");
        assertPage(driver, "Help", "field-app-help.html", "Field Records Help");

        // The About activity captured earlier is reused here; after sign-in the box must start
        // ticked.
        CheckBox analytics = (CheckBox) about.findViewById(R.id.about_analytics);
        assertTrue(analytics.isChecked());
        analytics.performClick();
        // The application flag is read only after the step to sign-in, when the untick has taken
        // effect.
        driver.stepTo(NabuLoginActivity.class);
        assertFalse(((WelvavexBaseApplication) AppDriver.app()).isAnalyticsEnabled());
    }

    /** Taps the entry; the help screen shows the asset page, whose text is there; back to About. */
    private static void assertPage(AppDriver driver, String entry, String asset, String heading) throws Exception {
        driver.tapText(entry);
        NabuHelpActivity help = driver.stepTo(NabuHelpActivity.class);
        WebView page = (WebView) help.findViewById(R.id.help_webview);
        // Robolectric draws no HTML, so the shadow's last loaded URL shows which asset was asked
        // for, and the asset file is read to prove it holds the heading.
        assertEquals("file:///android_asset/" + asset, shadowOf(page).getLastLoadedUrl());
        try (InputStream in = help.getAssets().open(asset)) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains(heading));
        }
        // Back from help, then the step to About, leaves the driver where the next entry can be
        // tapped.
        help.onBackPressed();
        driver.stepTo(NabuAboutActivity.class);
    }
}
