/*
 * Turns a server JSON array of grown crops into GrownCrop entities and saves them through
 * DataManager in one batch. parseGrownCropList checks the body and the session's username. It then
 * maps each element with parseGrownCrop, which reads the values by key and marks the entity with
 * the server id and the caller's label.
 */
package com.welvavex.ag.nabu.a.growncrop.response;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.entity.GrownCrop;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class GrownCropListParser extends BaseParser {

	private static final String TAG = "ACDC";
	private static final String ID_KEY = "iD";
	private static final String FIELD_ID_KEY = "fieldID";
	private static final String CROP_SEASON_ID_KEY = "cropSeasonID";
	private static final String AREA_KEY = "area";
	private static final String BOUNDARY_KEY = "boundary";
	private static final String FIRST_PLANT_UTC_KEY = "firstPlantUTC";
	private static final String LAST_HARVEST_UTC_KEY = "lastHarvestUTC";
	private static final String IS_RETIRED_KEY = "isRetired";
	private static final String YIELD_GOAL_KEY = "yieldGoal";
	private static final String BOUNDARY_UTC_KEY = "boundaryUTC";

	// Parses a JSON array of grown crops and stores them for the current user
	public void parseGrownCropList(String response, Context context, String label) {

		// A null or empty body returns before DataManager or Session is touched.
		if (response == null || response.length() == 0) {
			Log.i(TAG, "readGrowGropResponse json string is null");
			return;
		} else {

			try {
				JsonArrayWrapper json = new JsonArrayWrapper(response);
				JsonObjectWrapper grownCropObject;

				int numberofItems = json.length();
				// The list is sized to the array length up front; an empty array still reaches the
				// insert call, with an empty list.
				List<GrownCrop> listOfItems = new ArrayList<GrownCrop>(numberofItems);

				DataManager dbAdapter = DataManager.getInstance(context);

				Session session = Session.getInstance(context);

				// The username is only checked for null; when it is missing the method returns and
				// nothing is saved.
				String username = session.getUsername();

				if (username == null) {
					Log.e(TAG, " No username are stored in readGrowGropResponse");
					return;
				} else {
					// A JSONException from any element jumps to the catch below and skips the
					// batch insert, so one bad element keeps the whole list from reaching
					// insertOrUpdateGrownCrops.
					for (int i = 0; i < numberofItems; i++) {
						grownCropObject = json.getObject(i);
						GrownCrop grownCrop = parseGrownCrop(grownCropObject, label, context);
						listOfItems.add(grownCrop);
					}
					dbAdapter.insertOrUpdateGrownCrops(listOfItems);
				}
			} catch (JSONException e) {
				Log.e(TAG, "paser error", e);
			}
		}

	}

	private GrownCrop parseGrownCrop(JsonObjectWrapper grownCropObject, String label, Context context) throws JSONException {

		long serverID = grownCropObject.getLong(ID_KEY);
		long fieldId = grownCropObject.getLong(FIELD_ID_KEY);
		// cropSeasonID is read as an int and widened to long, while the other ids are read as
		// longs.
		long cropSeasonId = grownCropObject.getInt(CROP_SEASON_ID_KEY);
		double area = grownCropObject.getDouble(AREA_KEY);
		double yeildGoal = grownCropObject.getDouble(YIELD_GOAL_KEY);
		String firstPlantUTC = grownCropObject.getString(FIRST_PLANT_UTC_KEY);
		Date firstPlantDate = AndroidUtils.parseDate(firstPlantUTC);
		String lastHarvestUTC = grownCropObject.getString(LAST_HARVEST_UTC_KEY);
		Date lastHarvestDate = AndroidUtils.parseDate(lastHarvestUTC);
		String boundaryUTC = grownCropObject.getString(BOUNDARY_UTC_KEY);
		AndroidUtils.parseDate(boundaryUTC);
		boolean isRetired = grownCropObject.getBoolean(IS_RETIRED_KEY);

		GrownCrop grownCrop = new GrownCrop();
		grownCrop.setServerId(serverID);
		// The server id is used as the local id too.
		grownCrop.setId(serverID);
		grownCrop.setSyncStatus(3);
		grownCrop.setFieldId(fieldId);
		grownCrop.setCropSeasonId(cropSeasonId);
		grownCrop.setFirstPlantDate(firstPlantDate);
		grownCrop.setLastHarvestDate(lastHarvestDate);
		grownCrop.setArea(area);
		grownCrop.setYieldGoal(yeildGoal);
		grownCrop.setRetired(isRetired);
		// Every crop in the list gets the same label from the caller.
		grownCrop.setLabel(label);

		return grownCrop;
	}
}
