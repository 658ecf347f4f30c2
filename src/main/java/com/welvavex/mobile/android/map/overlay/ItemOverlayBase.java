package com.welvavex.mobile.android.map.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.welvavex.mobile.android.geo.BoundingBox;

import java.util.List;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.t;
import org.osmdroid.views.overlay.x;

/**
 * Base of the map overlays that show a list of items (markers or polygons). Changes to the item
 * list take effect with populate() or refresh(); item gestures go to tapListener when one is set,
 * otherwise to the listener given to the constructor.
 */
public abstract class ItemOverlayBase<T extends x> extends t<T> {

    /** Held while the item list is rebuilt or drawn. */
    protected final Object lock = new Object();

    /** Replaces the constructor's gesture listener when set. */
    protected t.a_2<T> tapListener = null;

    public ItemOverlayBase(Context context, List<T> items, Drawable defaultMarker, t.a_2<T> listener,
            boolean shouldDraw) {
        this(items, defaultMarker, listener, new DefaultResourceProxyImpl(context), shouldDraw);
    }

    public ItemOverlayBase(List<T> items, Drawable defaultMarker, t.a_2<T> listener,
            ResourceProxy resourceProxy, boolean shouldDraw) {
        super(items, defaultMarker, listener, resourceProxy);
        setEnabled(shouldDraw);
    }

    @Override
    protected t.a_2<T> getItemGestureListener() {
        return (tapListener != null) ? tapListener : super.getItemGestureListener();
    }

    /**
     * Takes the current item list into use.
     */
    public void refresh() {
        populate();
    }

    /**
     * Removes every item.
     */
    public void clearItems() {
        synchronized (lock) {
            mItemList.clear();
            populate();
        }
    }

    @Override
    protected void onDrawItem(Canvas canvas, T item, Point position, float mapOrientation) {
        drawPolygon(canvas, item, position, mapOrientation);
    }

    /**
     * Draws one item; by default its marker at the given screen position.
     */
    protected void drawPolygon(Canvas canvas, T item, Point position, float mapOrientation) {
        super.onDrawItem(canvas, item, position, mapOrientation);
    }

    /**
     * @return the area the map shows, in microdegrees
     */
    protected BoundingBox getBoundingBox(MapView map, Activity activity) {
        BoundingBoxE6 box = map.getBoundingBox();
        return new BoundingBox(box.getLonWestE6(), box.getLatNorthE6(), box.getLonEastE6(), box.getLatSouthE6());
    }
}
