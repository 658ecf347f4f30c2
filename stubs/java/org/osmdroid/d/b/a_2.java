// Stand-in for osmdroid's obfuscated boundary tile source org.osmdroid.d.b.a_2, which osmdroid
// 4.2 lacks: the tile set of an organisation's field boundaries, named by the tile service and
// version addresses and the organisation id.
package org.osmdroid.d.b;

import android.content.Context;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;

public class a_2 extends BitmapTileSourceBase {

    private long orgId;
    private final String versionUrl;
    private final String tileUrl;

    public a_2(ResourceProxy.string resourceId, Context context, long orgId, String versionUrl, String tileUrl,
            int minZoom, int maxZoom) {
        super("Boundaries", resourceId, minZoom, maxZoom, 256, ".png");
        this.orgId = orgId;
        this.versionUrl = versionUrl;
        this.tileUrl = tileUrl;
    }

    /** Sets the organisation whose boundaries the tiles show. */
    public void a(long orgId) {
        this.orgId = orgId;
    }

    @Override
    public String getTileRelativeFilenameString(MapTile tile) {
        return pathBase() + "/" + orgId + "/" + tile.getZoomLevel() + "/" + tile.getX() + "/" + tile.getY()
                + imageFilenameEnding();
    }
}
