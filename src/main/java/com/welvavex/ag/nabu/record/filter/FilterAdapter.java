/*
 * Shows FilterItem objects as rows, each with a label and a checkbox, and reuses rows through a
 * FilterViewHolder stored as the row tag. Count, item lookup, position, clear and addAll are all
 * served from the items field, which setItems can replace. On the list with id filterlist1,
 * checkbox clicks keep the first "All" item in step with the others. On any other list, a click
 * records the new state and tells a TemplateCustomizationActivity host.
 */
package com.welvavex.ag.nabu.record.filter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavex.ag.nabu.R;
import com.welvavex.ag.nabu.activity.TemplateCustomizationActivity;

import java.util.ArrayList;
import java.util.Collection;

public class FilterAdapter extends ArrayAdapter {

	private LayoutInflater inflater = null;
	private Activity activity = null;
	private ArrayList<FilterItem> items = null;
	
	// The ListView reference
	private ListView listView = null;
	
	/**
	 * 
	 * @param activity
	 * @param items
	 * @param list
	 */
	public FilterAdapter(Activity activity, ArrayList<FilterItem> items, ListView list) {
		super(activity, R.layout.filteritem, R.id.filterName, items);
		inflater = LayoutInflater.from(activity);
		listView = list;
		this.activity = activity;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView label;
		CheckBox checkbox;
		FilterViewHolder holder;
		FilterItem item = getItemAt(position);
		if(item == null){
			convertView = null;
		}else{
			// Rows are recycled: a new row is inflated only when none is given, and its holder is
			// kept as the tag so later binds skip findViewById.
			if (convertView == null) {
	            convertView = inflater.inflate(R.layout.filteritem, parent, false);
	            label = (TextView) convertView.findViewById(R.id.filterName);
	            checkbox = (CheckBox) convertView.findViewById(R.id.filtercheck);
	            holder = new FilterViewHolder(label, checkbox);
	            convertView.setTag(holder);
	        } else {
	        	holder = (FilterViewHolder) convertView.getTag();
	        	checkbox = holder.getCheckBox();
	        	label = holder.getLabel();
	        }
	        if(item.isEnabled()){
		        // A fresh listener per bind captures this row's position; disabled items get none.
		        CheckClickListener click = new CheckClickListener(listView, this);
		        click.setPosition(position);
		        checkbox.setOnClickListener(click);
	        }
	        // The checkbox tag carries the item so the listener's default branch can read it back.
	        checkbox.setTag(item);
	        convertView.setEnabled(item.isEnabled());
	        label.setEnabled(item.isEnabled());
	        checkbox.setEnabled(item.isEnabled());
	        checkbox.setChecked(item.isChecked());
	        label.setText(item.getLabel());
		}
        return convertView;
	}
	
	/**
	 * 
	 * @param key
	 * @return the index of the item, or -1
	 */
	public int indexOfItem(FilterItem key){
		return items.indexOf(key);
	}
	
	@Override
	public void clear() {
		items.clear();
	}
	
	@Override
	public void addAll(Collection collection) {
		items.addAll(collection);
	}
	
	/**
	 * 
	 * @param key
	 * @return the item at the position, or null if there is none
	 */
	public FilterItem getItemAt(int key){
		// Positions at or past the end give null: with three items, key 3 returns null, while a
		// negative key throws from ArrayList.get.
		return (items.size() <= key) ? null : items.get(key);
	}
	
	@Override
	public int getCount() {
		// Null items count as an empty list.
		return (items != null) ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
	
	@Override
	public int getPosition(Object item) {
		return indexOfItem((FilterItem) item);
	}
	
	public void setItems(ArrayList<FilterItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Sets the checked state of the first ("All") item.
	 * 
	 * @param checked
	 * @param listView
	 */
	public void setAllChecked(boolean checked, ListView listView) {
		// Works through the given ListView's adapter and takes its first item as the "All" item.
		if(listView.getAdapter().getCount() > 0){
			((FilterItem) listView.getAdapter().getItem(0)).setChecked(checked);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Sets the checked state of every item except the one at the given position.
	 * 
	 * @param checked
	 * @param listView
	 * @param first
	 */
	public void setOthersChecked(boolean checked, ListView listView,  int first) {	
		// notifyDataSetChanged runs once per changed item, so a list of n items gets n - 1
		// refreshes.
		for(int i = 0; i < listView.getAdapter().getCount(); i++)
			if(first != i){
				((FilterItem) listView.getAdapter().getItem(i)).setChecked(checked);
				notifyDataSetChanged();
			}
	}
	
	public ArrayList<FilterItem> getItems() {
		return items;
	}

	private class CheckClickListener implements View.OnClickListener {
		
		private ListView listView = null;
		private FilterAdapter adapter = null;
		private int position = -1;
		
		private CheckClickListener(ListView listView, FilterAdapter adapter) {
			this.listView = listView;
			this.adapter = adapter;
		}
		
		/**
		 * 
		 * @param position
		 */
		public void setPosition(int position) {
			this.position = position;
		}
		
		public int getPosition() {
			return position;
		}
		
		@Override
		public void onClick(View v) {
			CheckBox check = (CheckBox) v;
			FilterItem filter = (FilterItem) check.getTag();
			// Only the list with id filterlist1 has an "All" item to keep in step; other lists
			// just record the new state.
			switch(listView.getId()){
			case R.id.filterlist1:
				final FilterItem parentFacility  = adapter.getItemAt(position);
				// Checking or unchecking "All" copies its state to every other item, skipping the
				// index held in the "All" item's position field.
				if(parentFacility.getValue().equals(RecordFilter.ALL_VALUE)){
					FilterAdapter.this.setOthersChecked(check.isChecked(), listView, parentFacility.getPosition());
					parentFacility.setChecked(check.isChecked());
				}else{
					parentFacility.setChecked(check.isChecked());
					// Unchecking any other item unchecks "All"; checking one does not re-check
					// "All", even when all the others are checked.
					if(!check.isChecked()){
						FilterAdapter.this.setAllChecked(check.isChecked(), listView);
					}
				}
			    break;
			default :
				filter.setChecked(check.isChecked());
				// A TemplateCustomizationActivity host is told about each change.
				if(FilterAdapter.this.activity instanceof TemplateCustomizationActivity){
					((TemplateCustomizationActivity)FilterAdapter.this.activity).onFilterItemChanged(filter);
				}
			}				
		}
	}
}
