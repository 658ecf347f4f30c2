/*
 * Presents the children of one group of a CategoryListAdapter as a flat list, forwarding the
 * count, item, id and view calls with the stored group position. setGroup swaps both the source
 * adapter and the group, then notifies observers so the list redraws.
 */
package com.welvavex.ag.nabu.record.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class ChildListAdapter extends BaseAdapter {

	private CategoryListAdapter listAdapter = null;
	private int groupPosition = 0;
		
	public ChildListAdapter(CategoryListAdapter listAdapter, int groupPosition) {
		this.listAdapter = listAdapter;
		this.groupPosition = groupPosition;
	}
	
	/**
	 * Changes the group without notifying observers; setGroup does both steps together.
	 */
	public void setGroupPosition(int position){
		groupPosition = position;
	}
	
	
	private void refreshGroup(int position){
		setGroupPosition(position);
        notifyDataSetChanged();	
	}
	
	public void setGroup(CategoryListAdapter newGroup, int position){
		this.listAdapter = newGroup;
		refreshGroup(position);
	}
	

	@Override
	public int getCount() {		
		return listAdapter != null ? listAdapter.getChildrenCount(groupPosition) : 0;
	}

	@Override
	public Object getItem(int position) {		
		return listAdapter.getChild(groupPosition, position);
	}

	@Override
	public long getItemId(int position) {		
		return listAdapter.getChildId(groupPosition, position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		// Passes null as convertView, so the group adapter builds each child row anew. The last
		// flag is true only for the final row: with 3 children, only position 2 gets true.
		return listAdapter.getChildView(groupPosition, position, position == this.getCount()-1, null, parent);
	}

}
