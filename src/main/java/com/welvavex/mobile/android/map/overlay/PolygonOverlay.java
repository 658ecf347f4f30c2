/*
 * Keeps a list of keyed polygon items for an osmdroid map, where each item's key is its title, and
 * draws each item's vertices as a filled path. Items can be added, updated, removed, shown or
 * hidden by key. Each change calls refresh and asks the map to redraw. Boundary data arrives
 * through DataListener once register or showBoundary has added it to the BoundaryManager; each
 * result list replaces all items while holding the same lock that draw holds. Long presses turn an
 * item's position into screen coordinates and pass its id to the long-press listener, which looks
 * up the boundary and its field.
 */
package com.welvavex.mobile.android.map.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.RecordListActivity;
import com.welvavex.ag.nabu.boundary2.BoundaryListener;
import com.welvavex.ag.nabu.boundary2.BoundaryManager;
import com.welvavex.ag.nabu.boundary2.BoundaryRecord;
import com.welvavex.ag.nabu.entity.Boundary;
import com.welvavex.ag.nabu.entity.Field;
import com.welvavex.ag.nabu.ui.FieldInfoDialog;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.geo.BoundingBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.t;
import org.osmdroid.views.overlay.x;

public class PolygonOverlay extends ItemOverlayBase<x> {
    public static final int DEFAULT_MODE = 1;
    public static final int MAX_LINE_WIDTH = 5;
    /**
     * loadPolygons makes an item visible only when the record type equals this string exactly,
     * case included; records of any other type are still added, but hidden.
     */
    public static final String TYPE_POLYGON = "Polygon";
    /**
     * Delays that showBoundary passes to scheduleFetch: NO_DELAY (0) when soupy is false and
     * SLOW_DELAY (1000) when it is true.
     */
    private static final int NO_DELAY = 0;
    private static final int SLOW_DELAY = 1000;
    public static final int MIN_ZOOM = 13;
    
    public static final int MAX_ZOOM = 14;

    private static final String TAG = PolygonOverlay.class.getSimpleName();
    /**
     * Fallback style for items that carry none of their own. drawPolygon dereferences it in that
     * case, so it must not be null while such items exist.
     */
    protected org.osmdroid.views.overlay.e.a_2 style = null;
    /**
     * Read by ItemTapListener.onLongPressItem; while it is null, long presses return false. Only
     * the second constructor installs a handler.
     */
    private LongPressListener longPressListener;

    /**
     * context and mapView stay null after the first constructor alone; register, unregister and
     * showBoundary need context, and setRegistered and showBoundary use mapView without a null
     * check.
     */
    private Context context = null;
    protected MapView mapView = null;
    /**
     * Created on first draw and reused; each item's vertices are added, drawn and then reset, so
     * the path holds only one item at a time.
     */
    private Path path = null;
    /**
     * tmpPoint is scratch for long-press projection and drawPoint for drawing, so no Point is
     * allocated per vertex.
     */
    private Point tmpPoint = new Point();
    private Point drawPoint = new Point();
    private transient RecordListActivity activity = null;
    private transient DataListener dataListener = null;

    private transient FieldInfoDialog infoDialog = null;
    /**
     * Passed to scheduleFetch so the fetch is made for this overlay's layer.
     */
    private transient String layerKey = null;
    private transient boolean labelVisible = false;

    /**
     * in_gestureListener goes to the base class, then tapListener is set to an ItemTapListener,
     * which routes long presses to longPressListener.
     */
    public PolygonOverlay(List<x> in_items, Drawable in_defaultMarker, t.a_2<x> in_gestureListener,
            org.osmdroid.ResourceProxy in_resourceProxy, boolean in_showMarker) {
        super(in_items, in_defaultMarker, in_gestureListener, in_resourceProxy, in_showMarker);

        tapListener = new ItemTapListener();
    }

