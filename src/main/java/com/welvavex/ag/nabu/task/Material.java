/*
 * Holds one material line of a task: server material id, quantity, area, target rate and parent
 * id. It also carries a device-side id that stays -1 until setLocalId is called after a local
 * match.
 */
package com.welvavex.ag.nabu.task;

import com.welvavex.ag.nabu.api.JsonObjectWrapper;

import org.json.JSONException;

public class Material {
	
	private long   materialId  = -1;
	private double quantity    = -1;
	private double area        = -1;
	private double targetRate  = -1;
	private long localId = -1;;
	private long parentId=-1;
	
	public Material(long materialId, double quantity, double area,
			double targetRate,long parentId) {
		super();
		this.materialId = materialId;
		this.quantity = quantity;
		this.area = area;
		this.targetRate = targetRate;
		this.parentId=parentId;
	}

	public static Material fromJson(JsonObjectWrapper json, long materialId) throws JSONException {
		
		// The id comes from the caller. Quantity and area pass 0 as a default argument, while
		// targetRate and parentID are read with getters that take no default. A JSONException from
		// any read propagates.
		return new Material(materialId, 
				json.getDoubleOrDefault("qty", 0),
				json.getDoubleOrDefault("area", 0), 
				json.getDouble("targetRate"),
				json.getLong("parentID"));
	}
	
	public long getMaterialId() {
		return materialId;
	}

	public double getArea() {
		return area;
	}

	public double getTargetRate() {
		return targetRate;
	}

	public double getQuantity() {
		return quantity;
	}
	public void setLocalId(long localId) {
		this.localId = localId;
	}

	public long getLocalId() {
		return localId;
	}
	public long getParentId(){
		return parentId;
	}
	
}
