/*
 * Holds one cost item, with -1 marking an id, unit cost, type or group id that has not been set,
 * and converts it either to the server's JSON shape or to a Product for local storage.
 */
package com.welvavex.ag.nabu.model.item;

import android.util.Log;

import com.welvavex.ag.nabu.entity.Product;

import org.json.JSONException;
import org.json.JSONObject;

public class CostItem {
	private static final String TAG = "ACDC";

	private long id = -1;
	private String orgId = null;
	private double unitCost = -1;
	private boolean retired = false;
	private String name = null;
	private int typeId = -1;
	private long groupId = -1;
	/**
	 * Leaves org id and name null, so toJson fails in Long.parseLong until setOrgId supplies a
	 * numeric string.
	 */
	public CostItem(long id, int typeId) {
		this.id = id;
		this.typeId = typeId;
	}

	public CostItem(long id, String orgId, double unitCost, int typeId,
			boolean retire, String name) {
		this.id = id;
		this.orgId = orgId;
		this.unitCost = unitCost;
		this.retired = retire;
		this.typeId = typeId;
		this.name = name;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public double getUnitCost() {
		return this.unitCost;
	}

	public void setUnitCost(double unitCost) {
		this.unitCost = unitCost;
	}

	public String getOrgId() {
		return this.orgId;
	}

	public void setRetired(boolean retired) {
		this.retired = retired;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			// An id of -1 means none, so the "iD" key is left out of the JSON entirely.
			if (this.id != -1) {
				jsonObject.put("iD", this.id);
			}
			// The org id is sent as a number; a null or non-numeric string throws
			// NumberFormatException, which the JSONException handler below does not catch.
			jsonObject.put("orgID", Long.parseLong(this.orgId));
			jsonObject.put("isRetired", this.retired);
			jsonObject.put("name", this.name);
			jsonObject.put("unitCost", unitCost);
		} catch (JSONException e) {
			Log.e(TAG, "parser error", e);
		}

		return jsonObject;

	}

	/**
	 * Copies every field except the id into a new Product.
	 */
	public Product toRecord() {
		Product record = new Product();
		record.setTypeId(typeId);
		record.setRetired(retired);
		record.setName(name);
		record.setOrgId(orgId);
		record.setGroupId(groupId);
		record.setUnitCost(unitCost);

		return record;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public long getGroupId() {
		return groupId;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
}
