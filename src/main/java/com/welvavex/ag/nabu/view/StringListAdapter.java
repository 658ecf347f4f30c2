/*
 * Backs a single-choice dialog list of plain strings, reusing recycled rows through a ViewHolder
 * kept in each row's tag; item ids are positions, and a null list reads as empty.
 */
package com.welvavex.ag.nabu.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class StringListAdapter extends BaseAdapter {
	private Activity activity = null;
	private List<String> items = null;
	public StringListAdapter(List<String> items, Activity activity) {
		this.items = items;
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		return (items != null) ? items.size() : 0;
	}
	@Override
	public Object getItem(int position) {
		return (items != null 
				&& position < items.size()) ? items.get(position) : null;
	}
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	@Override
	public View getView(int position, View reuseThisView, ViewGroup viewHolder) {
		// Stays null for an empty list or an out-of-range position.
		View view = null;
		if (items != null 
				&& items.size() != 0 
				&& position < items.size()) {
			String item = (String)items.get(position);
			// A row inflated here gets a new holder as its tag, while a recycled row must already
			// carry one from this adapter.
			if (reuseThisView == null) {
				LayoutInflater inflator = (LayoutInflater) this.activity
													.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				reuseThisView = inflator.inflate(
									android.R.layout.select_dialog_singlechoice, null);
				ViewHolder holder = new ViewHolder();
				holder.label = (TextView) reuseThisView.findViewById(android.R.id.text1);
				holder.label.setText(item);
				reuseThisView.setTag(holder);
			} else {
				ViewHolder holder = (ViewHolder) reuseThisView.getTag();
				holder.label.setText(item);
			}
			view = reuseThisView;
		}
		return view;
	}
	@SuppressWarnings("unused")
	private class ViewHolder {		
		private TextView label = null;
	}
	
}
