// Stand-in for osmdroid's obfuscated map touch listener org.osmdroid.views.b.a_2, which osmdroid
// 4.2 lacks (its MapListener takes scroll and zoom events): told of a tap at a point and of any
// touch of the map.
package org.osmdroid.views.b;

import org.osmdroid.util.GeoPoint;

public interface a_2 {

    /** A tap at the given point; true when handled. */
    boolean a(GeoPoint point);

    /** The map was touched; true when handled. */
    boolean a();
}
