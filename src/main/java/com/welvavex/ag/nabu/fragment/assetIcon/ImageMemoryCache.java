package com.welvavex.ag.nabu.fragment.assetIcon;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps decoded icons in memory by URL, up to a quarter of the heap. The least recently used
 * icons are dropped first when the limit is passed.
 */
public class ImageMemoryCache {

    private final Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);

    private long size = 0;

    private final long limit = Runtime.getRuntime().maxMemory() / 4;

    /**
     * @return the icon kept for url, or null when it is not in memory
     */
    public synchronized Bitmap get(String url) {
        return url == null ? null : cache.get(url);
    }

    /**
     * Keeps bitmap for url; a null bitmap (a failed load) is not kept.
     */
    public synchronized void put(String url, Bitmap bitmap) {
        if (url == null || bitmap == null) {
            return;
        }
        Bitmap old = cache.put(url, bitmap);
        if (old != null) {
            size -= sizeOf(old);
        }
        size += sizeOf(bitmap);
        trim();
    }

    public synchronized void clear() {
        cache.clear();
        size = 0;
    }

    private void trim() {
        Iterator<Map.Entry<String, Bitmap>> it = cache.entrySet().iterator();
        while (size > limit && it.hasNext()) {
            size -= sizeOf(it.next().getValue());
            it.remove();
        }
    }

    private static long sizeOf(Bitmap bitmap) {
        return (long) bitmap.getRowBytes() * bitmap.getHeight();
    }
}
