package com.welvavex.ag;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Makes the app's own fonts (from assets) the ones text views use by default: the system font
 * families "sans-serif" (and its bold, italic and bold italic faces) and the default typeface are
 * replaced for this process.
 */
public class FontReplacer {

    private static final String TAG = FontReplacer.class.getSimpleName();

    /** Family name under which the icon font is registered. */
    public static final String ICON_FAMILY = "icons";

    public FontReplacer() {
    }

    /**
     * Replaces the default text fonts with the given asset fonts (a path that cannot be loaded
     * leaves that face as it was).
     */
    public void replaceTextFonts(Context context, String regularPath, String boldPath, String italicPath,
            String boldItalicPath) throws NoSuchFieldException, IllegalAccessException {
        Typeface regular = load(context, regularPath);
        if (regular == null) {
            return;
        }
        Map<String, Typeface> fonts = getSystemFontMap();
        fonts.put("sans-serif", regular);
        putIfLoaded(fonts, "sans-serif-bold", load(context, boldPath));
        putIfLoaded(fonts, "sans-serif-italic", load(context, italicPath));
        putIfLoaded(fonts, "sans-serif-bold-italic", load(context, boldItalicPath));
        setDefault(regular);
    }

    /**
     * Registers the icon font as family ICON_FAMILY.
     */
    public void replaceIconFont(Context context, String iconPath) throws NoSuchFieldException, IllegalAccessException {
        Typeface icons = load(context, iconPath);
        if (icons != null) {
            getSystemFontMap().put(ICON_FAMILY, icons);
        }
    }

    private static void putIfLoaded(Map<String, Typeface> fonts, String family, Typeface typeface) {
        if (typeface != null) {
            fonts.put(family, typeface);
        }
    }

    private static Typeface load(Context context, String path) {
        if (path == null) {
            return null;
        }
        try {
            return Typeface.createFromAsset(context.getAssets(), path);
        } catch (RuntimeException e) {
            Log.w(TAG, "font not loaded: " + path);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Typeface> getSystemFontMap() throws NoSuchFieldException, IllegalAccessException {
        Field field = Typeface.class.getDeclaredField("sSystemFontMap");
        field.setAccessible(true);
        return (Map<String, Typeface>) field.get(null);
    }

    /**
     * Typeface.setDefault is hidden; where it is missing only the families are replaced.
     */
    private static void setDefault(Typeface typeface) {
        try {
            Method setDefault = Typeface.class.getDeclaredMethod("setDefault", Typeface.class);
            setDefault.setAccessible(true);
            setDefault.invoke(null, typeface);
        } catch (Exception e) {
            Log.w(TAG, "default typeface kept: " + e);
        }
    }
}
