/*
 * Holds a field that is waiting to be created or deleted on the server, keyed by local ids until
 * toJson swaps them for server ids. toJson resolves the field's client first, then its farm,
 * letting the session check each through a ClientRequest or FarmRequest. It replaces clientId and
 * farmId with the contact ids it finds, so the farm request already receives the client's contact
 * id. Because of that swap, a caller that retries must restore the local ids first, as the field
 * service does. The accessors read and write the same fields, with orgId an alias of externalId.
 */
package com.welvavex.ag.nabu.field.sync;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.entity.Client;
import com.welvavex.ag.nabu.entity.Farm;
import com.welvavex.ag.nabu.entity.Field;
import com.welvavex.ag.nabu.wrapper.DataManager;

import java.io.IOException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class FieldRecord {
	private static final String TAG = "ACDC";
	
	private String externalId = null;
	private String name = null;
	
	/**
	 * -1 marks an unset id; toJson also treats -2 as absent and leaves it out of the body.
	 */
	private long clientId = -1;
	private long farmId = -1;
	private long fieldId = -1;
	private long id = -1;// server id, used in the delete URL
	
	private int type = 0;
	private double area = 0;
	private long updateUtc = -1;
	private long farmSyncId = -1;
	
	public FieldRecord(long fieldId, int type) {
		this.type = type;
		this.fieldId = fieldId;
	}

	public FieldRecord(String externalId, String name, long farmId,
			long clientId, long fieldId, int type) {
		this.externalId = externalId;
		this.name = name;
		this.farmId = farmId;
		this.clientId = clientId;
		this.fieldId = fieldId;
		this.type = type;
	}
	
	public String toJson(Context context, Session session)
			throws UnknownHostException, IOException {

		JSONObject json = new JSONObject();
		try {
			DataManager dm = DataManager.getInstance(context);
			
			//let the session check the field's client and reload it if that succeeds
			Client fieldClient = dm.getClientById(this.clientId);
			if (fieldClient != null) {
				// A client with contact id -2, or one that is not active, skips the session check
				// but still supplies its contact id below.
				if ((fieldClient.getContactId() != -2L)
						&& fieldClient.isActive()) {
					ClientRequest clientRequest = new ClientRequest(
							this.externalId, fieldClient.getName(),
							fieldClient.getId(), fieldClient.getTier());
					if (session.checkClient(clientRequest)) {
						fieldClient = dm.getClientById(this.clientId);
					}
				}

				// From here clientId holds the client's contact id; if no client was found it
				// keeps its previous value.
				this.clientId = fieldClient.getContactId();
			}

			//let the session check the field's farm and reload it if that succeeds
			Farm fieldFarm = dm.getFarmById(this.farmId);
			if (fieldFarm != null) {
				if ((fieldFarm.getContactId() != -2L)
						&& fieldFarm.isNotClosed()) {
					FarmRequest newFarmContact = new FarmRequest(
							this.externalId, fieldFarm.getName(),
							this.clientId, fieldFarm.getId(),
							fieldFarm.getStatus());
					if (session.checkFarm(newFarmContact)) {
						fieldFarm = dm.getFarmById(this.farmId);
					}
				}

				this.farmId = fieldFarm.getContactId();
			}

			json.put("name", name);
			// Ids of -1 or -2 are left out, so an unresolved farm or client yields a body with
			// only the name and possibly the area.
			if ((farmId != -1) && (farmId != -2)) {
			    json.put("farmID", farmId);
			}
							
			if ((clientId != -1) && (clientId != -2)) {
			    json.put("clientID", clientId);
			}
			
			// An area of 0 is sent; only negative values are omitted.
			if(area >= 0)
			    json.put("area", area);
			
		} catch (JSONException e) {
			// A JSONException is only logged, and whatever was put so far is returned.
			Log.e(TAG, "paser error", e);
		}

		return json.toString();
	}
	/**
	 * Converts the field record to a Field object.
	 * @return Field
	 */
	public Field toEntity() {
		
		Field field = new Field();
		field.setName(name);
		// farmId is taken as it stands: the local id before toJson, and the farm's contact id
		// after toJson has found the farm.
		field.setFarmKey(Long.valueOf(farmId));
		field.setExternalId(externalId);
		field.setArea(Double.valueOf(area));
		
		return field;
	}
	
	public long getClientId() {
		return clientId;
	}

	public void setClientId(long clientId) {
		this.clientId = clientId;
	}

	public long getFarmId() {
		return farmId;
	}

	public void setFarmId(long farmId) {
		this.farmId = farmId;
	}

	public long getFieldId() {
		return fieldId;
	}

	public void setFieldId(long fieldId) {
		this.fieldId = fieldId;
	}

	public int getType() {
		return type;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public long getId() {
		return id;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public double getArea() {
		return area;
	}

	public void setArea(double area) {
		this.area = area;
	}

	public long getUpdateUtc() {
	    return updateUtc;
	}
	public void setUpdateUtc(long updateUtc) {
	    this.updateUtc = updateUtc;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrgId(String orgId) {
		this.externalId = orgId;
	}

	public String getOrgId() {
		return externalId;
	}

	public void setFarmSyncId(long farmSyncId) {
		this.farmSyncId = farmSyncId;
	}

	public long getFarmSyncId() {
		return farmSyncId;
	}
}
