/*
 * Holds one filter row's state: label, checked flag, position, value, and locked and enabled
 * flags. Only the checked flag changes after construction, through setChecked or toggle, and
 * toString returns the label.
 */
package com.welvavex.ag.nabu.record.filter;

public class FilterItem {
    
	private String label = "";
	private boolean checked = false;
	private int position = 0;
	private String value = null;
	private boolean locked = false;
	private boolean enabled = false;
	
	/**
	 * 
	 * @param label
	 * @param checked
	 * @param position
	 * @param value
	 * @param locked
	 * @param enabled
	 */
	public FilterItem(String label, boolean checked, int position, String value, boolean locked, boolean enabled) {
		this.label = label;
		this.checked = checked;
		this.position = position;
		this.value = value;
		this.locked = locked;
		this.enabled = enabled;
	}
	
	/**
	 * 
	 * @param label
	 * @param checked
	 * @param position
	 * @param locked
	 * @param enabled
	 */
	public FilterItem(String label, boolean checked, int position, boolean locked, boolean enabled) {
		// value stays null with this constructor.
		this.label = label;
		this.checked = checked;
		this.position = position;
		this.locked = locked;
		this.enabled = enabled;
	}
	
	public String getLabel() {
		return label;
	}
	
	public boolean isChecked() {
		return checked;
	}
	
	/**
	 * 
	 * @param checked
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public String toString() {
		return label;
	}

	public int getPosition() {
		return position;
	}
	
	public String getValue(){
		return value;
	}
	
	/**
	 * RecordFilter.onItemClick flips the state here before mirroring it on the checkbox.
	 */
	public void toggle(){
		checked = !checked;
	}
	
	/**
	 * RecordFilter.onItemClick ignores taps on an item that is both locked and checked.
	 */
	public boolean isLocked(){
		return locked;
	}
	
	public boolean isEnabled(){
		return enabled;
	}
}
