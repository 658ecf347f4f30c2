/*
 * Turns a JSON array of commodity objects into Commodity entities and replaces the stored
 * commodities for one crop through DataManager. Parsing only runs when the session has a user
 * name. Each array element goes through parseCommodity, which copies the keyed values onto the
 * entity. It returns null when the text is empty, "null", or lacks a key. A JSONException raised
 * while reading the array stops the whole step before anything is stored.
 */
package com.welvavex.ag.nabu.commodity.parse;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.entity.Commodity;
import com.welvavex.ag.nabu.wrapper.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CommodityJsonParser extends BaseParser{

	private static final String logTag = "ACDC";	
	
	public static final String idKey = "iD";
	public static final String nameKey = "name";
	public static final String masterCropIdKey = "masterCropID";
	public static final String harvestDensityKey = "harvestDensity";
	public static final String standardMoistureKey = "standardMoisture";
	public static final String isDefaultHarvestKey = "isDefaultHarvest";	
	
	public CommodityJsonParser() {
		super();
	}
	
	/**
	 * Parse and store commodities.
	 * 
	 * @param json
	 *            JSON string
	 * @param context
	 *            application context
	 * @param cropId
	 *            crop ID
	 */
	public void parseAndStoreCommodities(String json, Context context, String cropId) {		
		// Null or empty input leaves the stored commodities unchanged.
		if ((null == json) || (0 == json.length())) {
			Log.i(logTag, "readAllCommodity json string is null");
		} else {
			try {
				// A missing user name skips both parsing and storing.
				String name = Session.getInstance(context).getUserName();
				if (name == null) {
					Log.e(logTag, "readAllCommodity of Commodity no user name found");					
				} else {
					DataManager dataManager = DataManager.getInstance(context);
					JsonArrayWrapper jsonArray = new JsonArrayWrapper(json);
					int length = jsonArray.length();
					// Elements that parseCommodity rejects are still added, as null entries, so
					// the list length always equals the array length.
					List<Commodity> commodityList = new ArrayList<Commodity>(length);
					for (int i = 0; i < length; i++) {
						Commodity commodity = parseCommodity(jsonArray.getString(i),cropId);
						commodityList.add(commodity);
					}
					// The replace step runs before the delete step. The delete step removes stored
					// commodities that are absent from the new list, so after both steps the store
					// matches the server response.
					dataManager.replaceCommodities(commodityList, cropId);
					dataManager.deleteCommoditiesNotIn(commodityList);
				}
			} catch (JSONException e) {				
				Log.e(logTag, "paser error", e);
			}			
		}
	}	

	/**
	 * Parse the Commodity.
	 * 
	 * @param json
	 *            JSON string
	 * @param cropId
	 *            crop ID
	 * @return Commodity Commodity
	 */
	public Commodity parseCommodity(String json, String cropId) {	
		Commodity commodity = null;
		// The literal text "null" is treated like an empty string, so a JSON null element yields a
		// null commodity instead of a parse attempt.
		if ((null == json) || (0 == json.length()) || json.equals("null")) {
			Log.i(logTag, "readCommodity json string is null");
		} else {
			// The commodity exists before parsing; a JSONException discards the partly filled
			// commodity, and the result is then null.
			commodity = new Commodity();
			try {
				JsonObjectWrapper jsonObject = new JsonObjectWrapper(json);
				Long id = jsonObject.getLong(idKey);
				commodity.setId(id);
				// The notes field receives the cropId argument, while the cropId field is read
				// from masterCropID in the JSON.
				commodity.setNotes(cropId);
				commodity.setName(jsonObject.getString(nameKey));
				commodity.setCropId(jsonObject.getLong(masterCropIdKey));
				commodity.setPrice(jsonObject.getDouble(harvestDensityKey));
				commodity.setCost(jsonObject.getDouble(standardMoistureKey));
				commodity.setActive(jsonObject.getBoolean(isDefaultHarvestKey));
			} catch (JSONException e) {				
				Log.e(logTag, "paser error", e);
				commodity = null;
			}			
		}		
		return commodity;
	}

}
