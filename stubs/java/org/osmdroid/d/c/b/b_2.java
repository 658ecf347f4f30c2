// Stand-in for osmdroid's obfuscated offline tile source org.osmdroid.d.c.b.b_2 ("TpaasMap"),
// which osmdroid 4.2 lacks: a local tile source (tiles are only read from the device's tile
// cache, never downloaded) whose map type (1 terrain, 2 satellite, 3 road) selects the tile set.
package org.osmdroid.d.c.b;

import android.content.Context;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;

public class b_2 extends BitmapTileSourceBase {

    public static final String NAME = "TpaasMap";

    private int mapType = 3;

    public b_2(ResourceProxy.string resourceId, Context context) {
        super(NAME, resourceId, 0, 22, 256, ".png");
    }

    /**
     * Registers the source with the TileSourceFactory once.
     */
    public static void a(Context context) {
        if (!TileSourceFactory.containsTileSource(NAME)) {
            TileSourceFactory.addTileSource(new b_2(null, context));
        }
    }

    /** Selects the map type: 1 terrain, 2 satellite, 3 road. */
    public void a(int type) {
        mapType = type;
    }

    @Override
    public String getTileRelativeFilenameString(MapTile tile) {
        return pathBase() + "/" + mapType + "/" + tile.getZoomLevel() + "/" + tile.getX() + "/" + tile.getY()
                + imageFilenameEnding();
    }
}
