/*
 * Setting is a plain holder for a position, label, unit, code, note and count, with no session or
 * relations, so it has no attach, lookup or persistence methods. All fields are boxed and may be
 * null.
 */
package com.welvavex.ag.nabu.entity;

public class Setting {

	private Long id;

	private Integer position;
	private String label;
	private String unit;
	private String code;
	private String note;
	private Integer count;

	/**
	 * Sets every field at once; the no-argument and id-only constructors leave the rest null.
	 */
	public Setting(Long id, Integer position, String label, String unit, String code, String note, Integer count) {
		this.id = id;
		this.position = position;
		this.label = label;
		this.unit = unit;
		this.code = code;
		this.note = note;
		this.count = count;
	}

	public Setting() {
	}

	public Setting(Long id) {
		this.id = id;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getPosition() {
		return this.position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getUnit() {
		return this.unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getNote() {
		return this.note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Integer getCount() {
		return this.count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

}
