/*
 * Pairs an implement's server id with its area, plus a device-side id filled in after the
 * implement is matched locally.
 */
package com.welvavex.ag.nabu.task;

import com.welvavex.ag.nabu.api.JsonObjectWrapper;

import org.json.JSONException;

public class Implement {
	
	private long   implementId = -1;
	private double area        = -1;
	/**
	 * Stays -1 until setLocalId stores the matching local id.
	 */
	private long localId = -1;
	
	public Implement(long implementId, double area) {
		super();
		this.implementId = implementId;
		this.area = area;
	}

	public static Implement fromJson(JsonObjectWrapper json, long implementId) throws JSONException {
		
		// The id comes from the caller, not from this JSON, and area is read with 0 passed as the
		// default argument.
		return new Implement(implementId, json.getDoubleOrDefault("area", 0));
	}

	public long getImplementId() {
		return implementId;
	}

	public double getArea() {
		return area;
	}
	public void setLocalId(long localId) {
		this.localId = localId;
	}

	public long getLocalId() {
		return localId;
	}
}
