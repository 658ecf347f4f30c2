/*
 * Binds the side menu entries to recycled rows and marks one of them as selected. Each row shows
 * either a font glyph or a drawable, hiding the other view, plus the title. setSelectedId stores
 * the current screen's id and redraws the list, and getView then sets the selected state on the
 * row whose entry id matches.
 */
package com.welvavex.ag.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;

/**
 * Shows the side menu entries in rows of the given layout (ids menu_item_icon,
 * menu_item_glyph, menu_item_title).
 */
public class HomeMenuAdapter extends ArrayAdapter<HomeMenuItem> {

    private final int layoutRes;
    /**
     * This is -1 until setSelectedId is called, so no row counts as selected unless an entry's id
     * is -1.
     */
    private int selectedId = -1;

    public HomeMenuAdapter(Context context, int layoutRes, HomeMenuItem[] items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
    }

    /**
     * Marks the entry of the current screen.
     */
    public void setSelectedId(int id) {
        this.selectedId = id;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        }
        HomeMenuItem item = getItem(position);
        ImageView icon = (ImageView) row.findViewById(R.id.menu_item_icon);
        TextView glyph = (TextView) row.findViewById(R.id.menu_item_glyph);
        TextView title = (TextView) row.findViewById(R.id.menu_item_title);
        // A recycled row may have shown the other kind of entry, so each branch sets the
        // visibility of both views, not only the one it fills.
        if (item.isGlyph()) {
            if (icon != null) {
                icon.setVisibility(View.GONE);
            }
            if (glyph != null) {
                glyph.setVisibility(View.VISIBLE);
                glyph.setTypeface(item.typeface);
                glyph.setText(item.icon);
            }
        } else {
            if (glyph != null) {
                glyph.setVisibility(View.GONE);
            }
            if (icon != null) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(item.icon);
            }
        }
        if (title != null) {
            title.setText(item.title);
        }
        // The selected state is set on every bind, true or false, because a recycled row would
        // otherwise keep the previous entry's state.
        row.setSelected(item.id == selectedId);
        return row;
    }
}