    /**
     * Starts from an empty item list with the drawable's default marker, then sets the style and
     * the fields. mapView is assigned before addOrUpdate, so the first item's redraw reaches the
     * map.
     */
    public PolygonOverlay(Context context, Vector<GeoPoint> in_geoPoints, String in_key,
            org.osmdroid.views.overlay.e.a_2 in_style, MapView in_map, RecordListActivity in_activity,
            boolean in_showMarker, String in_layerKey) {

        this(new ArrayList<x>(), context.getResources().getDrawable(R.drawable.log), null,
                new org.osmdroid.DefaultResourceProxyImpl(context), in_showMarker);

        if (in_style != null) {
            this.style = in_style;
        } else {
            // A new default style object is built for each overlay, so changing one overlay's
            // default leaves the others unchanged.
            style = new org.osmdroid.views.overlay.e.a_2();

            style.h = true;
            style.a = 0xffffe63f;
            style.b = 0x1037bd18;
            style.c = true;
            style.g = Paint.Style.FILL;
            style.f = Paint.Join.ROUND;
            style.e = Paint.Cap.ROUND;
            style.d = 3;
        }

        this.context = context;
        mapView = in_map;
        activity = in_activity;
        dataListener = new DataListener();
        layerKey = in_layerKey;

        setLongPressListener(new FieldLongPressHandler());
        // The first polygon is always added visible and with the overlay style (in_style or the
        // default). Nothing is added if in_geoPoints is null or empty.
        addOrUpdate(in_key, in_geoPoints, true, style);
    }

    /**
     * A null or empty point list returns at once, with no item created and no redraw. A matching
     * key gets its points replaced; otherwise a new item is appended. Both paths then apply
     * in_style and in_isVisible, and in_style may be null, as from loadPolygons, in which case
     * drawPolygon uses the overlay style.
     */
    public void addOrUpdate(String in_key, Vector<GeoPoint> in_geoPoints, boolean in_isVisible,
            org.osmdroid.views.overlay.e.a_2 in_style) {
        Log.d("test", "vector points is :" + in_geoPoints);
        if (null == in_geoPoints || in_geoPoints.size() == 0) {
            return;
        }
        PolygonOverlay2 sameKeyPolyline = null;

        for (OverlayItem base : mItemList) {
            PolygonOverlay2 polyline2 = (PolygonOverlay2) base;
            String baseKey = polyline2.getTitle();
            // Keys match by equals, and a null key matches only another null key; the first match
            // wins. Every item is cast to PolygonOverlay2, so mItemList must hold nothing else.
            if ((baseKey != null && baseKey.equals(in_key)) || (baseKey == null && in_key == null)) {
                sameKeyPolyline = polyline2;
                break;
            }
        }

        if (null != sameKeyPolyline) {
            sameKeyPolyline.setPoints(in_geoPoints);
        } else {
            sameKeyPolyline = new PolygonOverlay2(in_key, null, null, in_geoPoints, true, in_style);
            ((PolygonOverlay2) sameKeyPolyline).setMarkerHotspot((OverlayItem.HotspotPlace) null);
            // New items go at the end of the list; because draw walks the list backwards, they are
            // painted first and lie under earlier items.
            mItemList.add(sameKeyPolyline);
        }
        Log.d("test", "m item list size is :" + mItemList);

        // Always apply to most recent style.
        ((PolygonOverlay2) sameKeyPolyline).setInfoWindow(in_style);
        // Set the visible flag.
        ((PolygonOverlay2) sameKeyPolyline).setVisible(in_isVisible);

        // Redraw.
        refresh();
        if (null != mapView) {
            // postInvalidate only queues a redraw, so this may run off the UI thread, as when
            // boundary results are loaded.
            mapView.postInvalidate();
        }
    }

    /**
     * Same lookup as addOrUpdate. A null point returns null with no change; an unknown key creates
     * an item holding just that point. Returns the item's centroid when in_isVisible is true, and
     * null otherwise.
     */
    public GeoPoint addPoint(String in_key, GeoPoint in_geoPoint, boolean in_isVisible,
            org.osmdroid.views.overlay.e.a_2 in_style) {
        GeoPoint centroid = null;

        
        if (null == in_geoPoint) {
            return centroid;
        }

        PolygonOverlay2 sameKeyPolyline = null;

        for (OverlayItem base : mItemList) {
            PolygonOverlay2 polyline2 = (PolygonOverlay2) base;
            String baseKey = polyline2.getTitle();
            if ((baseKey != null && baseKey.equals(in_key)) || (baseKey == null && in_key == null)) {
                sameKeyPolyline = polyline2;
                break;
            }
        }

        if (null != sameKeyPolyline) {
            sameKeyPolyline.setPoint(in_geoPoint);
        } else {
            Vector<GeoPoint> newPoints = new Vector<GeoPoint>();
            newPoints.add(in_geoPoint);

            sameKeyPolyline = new PolygonOverlay2(in_key, null, null, newPoints, true, in_style);
            ((PolygonOverlay2) sameKeyPolyline).setMarkerHotspot((OverlayItem.HotspotPlace) null);
            mItemList.add(sameKeyPolyline);
        }

        // Always apply to most recent style.
        ((PolygonOverlay2) sameKeyPolyline).setInfoWindow(in_style);
        // Set the visible flag.
        ((PolygonOverlay2) sameKeyPolyline).setVisible(in_isVisible);

        // Redraw.
        refresh();
        if (null != mapView) {
            mapView.postInvalidate();
        }

        // Determine the centroid of the polygon.
        centroid = (in_isVisible && sameKeyPolyline != null) ? ((PolygonOverlay2) sameKeyPolyline)
                .getCentroid() : null;

        return centroid;
    }

