/*
 * Shows strings in a spinner using the platform's simple spinner item and dropdown item layouts,
 * setting each item into the layout's text1 view. In the closed spinner, position 0 is drawn gray
 * and every other position black, while dropdown rows keep the layout's own colour.
 */
package com.welvavex.ag.nabu.record.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class StringSpinnerAdapter extends ArrayAdapter<String> {

	private LayoutInflater inflater= null;
	private Context context = null;
	private boolean enabled = true;
	

	public StringSpinnerAdapter(Context ctx, int rsrc, List<String> items) {
		super(ctx, rsrc, items);
		this.inflater = LayoutInflater.from(ctx);
		this.context = ctx;
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}
	
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		// Recycled dropdown rows are reused; new ones are inflated with attachToRoot false.
		if (view == null) {
			 
			view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent,
						false);
		}

		String itemName = this.getItem(position);

		// A null item leaves the recycled row's earlier text in place.
		if (itemName != null) {
			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			if (textView != null) {
				textView.setText(itemName);
			}
		}

		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		if (view == null) {
			 
			view = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
		}

		String itemName = this.getItem(position);

		if (itemName != null) {
			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			textView.setText(itemName);

			// Gray for the first entry only: selecting index 0 shows gray text, and index 3 shows
			// black.
			if(position == 0){
				textView.setTextColor(Color.GRAY);
			}else{
				textView.setTextColor(Color.BLACK);
			}
			
		}
		return view;
	}

	public void setEnabled(boolean setting) {
		this.enabled = setting;
	}
	
}
