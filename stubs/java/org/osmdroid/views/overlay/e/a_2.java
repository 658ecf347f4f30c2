// Stand-in for osmdroid's obfuscated polygon style org.osmdroid.views.overlay.e.a_2, which osmdroid
// 4.2 lacks: stroke/fill settings of a polygon and the Paint they give.
package org.osmdroid.views.overlay.e;

import android.graphics.Paint;

public class a_2 {

    /** Stroke colour. */
    public int a = 0xff000000;
    /** Fill colour. */
    public int b = 0x00000000;
    /** Anti-alias. */
    public boolean c = true;
    /** Stroke width in pixels. */
    public int d = 1;
    /** Line cap. */
    public Paint.Cap e = Paint.Cap.BUTT;
    /** Line join. */
    public Paint.Join f = Paint.Join.MITER;
    /** Paint style of the fill. */
    public Paint.Style g = Paint.Style.FILL;
    /** Whether the fill is drawn. */
    public boolean h = false;

    public a_2() {
    }

    /**
     * @param fill true for the paint of the area, false for the outline
     */
    public Paint a(boolean fill) {
        Paint paint = new Paint();
        paint.setAntiAlias(c);
        if (fill) {
            paint.setStyle(g);
            paint.setColor(h ? b : 0x00000000);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(a);
            paint.setStrokeWidth(d);
            paint.setStrokeCap(e);
            paint.setStrokeJoin(f);
        }
        return paint;
    }
}
