package com.welvavex.ag.nabu.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.entity.Organization;

import java.util.List;

/**
 * Backs a single-choice dialog list of organizations, showing each name and No_Name for blank
 * ones; item ids are simply positions.
 */
public class NameListAdapter extends BaseAdapter {
	private Activity activity = null;
	private List<Organization> items = null;
	public NameListAdapter(List<Organization> items, Activity activity) {
		this.items = items;
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty.
		return (items != null) ? items.size() : 0;
	}
	@Override
	public Object getItem(int position) {
		// Positions past the end give null instead of throwing.
		return (items != null 
				&& position < items.size()) ? items.get(position) : null;
	}
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	@Override
	public View getView(int position, View reuseThisView, ViewGroup viewHolder) {
		// A null view is returned for an empty list or an out-of-range position.
		View view = null;
		if (items != null 
				&& items.size() != 0 
				&& position < items.size()) {
			Organization item = (Organization)items.get(position);
			// A new row gets a ViewHolder stored as its tag, and recycled rows reuse that tag, so
			// every row passed in must come from this adapter.
			if (reuseThisView == null) {
				LayoutInflater inflator = (LayoutInflater) this.activity
													.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				reuseThisView = inflator.inflate(
									android.R.layout.select_dialog_singlechoice, null);
				ViewHolder holder = new ViewHolder();
				holder.label = (TextView) reuseThisView.findViewById(android.R.id.text1);					
				bindItem(item, holder, position);
				reuseThisView.setTag(holder);
			} else {
				ViewHolder holder = (ViewHolder) reuseThisView.getTag();
				bindItem(item, holder, position);
			}
			view = reuseThisView;
		}
		return view;
	}
	@SuppressWarnings("unused")
	private class ViewHolder {			
		private TextView label = null;
	}
			
	/**
	 * Names that are null or only whitespace show the No_Name string.
	 */
	private void bindItem(Organization item, ViewHolder holder, int position) {
	    if (item.getName() != null 
			&& item.getName().trim().length() > 0) {
			holder.label.setText(item.getName());
		} else {
			holder.label.setText(activity.getString(R.string.No_Name));
		}
	}
}
