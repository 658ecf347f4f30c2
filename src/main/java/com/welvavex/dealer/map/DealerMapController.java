package com.welvavex.dealer.map;

import android.app.Activity;

import com.welvavex.mobile.geo.GeoBounds;

import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * Moves the dealer map: whether it follows the user and whether it zooms to found dealers.
 */
public class DealerMapController {

    private final Activity activity;
    private final MapView mapView;
    private boolean autoZoom = true;
    private boolean tracking = false;

    public DealerMapController(Activity activity, MapView mapView) {
        this.activity = activity;
        this.mapView = mapView;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isAutoZoom() {
        return autoZoom;
    }

    public void setAutoZoom(boolean autoZoom) {
        this.autoZoom = autoZoom;
    }

    public boolean isTracking() {
        return tracking;
    }

    /**
     * @param tracking whether the map follows the user
     * @param zoom     whether the map also zooms to the user
     */
    public void setTracking(boolean tracking, boolean zoom) {
        this.tracking = tracking;
    }

    /**
     * Shows the bounds: centres the map on them and zooms to their span (once the map has a size).
     *
     * @param animate move there in an animation rather than at once
     */
    public void zoomToBounds(GeoBounds bounds, IMapController controller, boolean animate) {
        int latSpanE6 = (int) (Math.abs(bounds.getNorth() - bounds.getSouth()) * 1e6);
        int lonSpanE6 = (int) (Math.abs(bounds.getEast() - bounds.getWest()) * 1e6);
        GeoPoint center = new GeoPoint((bounds.getNorth() + bounds.getSouth()) / 2,
                (bounds.getEast() + bounds.getWest()) / 2);
        if ((latSpanE6 > 0 || lonSpanE6 > 0) && mapView.getWidth() > 0 && mapView.getHeight() > 0) {
            controller.zoomToSpan(latSpanE6, lonSpanE6);
        }
        if (animate) {
            controller.animateTo(center);
        } else {
            controller.setCenter(center);
        }
    }

    /**
     * Back to the start: no tracking, zoom to found dealers.
     */
    public void reset() {
        tracking = false;
        autoZoom = true;
    }
}
