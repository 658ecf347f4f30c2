package com.welvavex.ag.menu;

import android.graphics.Typeface;

/**
 * One entry of the side menu: an icon (a glyph string of an icon font, or a drawable), a title,
 * the screen it opens and its id (passed to that screen as extra "Menu_Selection").
 */
public class HomeMenuItem {

    /** The string resource of the glyph, or the drawable resource when typeface is null. */
    public final int icon;
    public final String title;
    public final Class<?> activityClass;
    public final int id;
    /** The font of the glyph; null when icon is a drawable. */
    public final Typeface typeface;

    public HomeMenuItem(int glyph, String title, Class<?> activityClass, int id, Typeface typeface) {
        this.icon = glyph;
        this.title = title;
        this.activityClass = activityClass;
        this.id = id;
        this.typeface = typeface;
    }

    /**
     * An entry with a drawable icon.
     *
     * @param iconType unused kind marker, 0 for a drawable
     */
    public HomeMenuItem(int drawable, String title, Class<?> activityClass, int id, int iconType) {
        this(drawable, title, activityClass, id, (Typeface) null);
    }

    public boolean isGlyph() {
        return typeface != null;
    }

    @Override
    public String toString() {
        return title;
    }
}
