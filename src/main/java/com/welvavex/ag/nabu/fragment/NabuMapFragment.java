/*
 * Shows a map screen whose view holds the map, road and satellite toggles, a follow-me toggle, a
 * GPS signal panel and a layer button. onActivityCreated calls initViews, which builds the map,
 * then the overlays, then follow-me, then the layer button. onResume reloads the saved layer
 * flags, applies them through onLayersChanged, starts GPS updates for the signal panel, and
 * restores center, zoom and map type from the default SharedPreferences, first waiting for layout
 * if the map has no size. onPause writes that state back. The mapModeFlags bit set, mapMode and
 * the lazily built trackOverlay are shared by the boundary methods, which rebuild or clear the
 * overlays.
 */
package com.welvavex.ag.nabu.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.ag.nabu.activity.RecordListActivity;
import com.welvavex.dealer.popup.GPSSignalInfo;
import com.welvavex.location.GpsManager;
import com.welvavex.mobile.android.WelvavexBaseActivity;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.android.map.WelvavexMapView;
import com.welvavex.mobile.android.map.overlay.PolygonOverlay;
import com.welvavex.mobile.android.geo.MapProjection;
import com.welvavex.mobile.gps.GpsFix;
import com.welvavex.mobile.gps.GpsListener;
import com.welvavex.mobile.gps.GpsService;
import com.welvavex.mobile.view.TypefaceLoader;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.w;

