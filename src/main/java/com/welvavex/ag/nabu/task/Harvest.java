/*
 * Holds one harvest result read from a task's JSON through fromJson or the constructor.
 */
package com.welvavex.ag.nabu.task;

import com.welvavex.ag.nabu.api.JsonObjectWrapper;

import org.json.JSONException;

public class Harvest {

	/**
	 * Each -1 default is overwritten, because the only constructor assigns all four fields.
	 */
	private long   commodityId = -1;
	private double quantity    = -1;
	private double area        = -1;
	private double moisture    = -1;
	
	public Harvest(long commodityId, double quantity, double area,
			double moisture) {
		super();
		this.commodityId = commodityId;
		this.quantity = quantity;
		this.area     = area;
		this.moisture = moisture;
	}

	/**
	 * The four values are read in constructor order, and any JSONException from the wrapper
	 * propagates to the caller.
	 */
	public static Harvest fromJson(JsonObjectWrapper json) throws JSONException {
		
		return new Harvest(
				json.getLongValue("commodityID"),
				json.getDouble("qty"),
				json.getDouble("area"),
				json.getDoubleValue("moisture"));
	}
	
	public double getArea() {
		return area;
	}

	public double getQuantity() {
		return quantity;
	}

}
