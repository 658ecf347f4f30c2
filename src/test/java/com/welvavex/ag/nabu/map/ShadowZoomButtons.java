package com.welvavex.ag.nabu.map;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no window for osmdroid's zoom buttons (MapView.setZoom calls them): they do nothing here.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtons {
    @Implementation
    protected void setZoomInEnabled(boolean enabled) {
    }

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {
    }

    @Implementation
    protected void setVisible(boolean visible) {
    }
}
