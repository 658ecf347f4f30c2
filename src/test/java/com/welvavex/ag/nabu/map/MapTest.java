/*
 * Tests the map reached from the main page, with the fields' boundaries and the GPS panel. standAt
 * turns the GPS provider on, sets the last known location and sends the position to listeners;
 * DealerTest uses it too. signedInWithFields signs in and syncs the organisation's data, so fields
 * and boundaries are stored before the map opens. Each test saves the layer choice before openMap,
 * then looks for the map's PolygonOverlay and reads the accuracy text. ShadowZoomButtons is set in
 * the config for the map's zoom buttons.
 */
package com.welvavex.ag.nabu.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.activity.RecordListActivity;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.boundary2.BoundaryRecord;
import com.welvavex.ag.nabu.entity.Field;
import com.welvavex.ag.nabu.fragment.LayersSelectFragment;
import com.welvavex.ag.nabu.fragment.NabuMapFragment;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.format.AccuracyFormatter;
import com.welvavex.mobile.android.map.WelvavexMapView;
import com.welvavex.mobile.android.map.overlay.PolygonOverlay;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The map with the fields' boundaries, the GPS position and its field. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowZoomButtons.class)
public class MapTest {

    /**
     * The organisation id used both to sync the data and to look up a field by its server id; the
     * two must match.
     */
    private static final String ORG = "5001";

    @Rule
    public StubCloud cloud = new StubCloud();

    /** Puts the device (GPS on) at a position with the given accuracy in metres. */
    static void standAt(double latitude, double longitude, float accuracy) {
        LocationManager manager = (LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        // The last known location serves code that reads the position when it starts;
        // simulateLocation then sends the same position to listeners already registered.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf(manager).simulateLocation(location);
    }

    /** Signed in, the organisation's data (fields with boundaries) downloaded from the stand-in cloud. */
    private AppDriver signedInWithFields() throws Exception {
        AppDriver driver = new AppDriver();
        driver.startSignedIn();
        // syncMasterData returns true only if the organisation's data came down; without it the
        // map would have no fields to draw.
        assertTrue(Session.getInstance(AppDriver.app()).syncMasterData(ORG));
        return driver;
    }

    /** From the main page's map entry to the map. */
    private static NabuMapFragment openMap(AppDriver driver) throws Exception {
        // Starts the main page again after the sync, so its map entry reflects the signed-in
        // state; the assertion below checks that it shows.
        Activity main = driver.relaunch();
        View entry = main.findViewById(R.id.rl_map);
        assertEquals("the map entry shows for a signed-in user", View.VISIBLE, entry.getVisibility());
        entry.performClick();
        RecordListActivity host = driver.stepTo(RecordListActivity.class);
        NabuMapFragment map = (NabuMapFragment) host.getSupportFragmentManager().findFragmentByTag(NabuMapFragment.TAG);
        assertNotNull("the record list shows the map", map);
        // Lets the fragment finish its queued work, such as adding the overlays, before the test
        // looks at the map.
        AppDriver.settle();
        return map;
    }

    private static PolygonOverlay boundaryOverlay(NabuMapFragment map) {
        // Returns the first PolygonOverlay on the map view, or null if the boundary layer added
        // none.
        WelvavexMapView view = (WelvavexMapView) map.getView().findViewById(R.id.mapview);
        for (Object overlay : view.getOverlays()) {
            if (overlay instanceof PolygonOverlay) {
                return (PolygonOverlay) overlay;
            }
        }
        return null;
    }

    @Test
    public void theBoundaryOfTheFieldTheUserStandsInIsDrawnOnTheMap() throws Exception {
        AppDriver driver = signedInWithFields();
        standAt(42.032, -93.6475, 8f); // inside Back Forty
        // The layer choice is saved before the map opens, so the fragment reads it when it is
        // created.
        LayersSelectFragment.saveLayers(LayersSelectFragment.LAYER_SECOND, AppDriver.app()); // road map, boundary layer
        NabuMapFragment map = openMap(driver);

        PolygonOverlay overlay = boundaryOverlay(map);
        assertNotNull("the boundary layer", overlay);
        // Only the field around the position is in view, so the overlay holds one item.
        assertEquals("only the field in view", 1, overlay.size());
        Field backForty = DataManager.getInstance(AppDriver.app()).getFieldByServerId(301, ORG);
        // Each item's title holds the local id of a boundary. It is read back from the database
        // and wrapped, so its field id can be compared with Back Forty's local id (server id 301
        // in ORG).
        BoundaryRecord shown = new BoundaryRecord(DataManager.getInstance(AppDriver.app())
                .getBoundary(Long.parseLong(overlay.getItem(0).getTitle())));
        assertEquals(backForty.getId(), shown.getFieldId());
        WelvavexMapView view = (WelvavexMapView) map.getView().findViewById(R.id.mapview);
        // Draws one frame onto an off-screen bitmap of the view's size, so drawing the boundary
        // runs without throwing.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));

        // the GPS panel shows the accuracy of each new fix
        standAt(42.0321, -93.6476, 8f);
        // Lets the new position reach the GPS panel before its text is read.
        AppDriver.settle();
        TextView accuracy = (TextView) map.getView().findViewById(R.id.txt_accuracy);
        // The expected text comes from the same formatter with 8 m, so the check does not depend
        // on the format.
        assertEquals(AccuracyFormatter.format(AppDriver.app(), 8), accuracy.getText().toString());
    }

    @Test
    public void withTheBoundaryLayerOffTheSatelliteMapShowsNoBoundaries() throws Exception {
        AppDriver driver = signedInWithFields();
        standAt(42.032, -93.6475, 8f);
        LayersSelectFragment.saveLayers(LayersSelectFragment.LAYER_FIRST, AppDriver.app()); // satellite, no boundaries
        NabuMapFragment map = openMap(driver);
        PolygonOverlay overlay = boundaryOverlay(map);
        // No boundaries pass three ways: no overlay, an overlay switched off, or one with no
        // items.
        assertTrue("no boundaries drawn", overlay == null || !overlay.isEnabled() || overlay.size() == 0);
        TextView accuracy = (TextView) map.getView().findViewById(R.id.txt_accuracy);
        // 0xFFFFFFFF is opaque white, the text colour the panel uses over the satellite map.
        assertEquals("the panel's satellite colours", 0xFFFFFFFF, accuracy.getCurrentTextColor());
    }
}
