package com.welvavex.mobile.android.map.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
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

    /** Whether the items' markers are drawn. */
    protected boolean showMarkers;

    public ItemOverlayBase(Context context, List<T> items, Drawable defaultMarker, t.a_2<T> listener,
            boolean shouldDraw) {
        this(items, defaultMarker, listener, new DefaultResourceProxyImpl(context), shouldDraw);
    }

    public ItemOverlayBase(List<T> items, Drawable defaultMarker, t.a_2<T> listener,
            ResourceProxy resourceProxy, boolean shouldDraw) {
        super(items, defaultMarker, listener, resourceProxy);
        showMarkers = shouldDraw;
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
     * Draws one item; by default its marker at the given screen position, when markers are shown.
     */
    protected void drawPolygon(Canvas canvas, T item, Point position, float mapOrientation) {
        if (showMarkers) {
            super.onDrawItem(canvas, item, position, mapOrientation);
        }
    }

    /**
     * Draws a marker flag: a white balloon whose tip (bottom centre) marks the position, with
     * one text line per entry of texts.
     *
     * @param aligns per line: 0 left, 1 right, 2 centred
     */
    protected Drawable createFlagDrawable(String[] texts, Context context, int width, int height, int[] textSizes,
            int[] colors, Typeface typeface, int[] aligns) {
        width = Math.max(1, width);
        height = Math.max(1, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float tip = height / 5f;
        RectF body = new RectF(0, 0, width, height - tip);
        Path flag = new Path();
        flag.addRoundRect(body, tip / 2, tip / 2, Path.Direction.CW);
        flag.moveTo(width / 2f - tip / 2, height - tip);
        flag.lineTo(width / 2f, height);
        flag.lineTo(width / 2f + tip / 2, height - tip);
        flag.close();
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(Color.WHITE);
        canvas.drawPath(flag, fill);
        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.DKGRAY);
        canvas.drawPath(flag, border);

        int lines = (texts == null) ? 0 : texts.length;
        float lineHeight = body.height() / Math.max(1, lines);
        for (int i = 0; i < lines; i++) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTypeface(typeface);
            paint.setTextSize(textSizes[Math.min(i, textSizes.length - 1)]);
            paint.setColor(colors[Math.min(i, colors.length - 1)]);
            int align = aligns[Math.min(i, aligns.length - 1)];
            float x;
            if (align == 2) {
                paint.setTextAlign(Paint.Align.CENTER);
                x = width / 2f;
            } else if (align == 1) {
                paint.setTextAlign(Paint.Align.RIGHT);
                x = width;
            } else {
                paint.setTextAlign(Paint.Align.LEFT);
                x = 0;
            }
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float baseline = i * lineHeight + (lineHeight - (metrics.ascent + metrics.descent)) / 2;
            canvas.drawText(texts[i] == null ? "" : texts[i], x, baseline, paint);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * @return the area the map shows, in microdegrees
     */
    protected BoundingBox getBoundingBox(MapView map, Activity activity) {
        BoundingBoxE6 box = map.getBoundingBox();
        return new BoundingBox(box.getLonWestE6(), box.getLatNorthE6(), box.getLonEastE6(), box.getLatSouthE6());
    }
}
