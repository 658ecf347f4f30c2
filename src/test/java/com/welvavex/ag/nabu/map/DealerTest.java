/*
 * Opens the dealer screen from the home screen's side menu and checks it against the GPS position
 * and the cloud's dealers. locateDealer signs in, clicks the toolbar's image buttons to open the
 * drawer, then clicks the menu row whose texts contain the localized entry and steps to
 * NabuDealerActivity. The first test sets a position through MapTest.standAt before the screen
 * starts. It waits for the markers, draws the map once, long-presses the marker to reach the
 * details, then pauses the map screen to check the saved zoom. The second test turns the GPS
 * provider off and reads the texts of the dialogs the screen shows.
 */
package com.welvavex.ag.nabu.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ListView;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.activity.NabuDealerActivity;
import com.welvavex.dealer.activity.DealerDetailsActivity;
import com.welvavex.mobile.android.map.WelvavexMapView;
import com.welvavex.mobile.android.map.overlay.DealerMapOverlay;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Find a dealer from the side menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowZoomButtons.class)
public class DealerTest {

    /**
     * JUnit sets up a fresh cloud rule for each test.
     */
    @Rule
    public StubCloud cloud = new StubCloud();

    /** From home, opens the side menu and taps "Locate dealer". */
    private static NabuDealerActivity locateDealer(AppDriver driver) throws Exception {
        // startSignedIn returns the home screen, whose toolbar holds the button that opens the
        // drawer.
        Activity home = driver.startSignedIn();
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        // Clicks every ImageButton among the toolbar's direct children; the toolbar has no id for
        // its navigation button, so it is found by type.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        AppDriver.settle();
        ListView menu = (ListView) home.findViewById(R.id.left_drawer);
        String entry = home.getString(R.string.Locate_Dealer);
        // getView with a null convertView builds each row anew, so its texts can be read even if
        // the list has laid out no rows yet.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            StringBuilder text = new StringBuilder();
            AppDriver.texts(menu.getAdapter().getView(i, null, menu), text);
            if (text.toString().contains(entry)) {
                // The click goes through the list's item listener with this row's position and
                // adapter id, as a tap on the row would.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getAdapter().getItemId(i));
                return driver.stepTo(NabuDealerActivity.class);
            }
        }
        // Reached only when no row's texts contain the entry; the test then fails with that text
        // in its message.
        throw new AssertionError("no " + entry + " in the side menu");
    }

    private static WelvavexMapView map(Activity dealers) {
        // The map view is the first child of the frame.
        return (WelvavexMapView) ((android.view.ViewGroup) dealers.findViewById(R.id.dealer_map_frame)).getChildAt(0);
    }

    private static DealerMapOverlay markers(Activity dealers) {
        // Returns the first DealerMapOverlay among the map's overlays, or null if there is none,
        // which the test asserts against.
        for (Object overlay : map(dealers).getOverlays()) {
            if (overlay instanceof DealerMapOverlay) {
                return (DealerMapOverlay) overlay;
            }
        }
        return null;
    }

    @Test
    public void nearDealersAreMarkedAndATapOpensTheDealersDetails() throws Exception {
        // Accuracy 10 m. The position is set before the screen starts, so the screen has a GPS
        // location when it opens.
        MapTest.standAt(41.5338, -84.912827, 10f);
        AppDriver driver = new AppDriver();
        NabuDealerActivity dealers = locateDealer(driver);
        DealerMapOverlay overlay = markers(dealers);
        assertNotNull("dealer markers on the map", overlay);
        // the cloud's dealers come in on a worker thread
        for (int i = 0; i < 200 && overlay.size() == 0; i++) {
            AppDriver.settle();
            Thread.sleep(50);
        }
        // The loop above stops at the first marker or after 200 × 50 ms, about ten seconds;
        // exactly one marker must then be on the map.
        assertEquals("only the cloud's dealer within 100 miles", 1, overlay.size());

        // a long press on the drawn marker, just above its tip
        WelvavexMapView map = map(dealers);
        // Draws one frame onto an off-screen bitmap of the map's size, so the projection used next
        // matches a drawn map.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        Point at = map.getProjection().toPixels(new GeoPoint(41.54, -84.90), null);
        // The press lands 4 pixels above the marker's point; onLongPress returns true when a
        // marker takes the press.
        assertTrue(overlay.onLongPress(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y - 4, 0), map));
        DealerDetailsActivity details = driver.stepTo(DealerDetailsActivity.class);
        assertEquals("Bryan Farm Supply", ((TextView) details.findViewById(R.id.dealer_name)).getText().toString());

        // under the details the map screen pauses and keeps its zoom for its next start
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(dealers);
        // The key is used exactly as the screen writes it; -1 is returned only when nothing was
        // saved.
        assertEquals(map.getZoomLevel(), PreferenceManager.getDefaultSharedPreferences(dealers).getInt("delaer_ZOOM_LEVEL", -1));
    }

    @Test
    public void withTheGpsOffTheScreenAsksToTurnItOn() throws Exception {
        LocationManager manager = (LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE);
        // GPS is turned off before the screen starts, so it finds the provider disabled.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppDriver driver = new AppDriver();
        locateDealer(driver);
        StringBuilder shown = new StringBuilder();
        // Only dialogs still showing and owned by the dealer screen are read, so dialogs left from
        // earlier screens don't count.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getOwnerActivity() == driver.top()) {
                AppDriver.texts(dialog.getWindow().getDecorView(), shown);
            }
        }
        // The expected message is the Gps_Disabled string with the app's name filled in, so the
        // check holds in any locale.
        String message = String.format(AppDriver.app().getString(R.string.Gps_Disabled), AppDriver.app().getString(R.string.app_name));
        assertTrue(shown.toString(), shown.toString().contains(message));
    }
}
