/*
 * Turns the server's field JSON into Field entities and collects each field's boundaries for later
 * saving. parseFields walks a top-level array, builds fields with createField, writes the
 * accumulated list through DataManager and returns the array length so the caller can page.
 * saveField applies the reply to one FieldRecord, taking name, local id, farm and area from the
 * record and writing the server id back onto it. createField hands a non-empty "boundary" object
 * to FieldBoundaryParser through parseBoundary. parseBoundary appends the results to the caller's
 * list when one is given.
 */
package com.welvavex.ag.nabu.field.parse;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.boundary.FieldBoundaryParser;
import com.welvavex.ag.nabu.field.sync.FieldRecord;
import com.welvavex.ag.nabu.entity.Boundary;
import com.welvavex.ag.nabu.entity.Client;
import com.welvavex.ag.nabu.entity.Farm;
import com.welvavex.ag.nabu.entity.Field;
import com.welvavex.ag.nabu.wrapper.DataManager;

import java.util.List;

import org.json.JSONException;

/**
 * Parses the server's field responses.
 */
public class FieldParser extends BaseParser {
	private static final String TAG = "ACDC";

	private static final String FIELD_LIST_KEY    = "fieldList";
	public static final String  NAME_KEY          = "name";
	public static final String  CLIENT_ID_KEY     = "clientID";
	public static final String  FARM_ID_KEY       = "farmID";
	
	public static final String  IS_RETIRED_KEY    = "isRetired";
	public static final String  AREA_KEY          = "area";
	public static final String  BOUNDARY_KEY      = "boundary";
	
	public static final String  UPDATE_UTC_KEY    = "updateUTC";
	
	
	private static final String ID_KEY            = "iD";
	private static final String BOUNDARY_UTC_KEY  = "boundaryUTC";
	
	private transient FieldBoundaryParser boundaryParser = new FieldBoundaryParser();
	
	/**
	 * @return int number of fields in the response
	 */
	public int parseFields(String jsonString, Context context, String regionCode, List<Boundary> boundaryList, List<Field> fieldList){
		// Unlike the client and farm responses, the body is the array itself, not an object
		// holding a list key.
		if ((jsonString == null) || (jsonString.length() == 0)) {
			Log.i(TAG, "json string is null");
			return 0;
		}

		int idaFieldArraySize = 0;
		
		try {
			Session session = Session.getInstance(context);

			if (session.getUsername() == null) {
				Log.e(TAG, " No username are stored in readFieldsResponse");
				return 0;
			}

			JsonArrayWrapper fields = new JsonArrayWrapper(jsonString);
			
			DataManager dm = DataManager.getInstance(context);
			
			// The count is the raw array length, so fields dropped by createField still count: a
			// page of 500 entries with 3 skipped returns 500. If a JSONException hits inside the
			// loop, this length is still returned.
			idaFieldArraySize = fields.length();			
			for (int i = 0; i < idaFieldArraySize; i++) {
				String fieldString = fields.getString(i);
				Field field = createField(fieldString, context, regionCode, false , boundaryList);
				// fieldList belongs to the caller and keeps growing across pages, so the write
				// after the loop covers every field collected so far, not only this page's.
				if (field != null) {
					fieldList.add(field);
				}
			}
	
			//save fields here, the boundries will be saved later with the field_id key
			dm.insertOrUpdateFields(fieldList, regionCode);
			
		} catch (JSONException e) {
			Log.e(TAG, "paser error", e);
		}
		
		return idaFieldArraySize;
	}

