// Stand-in for osmdroid's obfuscated itemized overlay org.osmdroid.views.overlay.t, which osmdroid
// 4.2 lacks: ItemizedIconOverlay whose item gesture listener (t.a_2) has four callbacks instead of
// two. Taps on an item go to c, long presses to d; a and b are the listener's other gestures.
package org.osmdroid.views.overlay;

import android.graphics.drawable.Drawable;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.MapView;

import java.util.List;

public abstract class t<Item extends OverlayItem> extends ItemizedIconOverlay<Item> {

    /** Item gesture listener; each callback returns whether it handled the gesture. */
    public interface a_2<T> {
        /** Scroll over an item. */
        boolean a(int index, T item);

        /** Double tap on an item. */
        boolean b(int index, T item);

        /** Single tap on an item. */
        boolean c(int index, T item);

        /** Long press on an item. */
        boolean d(int index, T item);
    }

    private final a_2<Item> itemGestureListener;

    public t(List<Item> items, Drawable defaultMarker, a_2<Item> listener, ResourceProxy resourceProxy) {
        super(items, defaultMarker, null, resourceProxy);
        itemGestureListener = listener;
        // 4.2 hands a gesture on an item to the helpers below only while this listener is set.
        mOnItemGestureListener = new OnItemGestureListener<Item>() {
            @Override
            public boolean onItemSingleTapUp(int index, Item item) {
                return onSingleTapUpHelper(index, item, null);
            }

            @Override
            public boolean onItemLongPress(int index, Item item) {
                return onLongPressHelper(index, item);
            }
        };
    }

    protected a_2<Item> getItemGestureListener() {
        return itemGestureListener;
    }

    @Override
    protected boolean onSingleTapUpHelper(int index, Item item, MapView mapView) {
        a_2<Item> listener = getItemGestureListener();
        return listener != null && listener.c(index, item);
    }

    @Override
    protected boolean onLongPressHelper(int index, Item item) {
        a_2<Item> listener = getItemGestureListener();
        return listener != null && listener.d(index, item);
    }
}