    /**
     * Removes only the first item whose key matches, using the same key rule as addOrUpdate.
     */
    public void remove2(String in_key) {

        int i = -1;
        for (OverlayItem base : mItemList) {
            PolygonOverlay2 polyline2 = (PolygonOverlay2) base;
            i++;
            String baseKey = polyline2.getTitle();
            if (baseKey != null && baseKey.equals(in_key)) {
                // Removal by index is followed straight away by break, so the for-each iterator is
                // never advanced after the list changes, which would otherwise throw
                // ConcurrentModificationException.
                mItemList.remove(i);
                break;
            } else if (baseKey == null && in_key == null) {
                mItemList.remove(i);
                break;
            }
        }

        if (i != -1) {
            // Redraw.
            refresh();
            if (null != mapView) {
                mapView.postInvalidate();
            }
        }
    }

    public boolean setVisible(String in_key, boolean in_visible) {
        boolean found = false;
        // Both showing and hiding are handled; false is returned when no item has the key.
        {
            PolygonOverlay2 sameKeyPolyline = null;

            for (OverlayItem base : mItemList) {
                PolygonOverlay2 polyline2 = (PolygonOverlay2) base;
                String baseKey = polyline2.getTitle();
                if ((baseKey != null && baseKey.equals(in_key))
                        || (baseKey == null && in_key == null)) {
                    sameKeyPolyline = polyline2;
                    break;
                }
            }

            if (sameKeyPolyline != null) {
                // Set the visible flag.
                ((PolygonOverlay2) sameKeyPolyline).setVisible(in_visible);
                found = true;

                // Redraw.
                refresh();

                // Call invalidate rather than postInvalidate to force a redraw.
                if (null != mapView) {
                    // invalidate, unlike postInvalidate, must run on the UI thread, so setVisible
                    // must be called there.
                    mapView.invalidate();
                }
            }
        }

        return found;
    }

    // Draws every item's vertices as a closed path.
    @Override
    public void draw(Canvas canvas, MapView map, boolean shadow) {

        // We do not support shadow.
        if (false == shadow) {
            // The projection is taken once per frame and used for every vertex of every item.
            org.osmdroid.views.Projection pj = map.getProjection();
            final List<x> items = mItemList;

            // Iterate through the polygons and draw them.
            // Drawing holds the same lock that DataListener.onResult holds while clearing and
            // reloading, so a frame never sees the list half-emptied or half-filled.
            synchronized (lock) {
                // size is the last index and the loop counts down. With three items, indices 2, 1
                // and 0 are drawn in that order, so item 0 ends on top.
                int size = items.size() - 1;
                if (null == path) {
                    path = new Path();
                }

                for (int i = size; i >= 0; i--) {
                    x item = (x) getItem(i);

                    Vector<GeoPoint> points = item.s;
                    // Items without points are skipped; the path is still empty from the previous
                    // reset.
                    if (null == points || 0 == points.size()) {
                        continue;
                    }

                    // The first vertex starts the subpath and each later one adds a line to it;
                    // drawPoint is overwritten for each vertex.
                    pj.toPixels(points.get(0), drawPoint);
                    path.moveTo(drawPoint.x, drawPoint.y);
                    for (int idx = 1; idx < points.size(); ++idx) {
                        pj.toPixels(points.get(idx), drawPoint);
                        path.lineTo(drawPoint.x, drawPoint.y);
                    }

                    // drawPolygon draws the shared path field, not a parameter; the offset and
                    // span passed here are null and 0.
                    drawPolygon(canvas, item, null, 0);
                    // Without this reset, the next item's vertices would be added to this item's
                    // outline and drawn again.
                    path.reset();
                }
            }
        }

        return;
    }

