package com.welvavex.ag.nabu.record.filter;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * To hold view for Filters ListView
 * Contains Checkbox for selection and Name
 */
public class FilterViewHolder {

	/**
	 * FilterAdapter.getView stores this holder as the row view's tag, and RecordFilter.onItemClick
	 * reads it back.
	 */
	private CheckBox checkBox = null;
	private TextView label = null;

	/**
	 * 
	 * @param label
	 * @param box
	 */
	public FilterViewHolder(TextView label, CheckBox box) {
		this.checkBox = box;
		this.label = label;
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}

	public TextView getLabel() {
		return label;
	}
}
