/*
 * A TextView whose constructors each replace its typeface with the cached font at the
 * application's default font path, keeping the style (bold, italic) that the attributes gave it,
 * or the plain style when it has no typeface yet.
 */
package com.welvavex.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvavex.mobile.android.WelvavexBaseApplication;

/**
 * A TextView that shows its text in the app's general font.
 */
public class GeneralFontTextView extends TextView {

    public GeneralFontTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public GeneralFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public GeneralFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context);
    }

    private void applyFont(Context context) {
        // This is skipped in an editor's layout preview (isInEditMode), so the preview keeps the
        // typeface from the attributes.
        if (!isInEditMode()) {
            setTypeface(TypefaceLoader.getTypeface(WelvavexBaseApplication.defaultFont, context), getTypeface() != null ? getTypeface().getStyle() : 0);
        }
    }
}
