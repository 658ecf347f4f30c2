/*
 * Adapts a list of UnitItem objects to a spinner, showing each item's name through the activity's
 * getLocalizedString in the platform's simple spinner layouts. The list given to the constructor
 * is held by the superclass and also in the items field. getCount, getItem and both view methods
 * read the field, while clear, addAll and setItems change it and then call notifyDataSetChanged.
 */
package com.welvavex.ag.nabu.calculator;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvavex.ag.nabu.activity.NabuBaseActivity;

import java.util.Collection;
import java.util.List;

public class UnitSpinnerAdapter2 extends ArrayAdapter {

    private LayoutInflater inflater = null;
    private NabuBaseActivity activity = null;
    private List<UnitItem> items = null;

    public UnitSpinnerAdapter2(NabuBaseActivity activity, int textViewResourceId, List<UnitItem> units) {
        super(activity, textViewResourceId, units);
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.items = units;
    }

    @Override
    public View getDropDownView(int position, View v, ViewGroup parent) {

        // A recycled row is reused, and a new one is inflated only when none is passed in.
        if (v == null) {
            v = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }

        UnitItem ut = items.get(position);
        String name = activity.getLocalizedString(ut.getName());
        // When no localized string comes back, the row keeps whatever text it already had.
        if (name != null) {
            TextView nameText = (TextView) v.findViewById(android.R.id.text1);
            nameText.setText(name);
        }
        return v;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        if (v == null) {
            v = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }

        UnitItem ut = items.get(position);
        String name = activity.getLocalizedString(ut.getName());
        if (name != null) {
            TextView nameText = (TextView) v.findViewById(android.R.id.text1);
            nameText.setText(name);
            // The closed spinner shows black text with no padding, while the drop-down rows keep
            // the layout's styling.
            nameText.setTextColor(Color.BLACK);
            nameText.setPadding(0, 0, 0, 0);
        }
        return v;

    }

    public Object getItem(int position) {

        return getItemAt(position);
    }

    public UnitItem getItemAt(int i) {
        // Positions past the end give null instead of an exception.
        if (items != null && items.size() > i) {
            return items.get(i);
        }
        return null;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public int getCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    public void addAll(Collection c) {
        items.addAll(c);
        notifyDataSetChanged();
    }

    public void setItems(List<UnitItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
