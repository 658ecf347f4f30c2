package com.welvavex.mobile.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces from the app's assets once and keeps them, since every createFromAsset call
 * costs memory.
 */
public final class TypefaceLoader {

    private static final String TAG = TypefaceLoader.class.getSimpleName();
    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    private TypefaceLoader() {
    }

    /**
     * @param assetPath path of the font under assets, e.g. fonts/NotoSans-Regular.ttf
     * @return the typeface, or Typeface.DEFAULT when the asset cannot be read
     */
    public static Typeface getTypeface(String assetPath, Context context) {
        synchronized (cache) {
            Typeface tf = cache.get(assetPath);
            if (tf == null) {
                try {
                    tf = Typeface.createFromAsset(context.getAssets(), assetPath);
                } catch (RuntimeException e) {
                    Log.w(TAG, "font not loaded: " + assetPath, e);
                    tf = Typeface.DEFAULT;
                }
                cache.put(assetPath, tf);
            }
            return tf;
        }
    }

    public static Typeface load(String assetPath, Context context) {
        return getTypeface(assetPath, context);
    }

    public static Typeface loadTypeface(String assetPath, Context context) {
        return getTypeface(assetPath, context);
    }
}
