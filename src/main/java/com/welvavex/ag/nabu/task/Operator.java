/*
 * Pairs an operator's server id with a duration, plus a device-side id assigned later through
 * setLocalId.
 */
package com.welvavex.ag.nabu.task;

import com.welvavex.ag.nabu.api.JsonObjectWrapper;

import org.json.JSONException;

public class Operator {

	private long   operatorId = -1;
	private double duration   = -1;
	/**
	 * The -1 value remains until a local match calls setLocalId.
	 */
	private long localId = -1;;
	
	public Operator(long operatorId, double duration) {
		super();
		this.operatorId = operatorId;
		this.duration = duration;
	}
	
	public static Operator fromJson(JsonObjectWrapper json, long operatorId) throws JSONException {
		
		// The operator id is supplied by the caller, and duration is read with 0 passed as the
		// default argument.
		return new Operator(operatorId, json.getDoubleOrDefault("duration", 0)); 	
	}
	public long getOperatorId() {
		return operatorId;
	}

	public double getDuration() {
		return duration;
	}
	
	public void setLocalId(long localId) {
		this.localId = localId;
	}

	public long getLocalId() {
		return localId;
	}
}
