/*
 * Adapts a list of UnitConversion objects to a spinner. Both the closed view and the dropdown rows
 * reuse convertView and show the activity's localized string for each unit's code. Count, lookup
 * and rendering all read the adapter's own items field, which setItems replaces, so the spinner
 * follows whatever list was set last.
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

public class UnitSpinnerAdapter extends ArrayAdapter {
	private LayoutInflater inflater = null;
	private NabuBaseActivity activity = null;
	private List<UnitConversion> items = null;
	private boolean useNameText = false;
	/**
	 * Returns a UnitConversion, so a spinner's getSelectedItem yields one. Out-of-range positions
	 * give null.
	 */
	@Override
	public Object getItem(int position){
		return this.getUnitConversion(position);
	}
	
	
	public UnitSpinnerAdapter(NabuBaseActivity ctx, int tvResourceId, List<UnitConversion> items, boolean useNameText) {
		super(ctx, tvResourceId, items);
		inflater = LayoutInflater.from(ctx);
		this.activity = ctx;
		this.items = items;
		this.useNameText = useNameText;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getDropDownView(int position, View cv, ViewGroup parent) {

		if (cv == null) {
			cv = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
		}

		UnitConversion item = items.get(position);
		String name = null;
		String code = item.getCode();
		// When no localized string is found, the row keeps whatever text the recycled or freshly
		// inflated view already had.
		name = activity.getLocalizedString(code);

		if (name != null) {
			TextView checkbox = (TextView) cv.findViewById(android.R.id.text1);
			checkbox.setText(name);
		}
		return cv;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		if (cv == null) {
			cv = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
		}

		UnitConversion UnitConversion = items.get(position);
		String name = null;
		
		String code = UnitConversion.getCode();
		name = activity.getLocalizedString(code);
		
		if (name != null) {
			TextView text = (TextView) cv.findViewById(android.R.id.text1);
			text.setText(name);
			// The closed spinner view is forced to black text. Dropdown rows keep the layout's
			// color.
			text.setTextColor(Color.BLACK);
		}
		return cv;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCount() {
		// The count comes from the current items list, and a null list counts as empty.
		return items == null ? 0 : items.size();
	}

	public UnitConversion getUnitConversion(int position) {
		return items != null && items.size() > position ? items.get(position) : null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addAll(Collection UnitConversions) {
		items.addAll(UnitConversions);
		notifyDataSetChanged();
	}
	
	/**
	 * Uses the given list itself rather than a copy. Later changes to that list show up after the
	 * next notify.
	 */
	public void setItems(List<UnitConversion> UnitConversions) {
		this.items = UnitConversions;
		notifyDataSetChanged();
	}
	
	public List<UnitConversion> getItems() {
		return this.items;
	}
	
}
