package com.welvavex.ag.nabu.resource;

/**
 * One row of a client / farm / field list: the entity id, its name and a second text (the
 * field area).
 */
public class RecordField {

	public long number;
	public String label;
	public String text;

	public RecordField(long number, String label, String text) {
		this.number = number;
		this.label = label;
		this.text = text;
	}
}
