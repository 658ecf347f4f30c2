package com.welvavex.ag.nabu.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.activity.NabuDealerActivity;
import com.welvavex.dealer.Dealer;
import com.welvavex.dealer.activity.DealerDetailsActivity;
import com.welvavex.dealer.data.DealerStore;
import com.welvavex.mobile.android.map.WelvavexMapView;
import com.welvavex.mobile.android.map.overlay.DealerMapOverlay;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Issue 12, job 4: find a dealer from the side menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowZoomButtons.class)
public class DealerTest {

    @Rule
    public StubCloud cloud = new StubCloud();

    @Before
    public void dealerDatabase() {
        DealerStore.getInstance(AppDriver.app()).saveDealers(Arrays.asList(
                new Dealer(7L, "Bryan Farm Supply", 41.54, -84.90, true),
                new Dealer(8L, "Front Range Implement", 39.74, -104.99, false)));
    }

    /** From home, opens the side menu and taps "Locate dealer". */
    private static NabuDealerActivity locateDealer(AppDriver driver) throws Exception {
        Activity home = driver.startSignedIn();
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        AppDriver.settle();
        ListView menu = (ListView) home.findViewById(R.id.left_drawer);
        String entry = home.getString(R.string.Locate_Dealer);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            StringBuilder text = new StringBuilder();
            AppDriver.texts(menu.getAdapter().getView(i, null, menu), text);
            if (text.toString().contains(entry)) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getAdapter().getItemId(i));
                return driver.stepTo(NabuDealerActivity.class);
            }
        }
        throw new AssertionError("no " + entry + " in the side menu");
    }

    private static DealerMapOverlay markers(Activity dealers) {
        WelvavexMapView map = (WelvavexMapView) ((android.view.ViewGroup) dealers.findViewById(R.id.dealer_map_frame)).getChildAt(0);
        for (Object overlay : map.getOverlays()) {
            if (overlay instanceof DealerMapOverlay) {
                return (DealerMapOverlay) overlay;
            }
        }
        return null;
    }

    @Test
    public void nearDealersAreMarkedAndATapOpensTheDealersDetails() throws Exception {
        MapTest.standAt(41.5338, -84.912827, 10f);
        AppDriver driver = new AppDriver();
        NabuDealerActivity dealers = locateDealer(driver);
        DealerMapOverlay overlay = markers(dealers);
        assertNotNull("dealer markers on the map", overlay);
        assertEquals("only the dealer within 100 miles", 1, overlay.size());

        overlay.selectDealerAt(new GeoPoint(41.54, -84.90));
        DealerDetailsActivity details = driver.stepTo(DealerDetailsActivity.class);
        assertEquals("Bryan Farm Supply", ((TextView) details.findViewById(R.id.dealer_name)).getText().toString());
    }

    @Test
    public void withTheGpsOffTheScreenAsksToTurnItOn() throws Exception {
        LocationManager manager = (LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppDriver driver = new AppDriver();
        locateDealer(driver);
        StringBuilder shown = new StringBuilder();
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getOwnerActivity() == driver.top()) {
                AppDriver.texts(dialog.getWindow().getDecorView(), shown);
            }
        }
        String message = String.format(AppDriver.app().getString(R.string.Gps_Disabled), AppDriver.app().getString(R.string.app_name));
        assertTrue(shown.toString(), shown.toString().contains(message));
    }
}
