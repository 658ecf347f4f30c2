/*
 * Turns the server's farm JSON into Farm entities and writes them through DataManager, in the same
 * way as the client parser. parseFarms builds every entry of "farmList" with createFarm, deletes
 * the region's stored farms missing from that list, then inserts or updates the rest. saveFarm
 * stores the reply to one FarmRequest and sets the owner itself, so it asks createFarm to skip the
 * owner lookup. createFarm keeps the local id of a farm already stored under the same contact id
 * and region. It links the owner from the JSON "clientID", falling back to the region's default
 * client.
 */
package com.welvavex.ag.nabu.field.parse;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.field.sync.FarmRequest;
import com.welvavex.ag.nabu.entity.Client;
import com.welvavex.ag.nabu.entity.Farm;
import com.welvavex.ag.nabu.wrapper.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FarmParser extends BaseParser {
	private static final String TAG = "ACDC";

	private static final String FARM_LIST_KEY    = "farmList";
	public static final String NAME_KEY          = "name";
	private static final String ID_KEY           = "iD";
	public static final String CLIENT_ID_KEY     = "clientID";
	public static final String IS_RETIRED_KEY    = "isRetired";
	
    
	public void parseFarms(String jsonString, Context context, String regionCode) {

		if ((jsonString == null) || (jsonString.length() == 0)) {
			Log.i(TAG, "json string is null");
			return;
		}

		try {
			// The JSON is parsed before the username check here, so a malformed string is logged
			// as a parse error even when no user is stored.
			JsonObjectWrapper json = new JsonObjectWrapper(jsonString);
			Session session = Session.getInstance(context);

			if (session.getUsername() == null) {
				Log.e(TAG, " No username are stored in readAlertResponse");
				return;
			}

			JsonArrayWrapper farms = new JsonArrayWrapper(
					json.getString(FARM_LIST_KEY));
			
			List<Farm> farmList = new ArrayList<Farm>(farms.length());
		
			DataManager dm = DataManager.getInstance(context); 
			
			int farmArraySize = farms.length();
			for (int i = 0; i < farmArraySize; i++) {
				String farmString = farms.getString(i);
				// false makes createFarm resolve the owner from the JSON client id.
				Farm farm = createFarm(farmString, context, regionCode, false);
				farmList.add(farm);
			}
			
			//delete farms not in returned farms
			dm.deleteFarmsNotInList(farmList, regionCode);
			
			//insert or update farms in returned farms
			dm.insertOrUpdateFarms(farmList, regionCode);
			
		} catch (JSONException e) {
			Log.e(TAG, "paser error", e);
		}
	}

	/**
	 * Stores the server's answer to a FarmRequest on the farm's local row (the request's owner id).
	 * The owner is the client whose server id the request's local id holds after toJson, rather
	 * than the JSON clientID, and the request's external id serves as the region code.
	 */
	public Farm saveFarm(String responseText, Context context,
			FarmRequest farmRequest) {
		// Passing true leaves the owner unset so the request's values below decide it; the
		// external id serves as the region for the stored-farm lookup.
		Farm farm = createFarm(responseText, context, farmRequest.getExternalId(), true);
		
		DataManager dm = DataManager.getInstance(context); 
		
		farm.setName(farmRequest.getName());
		farm.setId(Long.valueOf(farmRequest.getOwnerId()));
		long ownerId = farmRequest.getLocalId();
		farm.setOwnerId(Long.valueOf(ownerId));
		farm.setOwner(dm.getClientById(ownerId, farmRequest.getExternalId()));
		// The type code gets the request's external id, the same value createFarm already wrote
		// from its region argument.
		farm.setTypeCode(farmRequest.getExternalId());
		dm.insertOrUpdateFarm(farm);
		
		return farm;
	}
	
	/**
	 * @return Farm parsed from the json formated string
	 */
	private Farm createFarm(String farmString, Context context, String regionCode, boolean skipUpdateClient) {
		Farm farm = null;
		try {
			JsonObjectWrapper farmJson = new JsonObjectWrapper(farmString);
			// With the inherited isStored() true, the inherited registrationId replaces the JSON
			// "iD" as contact id.
			String idStr = isStored() ? String.valueOf(registrationId) : farmJson
					.getString(ID_KEY);
			String nameStr = farmJson.getString(NAME_KEY);
			long clientId = farmJson.getLong(CLIENT_ID_KEY);
			boolean isActive = farmJson.getBoolean(IS_RETIRED_KEY);

			DataManager dm = DataManager.getInstance(context); 
			
			farm = new Farm();
			long contactId = Long.parseLong(idStr);
			farm.setContactId(Long.valueOf(contactId));
			farm.setStatus(Integer.valueOf(3));
			farm.setName(nameStr);
			farm.setOwnerId(Long.valueOf(clientId));
			farm.setArchived(Boolean.valueOf(isActive));
			if (!skipUpdateClient) {
				Client client = dm.getClientById(clientId, regionCode);
				// An unknown client id falls back to DataManager's default client for the region.
				farm.setOwner(client == null ? dm.getDefaultClient(regionCode) : client);
			}
			//keep the local id of an already stored farm
			Farm storedFarm = dm.getFarmById(contactId, regionCode);
			if (storedFarm != null) {
				farm.setId(storedFarm.getId());
			}
			farm.setTypeCode(regionCode);
		} catch (JSONException e) {
			Log.e(TAG, "paser error", e);
		}
		return farm;
	}
}
