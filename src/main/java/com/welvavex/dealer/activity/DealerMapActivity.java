package com.welvavex.dealer.activity;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvavex.ag.AgBaseActivity;
import com.welvavex.dealer.Dealer;
import com.welvavex.dealer.DealerManager;
import com.welvavex.dealer.R;
import com.welvavex.dealer.map.DealerMapController;
import com.welvavex.mobile.android.geo.MapProjection;
import com.welvavex.mobile.android.location.AndroidLocationService;
import com.welvavex.mobile.android.map.WelvavexMapView;
import com.welvavex.mobile.android.map.overlay.DealerMapOverlay;
import com.welvavex.mobile.gps.GpsFix;
import com.welvavex.mobile.gps.GpsService;

import java.util.List;

import org.osmdroid.util.GeoPoint;

/**
 * Map of the dealers near the user (layout activity_dealer): dealer markers over the map, a tap
 * on a marker opens the dealer's details. With the GPS off it shows dialog GPS_DIALOG.
 */
public class DealerMapActivity extends AgBaseActivity {

    /** Dialog shown when the GPS receiver is off (made by the subclass's onCreateDialog). */
    public static final int GPS_DIALOG = 79;

    public static final double DEFAULT_LATITUDE = 41.5338;
    public static final double DEFAULT_LONGITUDE = -84.912827;
    private static final int DEFAULT_ZOOM = 10;

    /** Position updates while the map is shown. */
    protected transient AndroidLocationService backgroundMonitor = null;

    protected boolean tabletMode = false;

    protected transient WelvavexMapView mapView = null;
    protected transient DealerMapOverlay dealerOverlay = null;
    protected transient DealerMapController mapController = null;

    private boolean userBasicLocation = false;
    private boolean showSetMapExtentButton = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer);
        tabletMode = isTablet();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        GpsService.getInstance().attach(this);
        backgroundMonitor = (AndroidLocationService) GpsService.getInstance();

        FrameLayout frame = (FrameLayout) findViewById(R.id.dealer_map_frame);
        mapView = new WelvavexMapView(this, null);
        mapView.setMultiTouchControls(true);
        frame.addView(mapView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mapView.getController().setZoom(DEFAULT_ZOOM);
        mapView.getController().setCenter(getCurrentGeoPoint());

        mapController = new DealerMapController(this, mapView);
        List<Dealer> dealers = DealerManager.getInstance(this).getNearestDealers(toLocation(getCurrentGeoPoint()));
        dealerOverlay = new DealerMapOverlay(this, dealers, mapView, mapController, true, true);
        dealerOverlay.setRegistered(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager != null && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showDialog(GPS_DIALOG);
        }
        if (userBasicLocation && backgroundMonitor != null) {
            backgroundMonitor.start(LocationManager.NETWORK_PROVIDER, 0L, 0.0F);
        }
        if (dealerOverlay != null) {
            dealerOverlay.refreshDealers(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (dealerOverlay != null) {
            dealerOverlay.removeDealerListener();
        }
        // Kept for the next start, when the map has no size yet (DealerMapOverlay.currentMapBox).
        if (mapView.getWidth() != 0 && mapView.getHeight() != 0) {
            GeoPoint center = (GeoPoint) mapView.getMapCenter();
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putLong("dealer_M_CENTER_X", MapProjection.longitudeToPixelX(center.getLongitude()))
                    .putLong("dealer_M_CENTER_Y", MapProjection.latitudeToPixelY(center.getLatitude()))
                    .putInt("delaer_ZOOM_LEVEL", mapView.getZoomLevel()).commit();
        }
        if (backgroundMonitor != null) {
            backgroundMonitor.stop();
        }
    }

    /**
     * @return the user's last position, or the default position when none is known
     */
    public static GeoPoint getCurrentGeoPoint() {
        GpsFix fix = GpsService.getInstance().getLastFix();
        if (fix == null) {
            return new GeoPoint(DEFAULT_LATITUDE, DEFAULT_LONGITUDE);
        }
        return new GeoPoint(fix.getLatitude(), fix.getLongitude());
    }

    private static android.location.Location toLocation(GeoPoint point) {
        android.location.Location location = new android.location.Location("current");
        location.setLatitude(point.getLatitude());
        location.setLongitude(point.getLongitude());
        return location;
    }

    /**
     * Whether the map follows the user's network (basic) location while shown.
     */
    public void setUserBasicLocation(boolean enabled) {
        userBasicLocation = enabled;
    }

    /**
     * Whether the button that fits the map to the dealers is offered.
     */
    public void setShowSetMapExtentButton(boolean show) {
        showSetMapExtentButton = show;
    }

    public boolean isShowSetMapExtentButton() {
        return showSetMapExtentButton;
    }

    /**
     * Hides (or shows) the field boundary controls over the map.
     */
    public void hideBoundary(boolean hide) {
        View boundary = findViewById(R.id.show_boundary_rl);
        if (boundary != null) {
            boundary.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Locks the side menu closed, or unlocks it.
     */
    public void setupDrawerLockMode(boolean locked) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * The signed-in user changed; subclasses show the new login id.
     */
    public void updateLoginId() {
    }
}