	/**
	 * Saves a field from a server response.
	 * @param responseText server response
	 * @param context application Context
	 * @param fieldRecord
	 * @return Field
	 */
	public Field saveField(String responseText, Context context,
			FieldRecord fieldRecord) {
		DataManager dm = DataManager.getInstance(context);
		
		// true skips the client and farm lookup, and null drops the parsed boundaries; a null
		// result comes from a stored field with status 4 or a parse error, and nothing is saved.
		Field field = createField(responseText, context, fieldRecord.getExternalId(), true, null);
		if (field == null) {
			return null;
		}
		// The record keeps the server's id, which deleteField puts into the item URL.
		fieldRecord.setId(field.getContactId().longValue());
		field.setName(fieldRecord.getName());
		field.setId(Long.valueOf(fieldRecord.getFieldId()));
		long farmId = fieldRecord.getFarmId();
		// A farm id of -2 switches to the single-argument farm lookup keyed by the record's
		// updateUtc value; any other id is looked up within the record's region.
		if (farmId == -2) {
			field.setFarm(dm.getFarmById(fieldRecord.getUpdateUtc()));
		}else
		{
			field.setFarm(dm.getFarmById(farmId, fieldRecord.getExternalId()));
		}
		
		field.setExternalId(fieldRecord.getExternalId());
		field.setArea(Double.valueOf(fieldRecord.getArea()));
		dm.insertOrUpdateField(field);
		
		return field;
	}

	
	/**
	 * @return Field from the passed in json formated string of field
	 */
	private Field createField(String fieldString, Context context, String regionCode, boolean saveFieldRequest , List<Boundary> boundaryList) {
		Field field = null;
		try {
			DataManager dm = DataManager.getInstance(context);
			
			JsonObjectWrapper fieldJson = new JsonObjectWrapper(fieldString);
		
			// The inherited registrationId replaces the JSON id whenever isStored() is true.
			String idStr = isStored() ? String.valueOf(registrationId) : fieldJson
					.getString(ID_KEY);
			long farmId = fieldJson.getLong(FARM_ID_KEY);
			String nameStr = fieldJson.getString(NAME_KEY);
			long clientId = fieldJson.getLong(CLIENT_ID_KEY);		
			String boundaryUTC = fieldJson.getString(BOUNDARY_UTC_KEY);
			boolean isRetired = fieldJson.getBoolean(IS_RETIRED_KEY);
			double area = fieldJson.readDouble(AREA_KEY);
			// An area of -1 from readDouble is stored as 0.0.
			if(area == -1)
			    area= 0.0;
		
			field = new Field();
			long contactId = Long.parseLong(idStr);
			field.setContactId(Long.valueOf(contactId));
			field.setName(nameStr);
			field.setNotes(boundaryUTC);
			field.setStatus(Integer.valueOf(3));
			field.setActive(Boolean.valueOf(isRetired));
			field.setArea(Double.valueOf(area));		
			
			if (!saveFieldRequest) {
				Client client = dm.getClientById(clientId, regionCode);
				if (client == null) {
					client = dm.getDefaultClient(regionCode);
				}
				Farm farm = dm.getFarmById(farmId, regionCode);
				if (farm == null) {
					// A missing farm falls back to the default farm of the resolved client, which
					// itself may be the region's default client.
					farm = dm.getDefaultFarm(client.getId().longValue(), regionCode);
				}
				field.setFarm(farm);
			}
			//keep the local id of an already stored field
			Field storedField = dm.getFieldById(contactId, regionCode);
			if (storedField != null) {
				// Returning null here makes parseFields leave the field out and makes saveField
				// return null without saving.
				if (storedField.getStatus().intValue() == 4) {
					//a stored field with status 4 is skipped
					return null;
				}
				field.setId(storedField.getId());
			}
			
			field.setExternalId(regionCode);
			
			String boundary = fieldJson.getString(BOUNDARY_KEY);
			if (boundary == null || boundary.trim().length() == 0) {
				// A field without boundary text is returned complete, with nothing added to the
				// boundary list.
				return field;
			}
			
			JsonObjectWrapper boundaryJson = new JsonObjectWrapper(boundary);
			// The boundaries are keyed by idStr, the server id, not by the local row id.
			parseBoundary(idStr, boundaryUTC ,context, regionCode, boundaryJson, dm, boundaryList);
			
		} catch (JSONException e) {
			Log.e(TAG, "paser error", e);
		}

		return field;
	}

	private void parseBoundary(String idStr,
			String boundaryTimeStamp,
			Context context,
			String regionCode,
			JsonObjectWrapper boundaryJson, 
			DataManager dm,
			List<Boundary> boundaryList) {
		
		List<Boundary> boundaries = boundaryParser.toFieldBoundaries(dm, regionCode, idStr, 
				boundaryTimeStamp, boundaryJson);
		
		// A null target list, as saveField passes, discards the converted boundaries.
		if ((boundaryList != null) && (boundaries != null)) {
			boundaryList.addAll(boundaries);
		}
	}

}
