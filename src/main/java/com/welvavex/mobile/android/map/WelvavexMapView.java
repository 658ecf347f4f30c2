package com.welvavex.mobile.android.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.TilesOverlay;

/**
 * The app's map view: an osmdroid MapView that reports touches and taps to a touch listener and
 * zoom changes to a zoom listener, and takes extra tile layers (boundary tiles) as overlays. It
 * never downloads tiles: it shows what the device's tile cache holds, and draws its overlays
 * without tiles.
 */
public class WelvavexMapView extends MapView {

    /** Told when the zoom level changes. */
    public interface OnZoomLevelChangedListener {
        void onZoomLevelChanged(int zoomLevel);
    }

    private org.osmdroid.views.b.a_2 touchListener = null;
    private OnZoomLevelChangedListener zoomLevelChangedListener = null;
    private int overlaySize = 0;
    private float downX;
    private float downY;
    private boolean tap = false;

    public WelvavexMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // tiles come only from the device's tile cache; none are downloaded
        setUseDataConnection(false);
        setMapListener(new MapListener() {
            @Override
            public boolean onScroll(ScrollEvent event) {
                return false;
            }

            @Override
            public boolean onZoom(ZoomEvent event) {
                if (zoomLevelChangedListener != null) {
                    zoomLevelChangedListener.onZoomLevelChanged(event.getZoomLevel());
                }
                return false;
            }
        });
    }

    public void setTouchListener(org.osmdroid.views.b.a_2 listener) {
        touchListener = listener;
    }

    public void setZoomLevelChangedListener(OnZoomLevelChangedListener listener) {
        zoomLevelChangedListener = listener;
    }

    /**
     * Sets the number of overlays the map keeps in front of the tiles (the slots the overlays
     * take by index).
     */
    public void setOverlaySize(int size) {
        overlaySize = size;
    }

    public int getOverlaySize() {
        return overlaySize;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchListener != null) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    tap = true;
                    touchListener.a();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                        tap = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (tap) {
                        touchListener.a((GeoPoint) getProjection().fromPixels((int) event.getX(), (int) event.getY()));
                    }
                    tap = false;
                    break;
                default:
                    tap = false;
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Adds a layer of tiles from the given provider as an overlay.
     *
     * @param alpha   opacity the layer is meant to have, 0..255 (the tiles are drawn as they come)
     * @param index   position of the layer among the overlays
     * @return the layer, for b(TilesOverlay)
     */
    public TilesOverlay a(Context context, ITileSource tileSource, MapTileProviderBase provider, int alpha, int index) {
        provider.setTileSource(tileSource);
        TilesOverlay overlay = new TilesOverlay(provider, context);
        overlay.setLoadingBackgroundColor(Color.TRANSPARENT);
        overlay.setLoadingLineColor(Color.TRANSPARENT);
        int position = Math.max(0, Math.min(index, getOverlays().size()));
        getOverlays().add(position, overlay);
        return overlay;
    }

    /**
     * Removes a tile layer added with a(...).
     */
    public void b(TilesOverlay overlay) {
        getOverlays().remove(overlay);
    }
}
