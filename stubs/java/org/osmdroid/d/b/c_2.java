// Stand-in for osmdroid's obfuscated boundary tile provider org.osmdroid.d.b.c_2, which osmdroid
// 4.2 lacks: a tile provider for a boundary tile source, authorised by an access token. It has no
// tile modules, so it never fetches a tile and the boundary layer draws nothing.
package org.osmdroid.d.b;

import android.content.Context;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;

public class c_2 extends MapTileProviderArray {

    private final String accessToken;

    public c_2(ITileSource tileSource, IRegisterReceiver registerReceiver, Context context, String accessToken) {
        super(tileSource, registerReceiver, new MapTileModuleProviderBase[0]);
        this.accessToken = accessToken;
    }

}