public class NabuMapFragment extends NabuBaseFragment implements View.OnClickListener,
        LayersSelectFragment.LayersChangeListener {

    /**
     * Read by applyZoomLevel and written by saveMapState.
     */
    public static final String ZOOM_LEVEL_KEY = "ZOOM_LEVEL";
    /**
     * Marks a missing MAP_TYPE_KEY preference, which restoreMapState then replaces with
     * BOUNDARY_FLAG.
     */
    private static final int NO_VALUE = -1;
    /**
     * MODE_ROAD, MODE_TERRAIN and BOUNDARY_FLAG are the values that setMapMode switches on.
     */
    private static final int MODE_ROAD = 0;
    private static final int MODE_TERRAIN = 1;
    /**
     * Also tested as bit 1 of mapModeFlags by hasMapModeFlag, so the one value serves both as a
     * map mode and as a layer bit.
     */
    private static final int BOUNDARY_FLAG = 2;
    private static final int DEFAULT_ZOOM = 17;
    private static final String SHOW_BOUNDARY_KEY = "show_boundary";
    private static final boolean DEFAULT_BOUNDARY = true;
    private static final String LAYER_DIALOG_TAG = "nabu_layer_fargment";
    /**
     * The center is stored as projected pixel longs from MapProjection, not as degrees, and
     * loadSavedCenter converts it back.
     */
    public static final String CENTER_X_KEY = "M_CENTER_X";
    public static final String CENTER_Y_KEY = "M_CENTER_Y";

    /**
     * Used as the saved-center fallback in loadSavedCenter and as the result of getCurrentGeoPoint
     * when there is no fix.
     */
    public static final double DEFAULT_LONGITUDE = -84.912827;
    public static final double DEFAULT_LATITUDE = 41.5338;
    public static final String SET_CENTER_KEY = "set_center";

    public static final String MAP_TYPE_KEY = "MAP_TYPE";

    public static final String TAG = NabuMapFragment.class.getSimpleName();

    private transient WelvavexMapView mapView = null;
    private transient ToggleButton satelliteButton = null, roadButton = null;
    private transient org.osmdroid.util.ResourceProxyImpl mapConfig;

    /**
     * Holds the last value passed to setMapMode, and saveMapState persists it under MAP_TYPE_KEY.
     */
    private transient int mapMode = MODE_ROAD;

    //FOLLOW ME
    protected boolean loaded = false;
    protected transient GpsListener locationListener;
    protected transient ToggleButton followMeButton;
    protected transient w followMeOverlay;

    private transient org.osmdroid.views.b.a_2 touchListener = null;
    private transient WelvavexMapView.OnZoomLevelChangedListener zoomChangeListener = null;
    private transient ImageView imageView = null;
    private transient ToggleButton boundaryToggle = null;
    private transient View rootView = null;
    private GPSSignalInfo gpsSignalPanel = null;
    private PolygonOverlay trackOverlay = null;
    /**
     * Layer bit set taken from LayersSelectFragment.getSavedLayers or onLayersChanged; bit 0 picks
     * satellite over road and BOUNDARY_FLAG turns boundaries on.
     */
    int mapModeFlags = 0;
    /**
     * Makes restoreMapState register the first-fix callback only once per fragment instance,
     * although onResume runs many times.
     */
    private transient boolean firstLoad = true;
    /**
     * boundaryProvider, boundaryTileSource and boundaryOverlay are built together by
     * showBoundaryTiles and detached or removed by clearBoundaryTiles.
     */
    private org.osmdroid.d.b.c_2 boundaryProvider = null;
    private org.osmdroid.d.b.a_2 boundaryTileSource = null ;
    private TilesOverlay boundaryOverlay = null;


    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment NabuMapFragment.
     */
    public static NabuMapFragment newInstance() {
        NabuMapFragment fragment = new NabuMapFragment();
        return fragment;
    }

    public NabuMapFragment() {
    }



    /**
     * Only inflates and keeps the root view; map setup waits for onActivityCreated, where the
     * activity is available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.map, container, false);
        return rootView;
    }

    /**
     * mapConfig has to exist before initViews, because setUpOverlays passes it to the follow-me
     * overlay constructor.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        org.osmdroid.d.c.b.b_2.a(getBaseActivity());
        mapConfig = new org.osmdroid.util.ResourceProxyImpl(getBaseActivity());
        initViews();
        WelvavexBaseActivity activity = this.getBaseActivity();
        if(activity instanceof RecordListActivity) {
            ((RecordListActivity) activity).showHomeButton();
        }
    }

    /**
     * The order matters: setUpOverlays needs mapView from setUpMapView, and setUpFollowMe wires
     * its click listener only if followMeOverlay already exists. releaseMap then clears any track
     * overlay before boundary tiles are shown for the saved flags.
     */
    private void initViews() {
        setUpMapView();
        setUpOverlays();
        setUpFollowMe();
        setUpLayerButton();

        initEmpty();
        releaseMap();
        showBoundaryTiles(hasMapModeFlag(BOUNDARY_FLAG));
    }

    private void setUpLayerButton() {
        ToggleButton lb = (ToggleButton) rootView.findViewById(R.id.layer_button);
        lb.setOnClickListener(this);
        lb.setTypeface(TypefaceLoader.getTypeface(WelvavexBaseApplication.typefaceName, this.getActivity()));
    }

    /**
     * The tile source is added to TileSourceFactory only when its name is not yet present, so
     * recreating the fragment does not register it twice. mapModeFlags is read here so that
     * initViews can show boundary tiles for the saved layers.
     */
    private void setUpMapView() {
        final org.osmdroid.d.c.b.b_2 offlineTileSource = new org.osmdroid.d.c.b.b_2(null, getActivity());
        if(!org.osmdroid.tileprovider.tilesource.TileSourceFactory.containsTileSource(offlineTileSource.name()))
            org.osmdroid.tileprovider.tilesource.TileSourceFactory.addTileSource(offlineTileSource);

        mapModeFlags = LayersSelectFragment.getSavedLayers(getActivity());
        mapView = (WelvavexMapView) rootView.findViewById(R.id.mapview);
        mapView.setBuiltInZoomControls(((WelvavexBaseActivity) getActivity()).zoomControlsEnabled);
        mapView.setMultiTouchControls(true);
        mapView.setOverlaySize(2);
        mapView.setTileSource(offlineTileSource);
        roadButton = (ToggleButton) rootView
                .findViewById(R.id.maptypeRoad);
        roadButton.setOnClickListener(this);
        satelliteButton = (ToggleButton) rootView
                .findViewById(R.id.maptypeSatellite);
        satelliteButton.setOnClickListener(this);
        gpsSignalPanel = (GPSSignalInfo) rootView
                .findViewById(R.id.gps_signal_panel);

        // A view keeps a single click listener, so this replaces the setOnClickListener(this) call
        // above. Road and satellite clicks therefore never reach the fragment's onClick.
        roadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps exactly one of the two toggles checked. Unchecking road selects the mode
                // value BOUNDARY_FLAG and checks satellite, and the satellite listener below
                // mirrors this.
                if (roadButton.isChecked()) {
                    setMapMode(MODE_ROAD);
                    satelliteButton.setChecked(false);
                } else {
                    setMapMode(BOUNDARY_FLAG);
                    satelliteButton.setChecked(true);
                }
            }
        });

        satelliteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (satelliteButton.isChecked()) {
                    setMapMode(BOUNDARY_FLAG);
                    roadButton.setChecked(false);
                } else {
                    setMapMode(MODE_ROAD);
                    roadButton.setChecked(true);
                }
            }
        });

        touchListener = new MapTouchListener();
        mapView.setTouchListener(touchListener);

        boundaryToggle = (ToggleButton) rootView.findViewById(R.id.show_boundary_toggle_btn);
        // Turning off saved state stops Android from restoring the checked state on its own, so
        // only the code decides it.
        boundaryToggle.setSaveEnabled(false);
        boundaryToggle.setOnClickListener(this);

        // Any change reapplies boundaries from mapModeFlags, not from isChecked, and passes false
        // so labels stay hidden.
        boundaryToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateBoundary(false);
                mapView.invalidate();
            }

        });

    }

    /**
     * commit writes the preference synchronously on the calling thread.
     */
    private void saveBoundaryPref(Context context, boolean boundary) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(SHOW_BOUNDARY_KEY, boundary);
        edit.commit();
    }

    /**
     * Returns false for a null context and DEFAULT_BOUNDARY (true) when the key was never saved.
     */
    public static boolean isBoundaryPrefEnabled(Context context) {
        if (context == null) {
            return false;
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(SHOW_BOUNDARY_KEY, DEFAULT_BOUNDARY);
    }

    /**
     * A plain bit test; for example, flags 3 & 2 = 2 gives true and flags 1 & 2 = 0 gives false.
     */
    public boolean hasMapModeFlag(int mapModeFlag) {
        return ((mapModeFlags & mapModeFlag) != 0 ? true : false);
    }

    /**
     * The button starts checked, and its checked-change listener only logs. Because setUpOverlays
     * has already run, updateFollowMe turns following on at once and shows the "on" toast.
     */
    protected void setUpFollowMe() {
        followMeButton = (ToggleButton) rootView
                .findViewById(R.id.followme_button);
        Typeface tf = TypefaceLoader.getTypeface(WelvavexBaseApplication.typefaceName, this.getActivity());
        followMeButton.setTypeface(tf);

        followMeButton
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        Log.i(TAG, "isChecked :" + isChecked);
                    }
                });

        followMeButton.setSaveEnabled(false);
        followMeButton.setChecked(true);
        if (followMeButton != null && followMeOverlay != null) {
            updateFollowMe();

            followMeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateFollowMe();
                }
            });
        }
    }

    /**
     * Returns early when there is no button or the state already matches, which avoids a second
     * toast.
     */
    public void setFollowMeChecked(boolean followme) {
        if (followMeButton == null || followMeButton.isChecked() == followme) {
            return;
        }
        followMeButton.setChecked(followme);
        updateFollowMe();
    }

    /**
     * Needs followMeOverlay to be non-null, which setUpOverlays ensures before any caller can
     * reach this.
     */
    private void updateFollowMe() {
        if (followMeButton.isChecked()) {
            followMeOverlay.enableFollowLocation();
        } else {
            followMeOverlay.disableFollowLocation();
        }

        showFollowMeToast(followMeButton.isChecked());
    }

    private void removeZoomListener() {
        mapView.setZoomLevelChangedListener(null);
    }

    /**
     * The location provider reports at most every 2000 ms and only after 2 m of movement. The
     * callback keeps the toggle in step with the overlay's own follow state.
     */
    protected void setUpOverlays() {
        org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider followMeTracker = new org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider(this.getActivity());
        followMeOverlay = new w(followMeTracker,
                mapView, mapConfig);
        followMeTracker.setLocationUpdateMinTime(2000L);
        followMeTracker.setLocationUpdateMinDistance(2f);
        followMeOverlay.a(new w.a_2() {

            @Override
            public void a(boolean internal) {
                // set state for UI button
                if (followMeButton != null) {
                    followMeButton.setChecked(internal);
                }

                // show the toast only if the toggle button was not auto checked.
                if (followMeButton != null && !followMeButton.isChecked()) {
                    // The line above set the button to internal, so this toast appears only when
                    // internal is false, meaning following has stopped.
                    showFollowMeToast(internal);
                }

                // when following location, force a re-draw of the map.
                mapView.postInvalidate();
            }
        });

        // Adding the overlay to the map's list is what makes it draw and receive map events.
        mapView.getOverlays().add(followMeOverlay);
    }

    private void showFollowMeToast(boolean internal) {
        int resId = internal ? R.string.Follow_Me_On
                : R.string.Follow_Me_Off;
        getBaseActivity().showToast(resId);
    }

    /**
     * An overlay is built only when the BOUNDARY_FLAG bit is set; otherwise trackOverlay stays
     * null, and callers check for null. The host activity must be both a NabuBaseActivity and a
     * RecordListActivity, or the casts throw.
     */
    private void startTrackOverlay() {

        String stOrgId = ((NabuBaseActivity) getBaseActivity()).getOrganizationId();
        Log.i("test", "stOrgId = " + stOrgId);
        if (hasMapModeFlag(BOUNDARY_FLAG)) {
            trackOverlay = new PolygonOverlay(getBaseActivity(), null, null, null,
                    mapView,
                    (RecordListActivity) getBaseActivity(), false, stOrgId );
            trackOverlay.setRegistered(true);

        }
    }


    /**
     * Looks up the tile source registered under "TpaasMap" and passes 3, 1 or 2 for road, terrain
     * or BOUNDARY_FLAG. Any other value leaves the tiles as they are, but it still updates mapMode
     * and the GPS panel.
     */
    private void setMapMode(int datum) {
        mapMode = datum;
        org.osmdroid.tileprovider.tilesource.ITileSource offlineTileSource = org.osmdroid.tileprovider.tilesource.TileSourceFactory.getTileSource("TpaasMap");

        switch (datum) {
            case MODE_ROAD:
                ((org.osmdroid.d.c.b.b_2) offlineTileSource).a(3);
                mapView.setTileSource(offlineTileSource);
                break;
            case MODE_TERRAIN:
                ((org.osmdroid.d.c.b.b_2) offlineTileSource).a(1);
                mapView.setTileSource(offlineTileSource);
                break;
            case BOUNDARY_FLAG:
                ((org.osmdroid.d.c.b.b_2) offlineTileSource).a(2);
                mapView.setTileSource(offlineTileSource);
                break;

        }
        gpsSignalPanel.setMapMode(datum);
    }

    /**
     * The int casts truncate toward zero, so a fix with latitude or longitude between -1 and 1 is
     * skipped; for example, latitude 0.5 becomes 0 and no scroll happens.
     */
    private void moveToSavedLocation() {
        GpsFix fix = GpsService.getInstance().getLastFix();
        if (fix != null && ((int) (fix.getLatitude()) != 0) && ((int) (fix.getLongitude()) != 0)) {
            scrollToPoint(fix.getLatitude(), fix.getLongitude());
        }
    }

    public void centerMap(double lat, double longt) {
        mapView.getController().setCenter(new GeoPoint(lat, longt));
    }

    /**
     * With nothing saved, the defaults are the projected default coordinates, so the round trip
     * returns about DEFAULT_LATITUDE and DEFAULT_LONGITUDE. The array is ordered {lat, lon}.
     */
    private static double[] loadSavedCenter(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long x = prefs.getLong(CENTER_X_KEY, MapProjection.longitudeToPixelX(DEFAULT_LONGITUDE));
        long y = prefs.getLong(CENTER_Y_KEY, MapProjection.latitudeToPixelY(DEFAULT_LATITUDE));

        double lat = MapProjection.pixelYToLatitude(y);
        double lon = MapProjection.pixelXToLongitude(x);
        Log.i(TAG, "lat = " + lat + " lon = " + lon);

        return new double[]{lat, lon};
    }

    public void refreshMap() {
        mapView.postInvalidate();
    }

    /**
     * Zoom is applied before scrolling because scrollToPoint projects the point at the current
     * zoom. A map type that was never saved falls back to BOUNDARY_FLAG, which checks satellite.
     */
    private void restoreMapState() {

        if (mapView != null) {
            int mapmode = PreferenceManager.getDefaultSharedPreferences(
                    this.getBaseActivity()).getInt(MAP_TYPE_KEY, NO_VALUE);

            if (mapmode == NO_VALUE) {
                mapmode = BOUNDARY_FLAG;
            }


            applyZoomLevel();

            double[] lonLat = loadSavedCenter(this.getBaseActivity());
            // Despite the variable's name, index 0 is latitude and index 1 is longitude, matching
            // scrollToPoint's parameters.
            scrollToPoint(lonLat[0], lonLat[1]);

            setMapMode(mapmode);

            if (mapmode == BOUNDARY_FLAG) {
                roadButton.setChecked(false);
                satelliteButton.setChecked(true);
            } else {
                roadButton.setChecked(true);
                satelliteButton.setChecked(false);
            }

            // On the first load the map centers on the last GPS fix now and again when the overlay
            // gets its first fix. The second move is posted to the UI thread before it touches the
            // map.
            if (firstLoad) {
                moveToSavedLocation();

                followMeOverlay.runOnFirstFix(new Runnable() {
                    public void run() {
                        getBaseActivity().runOnUiThread(new Runnable(){
                            public void run() {
                                moveToSavedLocation();
                            }
                        });

                    }
                });
                firstLoad = false;
            }
        }
    }

    /**
     * Unlike moveToSavedLocation, this applies no zero check: any non-null fix is returned as it
     * is.
     */
    public static GeoPoint getCurrentGeoPoint() {
        GeoPoint toReturn = new GeoPoint(DEFAULT_LATITUDE, DEFAULT_LONGITUDE);
        GpsFix fix = GpsService.getInstance().getLastFix();
        if (fix != null) {
            toReturn = new GeoPoint(fix.getLatitude(), fix.getLongitude());
        }
        return toReturn;
    }



    private void initEmpty() {
    }

    /**
     * Skipped while the map has no size, so a view that is not yet laid out cannot overwrite the
     * saved center. The E6 values are divided back to degrees, for example 41533800 / 1000000 =
     * 41.5338, and then stored as projected pixels.
     */
    private void saveMapState() {
        if (mapView != null && mapView.getWidth() != 0
                && mapView.getHeight() != 0) {
            SharedPreferences.Editor editor = PreferenceManager
                    .getDefaultSharedPreferences(getBaseActivity()).edit();
            GeoPoint point = (GeoPoint) mapView.getMapCenter();
            editor.putLong(CENTER_X_KEY, MapProjection.longitudeToPixelX(((double) point.getLongitudeE6() / 1000000)));
            editor.putLong(CENTER_Y_KEY, MapProjection.latitudeToPixelY(((double) point.getLatitudeE6() / 1000000)));
            editor.putInt(ZOOM_LEVEL_KEY, mapView.getZoomLevel());
            editor.putInt(MAP_TYPE_KEY, mapMode);
            editor.commit();
        }
    }

    /**
     * Projects the point to pixels and then to Mercator pixels, and shifts by half the view size
     * so the point ends up centered. For an 800x600 map the offset is (-400, -300); with a
     * zero-size view there is no offset, which is why onResume waits for layout.
     */
    private void scrollToPoint(double lat, double lon) {
        if (mapView != null) {
            GeoPoint p = new GeoPoint(lat, lon);
            Point pt = mapView.getProjection().toPixels(p, null);

            Point destination = mapView.getProjection().toMercatorPixels(
                    pt.x, pt.y, pt);

            destination.offset(-mapView.getWidth() / 2,
                    -mapView.getHeight() / 2);

            Log.i(TAG, "map  height ,width :" + mapView.getWidth() + ","
                    + mapView.getHeight());

            mapView.scrollTo(destination.x, destination.y);
            mapView.postInvalidate();
        }
    }

    /**
     * The true value reaches updateBoundary as the label-visibility argument.
     */
    private void enableBoundary() {
        setBoundaryVisible(true);

    }

    private void setBoundaryVisible(boolean visible) {
        updateBoundary(visible);
    }


    private void updateBoundaryForZoom(boolean visible) {
        // getResources needs the fragment to be attached, so detached calls return early.
        if (!isAdded()) {
            Log.e(TAG, "showBoundaryBasedOnZoom - Not added to activity");
            return;
        }
        // Boundaries appear from zoom 14 on tablets and 13 elsewhere; below that the track overlay
        // is cleared and set to null, and the next call at a boundary zoom starts it again.
        int minZoom = getResources().getBoolean(R.bool.isTablet) ? 14 : 13;
        if (mapView.getZoomLevel() >= minZoom) { // at this zoom, display boundary
            if (trackOverlay == null) {
                startTrackOverlay();
            }
            if (trackOverlay != null) {

                trackOverlay.setRegistered(true);
                trackOverlay.setLabelVisible(visible);
                // Labels follow the visible argument, and showBoundary is always called with false
                // here.
                trackOverlay.showBoundary(false);
            }
        } else {
            clearBoundary();
        }
    }


    /**
     * Kept as a separate name for the same work as clearBoundary.
     */
    private void hideBoundary() {

        clearBoundary();
    }

    /**
     * Setting the field to null lets the next updateBoundaryForZoom call at a boundary zoom build
     * a fresh overlay.
     */
    private void clearBoundary() {
        if (trackOverlay != null) {
            trackOverlay.clearAll();
            trackOverlay.setRegistered(false);
            trackOverlay = null;
            mapView.invalidate();
        }
    }

    /**
     * Falls back to DEFAULT_ZOOM (17) when no zoom has been saved.
     */
    private void applyZoomLevel() {

        if (mapView != null) {
            int stMapSettings = PreferenceManager.getDefaultSharedPreferences(
                    this.getBaseActivity()).getInt(NabuMapFragment.ZOOM_LEVEL_KEY, DEFAULT_ZOOM);

            mapView.getController().setZoom(stMapSettings);

        }
    }

    /**
     * Flags are reloaded on every resume because the layer dialog can change them, and
     * onLayersChanged also makes the controls visible again. With the GPS provider off, the
     * panel's accuracy is set to 0 before updates are requested.
     */
    @Override
    public void onResume() {
        super.onResume();

        mapModeFlags = LayersSelectFragment.getSavedLayers(getActivity());
        onLayersChanged(mapModeFlags);

        if (gpsSignalPanel != null) {
            LocationManager locationManager = (LocationManager) this.getActivity().getSystemService(
                    Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                gpsSignalPanel.setAccuracyValues(0);
            }

            GpsManager gpsManager = GpsManager.getInstance(this
                    .getActivity(), 2);
            gpsManager.attach(this.getActivity());
            gpsManager
                    .requestUpdates(gpsSignalPanel, 0L, 0.0F);
            gpsManager.start();
        }


        // Only a map with both width and height equal to 0 waits for layout; otherwise the state
        // is restored now.
        if (mapView != null && mapView.getWidth() == 0 && mapView.getHeight() == 0) {
            waitForLayout();
        } else {
            resumeMap();
        }
        Log.i(TAG, "onResume");
    }

    /**
     * Restores state before turning on location, and re-registers any existing track overlay. If
     * the host activity has a pending map-state request, it saves the state and then calls
     * onFinished(true).
     */
    private void resumeMap() {
        restoreMapState();
        if (followMeOverlay != null) {
            followMeOverlay.enableMyLocation();
        }
        if (trackOverlay != null) {
            trackOverlay.register();
        }

        setBoundaryVisible(false);

        if (getBaseActivity() instanceof RecordListActivity && ((NabuBaseActivity) getBaseActivity())
                .isMapStatePending()) {
            RecordListActivity map = (RecordListActivity) (this.getBaseActivity());
            saveMapState();
            map.onFinished(true);
        }
    }

    /**
     * The listener removes itself first so it runs once. It resumes only if the fragment is still
     * attached and the activity is not finishing by then.
     */
    private void waitForLayout() {
        if (mapView == null) {
            Log.e(TAG, "mapview is null");
            return;
        }

        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        int mapWidth = mapView.getMeasuredWidth();
                        int mapHeight = mapView.getMeasuredHeight();

                        if (isAdded() && !getActivity().isFinishing()) {
                            resumeMap();
                        }
                    }
                }

        );
    }

    /**
     * saveMapState runs while the map still has its size, and the track overlay and location
     * updates are stopped so nothing updates in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (trackOverlay != null) {
            trackOverlay.unregister();
        }
        if (locationListener != null) {
            GpsService.removeListener(locationListener);
        }

        saveMapState();
        if (followMeOverlay != null) {
            followMeOverlay.disableMyLocation();
        }

        Log.i(TAG, "onPause");
        removeZoomListener();
    }

    /**
     * Clears any track overlay and drops the zoom listener reference; initViews calls it before
     * showing boundary tiles.
     */
    private void releaseMap() {
        hideBoundary();
        zoomChangeListener = null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    /**
     * Only the layer button reaches this switch, because the road and satellite buttons have their
     * own listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layer_button:
                showLayerDialog();
                break;

        }
    }

    /**
     * Passed to mapView.setTouchListener. The no-argument callback turns on boundary labels
     * through enableBoundary; both callbacks return false.
     */
    public class MapTouchListener implements org.osmdroid.views.b.a_2 {

        @Override
        public boolean a(GeoPoint point) {
            return false;
        }

        @Override
        public boolean a() {
            enableBoundary();
            return false;
        }
    }

    /**
     * While the dialog is open, the layer button, the follow-me toggle and the GPS panel are
     * hidden. onLayersChanged, which the dialog reaches through setListener, shows them again.
     */
    public void showLayerDialog() {
        android.support.v4.app.FragmentManager fm = getFragmentManager();

        LayersSelectFragment lsf = new LayersSelectFragment();
        lsf.show(fm, LAYER_DIALOG_TAG);
        Button btn = (Button) getActivity()
                .findViewById(R.id.layer_button);

        lsf.setListener(this);

        btn.setVisibility(Button.INVISIBLE);
        setControlsVisibility(View.GONE);
    }

    /**
     * Uses getView, so it may only run while the fragment's view exists.
     */
    private void setControlsVisibility(int visibility) {
        View fgBtn = getView().findViewById(
                R.id.followme_button);
        View gpsInfoPanel = getView().findViewById(
                R.id.gps_signal_panel);
        fgBtn.setVisibility(visibility);
        gpsInfoPanel.setVisibility(visibility);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView ");
    }

    /**
     * Stops the signal panel's GPS updates before calling super.onStop.
     */
    @Override
    public void onStop() {
        if (gpsSignalPanel != null) {
            GpsManager.getInstance(this
                    .getActivity(), 2)
                    .removeUpdates(gpsSignalPanel);
        }
        super.onStop();
    }

    /**
     * Bit 0 decides the base map: 0 selects MODE_ROAD and 1 selects the BOUNDARY_FLAG mode, and
     * exactly one of the two booleans is true. For example, layerInt 3 gives satellite with
     * boundaries, and 0 gives road without them.
     */
    @Override
    public void onLayersChanged(int layerInt) {

        setControlsVisibility(View.VISIBLE);
        Button btn = (Button) getActivity()
                .findViewById(R.id.layer_button);
        btn.setVisibility(View.VISIBLE);

        boolean normalMap = (((layerInt & 0x01) == 0) ? true : false);
        boolean satelliteMap = (((layerInt & 0x01) != 0) ? true : false);
        // This reads the flags before they are replaced below, so it reflects the previous layers.
        boolean shouldLoadBoundary = hasMapModeFlag(BOUNDARY_FLAG);

        if (satelliteMap) {
            setMapMode(BOUNDARY_FLAG);
        }
        if (normalMap) {
            setMapMode(MODE_ROAD);
        }

        // Updated after the map mode is set, so bState and applyBoundaryState see the new layers.
        mapModeFlags = layerInt;
        boolean bState = hasMapModeFlag(BOUNDARY_FLAG);
        Log.d("test", " is boudnary enabled :" + bState);
        Log.d("test", " ifield boundary enabled called :");

        applyBoundaryState(bState);


    }

    /**
     * Adds or removes the boundary tile overlay, then refreshes the track overlay with labels
     * hidden and redraws the map.
     */
    private void applyBoundaryState(boolean add) {
        if(add) {
            showBoundaryTiles(add);
        } else {
            clearBoundaryTiles();
        }
        updateBoundary(false);
        if(mapView != null) {
            mapView.invalidate();
        }
    }

    /**
     * The track overlay is enabled only while the BOUNDARY_FLAG bit is set. When the bit is clear,
     * the overlay is disabled but not cleared, and the zoom-based update is skipped.
     */
    public void updateBoundary(boolean visible) {
        boolean bState = hasMapModeFlag(BOUNDARY_FLAG);

        if (trackOverlay != null) {
            trackOverlay.setEnabled(hasMapModeFlag(BOUNDARY_FLAG));
        }

        if (bState) {
            updateBoundaryForZoom(visible);
        }
    }

    /**
     * Runs on the UI thread, and it always clears existing tiles first so repeated calls do not
     * stack overlays. A blank org id stops here, and a non-numeric one makes parseLong throw
     * NumberFormatException.
     */
    private void showBoundaryTiles(final boolean show) {
        this.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!show) {
                    clearBoundaryTiles();
                } else {
                    clearBoundaryTiles();
                    Log.i("test", "setUpBoundaryTileOverlay");
                    String stOrgId = ((NabuBaseActivity) NabuMapFragment.this.getActivity()).session.getOrgId();
                    if (stOrgId == null || stOrgId.trim().length() == 0) {
                        return;
                    }
                    long jOrgId = Long.parseLong(stOrgId);
                    // The tile URL is derived from the session's service URL by replacing
                    // "clientsvcs" with "tile" and "myportal" with "portal".
                    String tmsUrl = ((NabuBaseActivity) getActivity()).session
                            .getServiceUrl().replace("clientsvcs", "tile").replace("myportal", "portal");
                    String tmsVersionUrl = ((NabuBaseActivity) getActivity()).session
                            .getTileVersionUrl();
                    WelvavexMapView webMap = mapView;
                    Log.d("test", "org id is :" + jOrgId);
                    boundaryTileSource =  new org.osmdroid.d.b.a_2(null,
                            getActivity(), jOrgId, tmsVersionUrl, tmsUrl, 1,15);
                    boundaryProvider =  new org.osmdroid.d.b.c_2(boundaryTileSource,
                            new org.osmdroid.tileprovider.util.SimpleRegisterReceiver(getActivity()), getActivity().getApplicationContext(), ((NabuBaseActivity)getActivity()).session.getAccessToken());
                    org.osmdroid.tileprovider.util.SimpleInvalidationHandler receiver = new org.osmdroid.tileprovider.util.SimpleInvalidationHandler(webMap);
                    // The handler is given the map view, so finished tile requests invalidate that
                    // view.
                    boundaryProvider.setTileRequestCompleteHandler(receiver);
                    boundaryTileSource.a(jOrgId);

                    boundaryOverlay = webMap.a(getActivity(),boundaryTileSource, boundaryProvider,127,1);
                    webMap.invalidate();
                }
            }
        });
    }

    /**
     * Detaches the provider and removes the overlay from the map when each exists; each null check
     * makes it safe to call before any tiles were shown.
     */
    private void clearBoundaryTiles() {

        WelvavexMapView webMap = mapView;

        if(boundaryProvider != null)
            boundaryProvider.detach();

        Log.i("test", "removeBoundaryTile");
        if(boundaryOverlay != null) {
            webMap.b(boundaryOverlay);
            webMap.invalidate();
        }

    }

}
