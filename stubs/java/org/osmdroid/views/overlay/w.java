// Stand-in for osmdroid's obfuscated follow-me overlay org.osmdroid.views.overlay.w: osmdroid
// 4.2's MyLocationNewOverlay plus the listener (w.a_2) told when following the location is
// switched on or off, which 4.2 lacks.
package org.osmdroid.views.overlay;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class w extends MyLocationNewOverlay {

    /** Told when following the location is switched on or off. */
    public interface a_2 {
        void a(boolean following);
    }

    private a_2 followListener = null;

    public w(IMyLocationProvider provider, MapView mapView, ResourceProxy resourceProxy) {
        super(provider, mapView, resourceProxy);
    }

    public void a(a_2 listener) {
        followListener = listener;
    }

    @Override
    public void enableFollowLocation() {
        super.enableFollowLocation();
        if (followListener != null) {
            followListener.a(true);
        }
    }

    @Override
    public void disableFollowLocation() {
        super.disableFollowLocation();
        if (followListener != null) {
            followListener.a(false);
        }
    }
}
