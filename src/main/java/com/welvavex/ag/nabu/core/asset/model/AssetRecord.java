/*
 * Holds an asset being created or edited on the device before it is sent to the server. Numeric
 * fields use -1 to mean "not set". toJson builds the request body and toIdJson sends the server
 * id. toEntity builds a local Asset from the record. recordId stays -1 until
 * AssetResponseParser.updateAssetRecord stores the server's owner id in it.
 */
package com.welvavex.ag.nabu.core.asset.model;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.entity.Asset;

import java.io.IOException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetRecord {

	private static final String TAG = "ACDC";
	/**
	 * The label is passed as the organisation when the server reply is parsed, and toEntity stores
	 * it in the Asset status field.
	 */
	private String label = null;
	private String serialNumber = null;
	private long typeId = -1;
	private String name = null;
	private String makeCode = null;
	private long groupId = -1;
	private long iconId = -1;
	private long assetId = -1;
	private long orgId = -1;
	private double unitCost = -1;
	private long recordId = -1;

	private int status = -1;

	/**
	 * Only the asset id and status are set; every other field keeps its -1 or null default.
	 */
	public AssetRecord(long assetId, int status) {
		this.assetId = assetId;
		this.status = status;
	}

	public AssetRecord(String label, String serialNumber, long typeId,
			String name, String makeCode, long orgId, long groupId,
			long iconId, long assetId, double unitCost, int status) {

		this.label = label;
		this.serialNumber = serialNumber;
		this.typeId = typeId;
		this.name = name;
		this.makeCode = makeCode;
		this.orgId = orgId;
		this.groupId = groupId;
		this.iconId = iconId;
		this.assetId = assetId;
		this.unitCost = unitCost;
		this.status = status;
	}

	/**
	 * Sends the record id under "ID", which is -1 until setRecordId has run.
	 */
	public String toIdJson() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("ID", recordId);
		return obj.toString();
	}

	public void setAssetId(long assetId) {
		this.assetId = assetId;
	}

	public long getAssetId() {
		return assetId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Only name, serial number, make code, icon id, type id and unit cost are sent. Label, group,
	 * organisation and status are never included. A null name, serial number or make code leaves
	 * that key out, because JSONObject.put with a null value removes the mapping. On a
	 * JSONException the keys put so far are still returned.
	 */
	public String toJson(Context context, Session session)
			throws UnknownHostException, IOException {
		JSONObject obj = new JSONObject();
		try {
			obj.put("name", name);
			obj.put("serialNumber", serialNumber);
			obj.put("makeCode", makeCode);
			obj.put("iconID", iconId);
			obj.put("typeID", typeId);
			obj.put("unitCost", unitCost);
		} catch (JSONException e) {
			Log.e(TAG, "paser error", e);
		}
		return obj.toString();
	}

	public String getName() {
		return name;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public long getTypeId() {
		return typeId;
	}

	public long getIconId() {
		return iconId;
	}

	public void setOrgId(long id) {
		this.orgId = id;
	}

	public long getOrgId() {
		return orgId;
	}

	public String getMakeCode() {
		return makeCode;
	}

	public long getGroupId() {
		return groupId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Unlike the parser, this copies a unit cost of -1 as it is, and the new entity always starts
	 * with active set to false.
	 */
	public Asset toEntity() {
		Asset asset = new Asset();
		asset.setPlantId(iconId);
		asset.setCode(makeCode);
		asset.setLabel(name);
		asset.setStatus(label);
		asset.setUnit(serialNumber);
		asset.setTypeId(typeId);
		asset.setOrgId(orgId);
		asset.setGroupId(groupId);
		asset.setWeight(unitCost);
		asset.setActive(false);
		return asset;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setTypeId(long typeId) {
		this.typeId = typeId;
	}

	public void setIconId(long iconId) {
		this.iconId = iconId;
	}

	public void setMakeCode(String makeCode) {
		this.makeCode = makeCode;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	/**
	 * Reads and writes the same field as getAssetId and setAssetId.
	 */
	public long getAssetKey() {
		return assetId;
	}

	public void setAssetKey(long assetId) {
		this.assetId = assetId;
	}

	public void setUnitCost(double cost) {
		this.unitCost = cost;
	}

	public double getUnitCost() {
		return unitCost;
	}

	public long getRecordId() {
		return recordId;
	}

	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}

}