    @Override
    protected void drawPolygon(Canvas canvas, x pl, Point offset, float longitudeSpan) {
        // The item's own style wins; the overlay style is the fallback.
        org.osmdroid.views.overlay.e.a_2 style = ((PolygonOverlay2) pl).getInfoWindow();
        Paint paint = null;

        // A highlighted item is drawn twice: first with the paint from a(true), then with the
        // paint from a(false) on top of it.
        if (((PolygonOverlay2) pl).highlighted) {
            if (null != style) {
                paint = style.a(true);
            }

            if (null == style) {
                paint = this.style.a(true);
            }

            canvas.drawPath(path, paint);

            if (null != style) {
                paint = style.a(false);
            }

            if (null == style) {
                paint = this.style.a(false);
            }

            canvas.drawPath(path, paint);
        } else {
            if (null != style) {
                paint = style.a(false);
            }

            // Reached when the item has no style, so the overlay style must be non-null.
            if (null == paint) {
                paint = this.style.a(false);
            }

            canvas.drawPath(path, paint);
        }
    }

    /**
     * Shows or hides the polygons' labels; the map redraws.
     */
    public void setLabelVisible(boolean visible) {
        labelVisible = visible;
        if (null != mapView) {
            mapView.postInvalidate();
        }
    }

    public void setLongPressListener(LongPressListener listener) {
        longPressListener = listener;
    }

    private void showField(Field field, int x, int y, OverlayItem item) {
        if (field == null) {
            Log.e(TAG, "Field null");
        }
    }

    /**
     * Adds this overlay to the map at most once, and removes it when false; mapView must be
     * non-null.
     */
    public void setRegistered(boolean isRegistered) {
        if (isRegistered) {
            if (!mapView.getOverlays().contains(this)) {
                mapView.getOverlays().add(this);
            }
        } else {
            mapView.getOverlays().remove(this);
        }
    }

    /**
     * Pair each call with unregister so the BoundaryManager stops delivering results to this
     * overlay.
     */
    public void register() {

        BoundaryManager.getInstance(context).addUpdateListener(dataListener);
    }

    public void unregister() {
        BoundaryManager.getInstance(context).removeUpdateListener(dataListener);
    }

    /**
     * The bounds come from the current map view. The listener is registered before the fetch is
     * scheduled, so its results reach onBoundariesFetched.
     */
    public void showBoundary(boolean soupy) {

        BoundingBox bounds = getBoundingBox(mapView, activity);

        BoundaryManager bm = BoundaryManager.getInstance(context);
        register();
        bm.scheduleFetch(activity, bounds, soupy ? SLOW_DELAY : NO_DELAY, layerKey);

    }

    /**
     * Each record's id becomes the key as text, so id 42 updates or creates the item keyed "42".
     * The style is null, so the overlay style draws these items.
     */
    private void loadPolygons(List<BoundaryRecord> records) {
        if (records != null && records.size() > 0) {
            for (BoundaryRecord record : records) {
                addOrUpdate(String.valueOf(record.getId()), record.getVertices(),
                        record.getType().equals(TYPE_POLYGON), null);
            }
        }
    }

    private class DataListener implements BoundaryListener {

        @Override
        public void onBoundariesFetched(Object results) {
            // Results that are not a List are ignored and leave the current items in place. List
            // elements are not checked here; each one is cast to BoundaryRecord during the loop.
            if (results instanceof List<?>) {
                List<BoundaryRecord> records = (List<BoundaryRecord>) results;
                synchronized (lock) {
                    // Clearing and reloading run under one lock hold, and every addOrUpdate call,
                    // including its refresh and postInvalidate, runs inside it.
                    clearItems();
                    loadPolygons(records);
                }

            }
        }

    }

    public interface LongPressListener {
        /**
         * x and y are absolute screen coordinates, and key is the item id boxed by
         * onLongPressItem.
         */
        public void onLongPress(Object key, int x, int y, OverlayItem item);
    }

