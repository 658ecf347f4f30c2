/*
 * Holds a display label, a sort order, a numeric key and a suffix, all set once by the
 * constructor. getTag appends an underscore to the suffix, so a null suffix gives "null_".
 */
package com.welvavex.ag.nabu.record.view;

public class ViewItem {

	private String label = null;
	private int order = 0;
	private long key = -1;
	private String suffix = null;

	public ViewItem(String label, int order, long key, String suffix) {
		this.label = label;
		this.order = order;
		this.key = key;
		this.suffix = suffix;
	}

	public long getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}

	public int getOrder() {
		return order;
	}

	public String getTag() {
		return suffix + "_";
	}

}
