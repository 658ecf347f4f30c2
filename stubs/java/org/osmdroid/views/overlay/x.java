// Stand-in for osmdroid's obfuscated item class org.osmdroid.views.overlay.x, which osmdroid 4.2
// lacks: an OverlayItem that also carries a list of vertices (a marker holds its one position),
// built from title, snippet, sub-description, point(s) and a draw flag.
package org.osmdroid.views.overlay;

import org.osmdroid.util.GeoPoint;

import java.util.Vector;

public class x extends OverlayItem {

    /** The item's vertices. */
    public Vector<GeoPoint> s;

    private final String subDescription;

    private final boolean drawn;

    public x(String title, String snippet, String subDescription, GeoPoint point, boolean drawn) {
        super(title, snippet, point);
        this.subDescription = subDescription;
        this.drawn = drawn;
        s = new Vector<GeoPoint>();
        if (point != null) {
            s.add(point);
        }
    }

    public x(String title, String snippet, String subDescription, Vector<GeoPoint> points, boolean drawn) {
        super(title, snippet, (points == null || points.isEmpty()) ? null : points.get(0));
        this.subDescription = subDescription;
        this.drawn = drawn;
        s = points;
    }

    public String getSubDescription() {
        return subDescription;
    }

    public boolean isDrawn() {
        return drawn;
    }
}