    private class FieldLongPressHandler implements LongPressListener {

        @Override
        public void onLongPress(Object key, int screenX, int screenY, OverlayItem item) {

            DataManager manager = DataManager.getInstance(context);

            // The key is cast to Long, which holds for calls from onLongPressItem. A missing
            // boundary, or a boundary whose field is missing, shows nothing.
            Boundary boundary = manager.getBoundary((Long) key);
            if (boundary != null) {
                Field field = manager.getField(boundary.getFieldId());
                if (field == null) {
                    Log.i(TAG, "field null");
                } else {
                    showField(field, screenX, screenY, item);
                }
            }
        }

    }

    /**
     * Empties each item's points and then the list. No redraw is requested and lock is not taken
     * here.
     */
    public void clearAll() {

        if (mItemList != null) {

            for (OverlayItem item : mItemList) {
                PolygonOverlay2 polyline2 = (PolygonOverlay2) item;
                if (polyline2 != null) {
                    polyline2.clearPoints();
                }
            }

            mItemList.clear();

        }
    }

    /**
     * The four callbacks delegate to named handlers. Only the long press can return true; the
     * others always return false.
     */
    protected class ItemTapListener implements t.a_2 {

        @Override
        public boolean a(int index, Object item) {

            return onSingleTapHandled(index, (x) item);
        }

        @Override
        public boolean b(int index, Object item) {

            return onDoubleTapHandled(index, (x) item);
        }

        @Override
        public boolean c(int index, Object item) {

            return onTapHandled(index, (x) item);
        }

        @Override
        public boolean d(int index, Object item) {

            return onLongPressItem(index, (x) item);
        }

        public boolean onTapHandled(int index, x item) {
            boolean retVal = false;

            return retVal;
        }

        public boolean onLongPressItem(int index, x item) {
            boolean retVal = true;
            if (longPressListener == null) {
                retVal = false;
            } else {

                GeoPoint position = ((PolygonOverlay2) item).getPosition();
                long key = ((PolygonOverlay2) item).getId();
                // The item's projected pixel point is offset by the map view's position on screen.
                // A view at (0, 120) with the item at (50, 80) gives (50, 200).
                mapView.getProjection().toPixels(position, tmpPoint);

                int[] locationOnScreen = new int[2];
                mapView.getLocationOnScreen(locationOnScreen);
                int screenX = locationOnScreen[0] + tmpPoint.x;
                int screenY = locationOnScreen[1] + tmpPoint.y;

                // Returns true once the listener has been called, whatever the listener does.
                longPressListener.onLongPress(key, screenX, screenY, item);

            }
            return retVal;
        }

        public boolean onDoubleTapHandled(int index, x item) {
            boolean retVal = false;
            return retVal;
        }

        public boolean onSingleTapHandled(int index, x item) {
            boolean retVal = false;
            return retVal;
        }
    }

    /**
     * Takes effect at the next draw for items that have no style of their own; no redraw is
     * requested here.
     */
    public void setStyle(org.osmdroid.views.overlay.e.a_2 style) {
        this.style = style;
    }

    /**
     * Looks the field up with findField and creates a new dialog on each call, which replaces
     * infoDialog. A null field is only logged.
     */
    private void showFieldAt(Boundary boundary, int x, int y) {
        if (boundary != null) {
            DataManager manager = DataManager.getInstance(context);

            Field field = manager.findField(boundary.getFieldId());
            Log.i(TAG, "Boundary Id = " + boundary.getId() + "field id = " + boundary.getFieldId());
            if (field == null) {
                Log.i(TAG, "field null");
            } else {
                infoDialog = new FieldInfoDialog(activity, field, activity);
                infoDialog.show(mapView, x, y);
            }
        }
    }

    public org.osmdroid.views.overlay.e.a_2 getStyle() {
        return style;
    }

    public void setHighlighted(boolean highlighted) {

        // Does nothing while there is no map view.
        if (mapView == null) {
            // Do Nothing
        } else if (highlighted) {
            if (!mapView.getOverlays().contains(this)) {

                // This replaces the entry at index 1 rather than inserting, so mapView.getOverlays() must
                // already hold at least two entries; un-highlighting removes this overlay.
                mapView.getOverlays().set(1, this);
            }
        } else {

            mapView.getOverlays().remove(this);
        }

    }

}
