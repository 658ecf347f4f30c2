/*
 * Holds one tank mix read from JSON: its id, total, carrier name and target rate. It also has a
 * local id that stays -1 until setLocalId is called.
 */
package com.welvavex.ag.nabu.task;

import com.welvavex.ag.nabu.api.JsonObjectWrapper;

import org.json.JSONException;

public class TankMix {

	/**
	 * These JSON keys are used only by fromJson.
	 */
	private static final String KEY_TANK_MIX_ID = "tankMixID";
	private static final String KEY_TOTAL = "total";
	private static final String KEY_CARRIER = "carrier";
	private static final String KEY_TARGET_RATE = "targetRate";

	private long tankMixId = -1;
	private double total = -1;
	private String carrier = null;
	private double targetRate = -1;
	/**
	 * This field is not set by the constructor or by fromJson, only by setLocalId.
	 */
	private long localId = -1;
	public TankMix(long tankMixId, double total, String carrier,
			double targetRate) {
		super();
		this.tankMixId = tankMixId;
		this.total = total;
		this.carrier = carrier;
		this.targetRate = targetRate;
	}

	public static TankMix fromJson(JsonObjectWrapper json) throws JSONException {
		// All four keys are read with getters that take no default argument, in the constructor's
		// parameter order, and a JSONException from any read propagates to the caller.
		return new TankMix(json.getLong(KEY_TANK_MIX_ID), json
				.getDouble(KEY_TOTAL), json.getString(KEY_CARRIER), json
				.getDouble(KEY_TARGET_RATE));
	}

	public double getTargetRate() {
		return targetRate;
	}

	public double getTotal() {
		return total;
	}

	public long getTankMixId() {
		return tankMixId;
	}

	public String getCarrier() {
		return carrier;
	}
	public void setLocalId(long localId) {
		this.localId = localId;
	}

	public long getLocalId() {
		return localId;
	}
}
