/*
 * Reads asset replies in three forms: a top-level array of assets, a status reply with
 * "resultCode" and "assetList", and a single asset returned after a local AssetRecord is sent.
 * parseSingleAsset turns one asset object into an Asset. It links the asset to its make and reuses
 * the local asset id of any stored asset with the same owner id. parseAssetList and
 * updateAssetRecord build on it before writing through DataManager. Status entries go through
 * parseVehicleStatusList and parseVehicleStatus, which map each field into a slot of AssetStatus.
 */
package com.welvavex.ag.nabu.asset.response;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.core.asset.model.AssetRecord;
import com.welvavex.ag.nabu.entity.Asset;
import com.welvavex.ag.nabu.entity.AssetStatus;
import com.welvavex.ag.nabu.entity.AssetMake;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AssetResponseParser extends BaseParser {

	public static final String KEY_SERIAL_NUMBER = "serialNumber";
	public static final String KEY_NAME = "name";
	public static final String KEY_MAKE_CODE = "makeCode";
	public static final String KEY_TYPE_ID = "typeID";
	public static final String KEY_ICON_ID = "iconID";
	public static final String KEY_ORG_ID = "orgID";
	public static final String KEY_UNIT_COST = "unitCost";
	public static final String KEY_MAKE = "make";
	public static final String KEY_CODE = "code";
	public static final String KEY_NAME_ALT = "name";
	public static final String KEY_GROUP = "group";
	public static final String KEY_ASSET_LIST = "assetList";
	public static final String KEY_UPDATED_UTC = "updatedUTC";
	public static final String KEY_IS_RETIRED = "isRetired";
	private static final String KEY_ID = "iD";
	private static final String KEY_ASSET_ID = "assetID";
	private static final String KEY_LATITUDE = "latitude";
	private static final String KEY_LONGITUDE = "longitude";
	private static final String KEY_SPEED = "speed";
	private static final String KEY_HEADING = "heading";
	private static final String KEY_ENGINE_HOURS = "engineHours";
	private static final String KEY_STATUS = "status";
	private static final String KEY_APPLIED_OFFSET = "appliedOffset";
	private static final String KEY_ALARM_COUNT = "alarmCount";
	private static final String KEY_NEXT_BOOKMARK_UTC = "nextBookmarkUTC";
	private static final String TAG = "ACDC";

	/**
	 * Each array element is parsed as a single asset for the given organisation. The batch then
	 * replaces that organisation's assets and is saved.
	 */
	public void parseAssetList(String jsString, Context context, String userOrg) {

		if (jsString != null && jsString.length() != 0) {
			try {
				Session session = Session.getInstance(context);

				String userId = session.getUserName();

				if (userId == null) {

					Log.e(TAG,
							"readAssetResponse of asset no user name found");
					return;
				}

				JsonArrayWrapper jaAssets = new JsonArrayWrapper(jsString);

				List<Asset> assets = new ArrayList<Asset>(jaAssets.length());
				DataManager dm = DataManager.getInstance(context);
				// the syncs that refresh assets run at once: each looks up and stores in turn
				synchronized (dm) {
					// Lookup and store happen inside one lock on the DataManager instance, so
					// another thread locking the same object cannot see the list half replaced.
					for (int i = 0; i < jaAssets.length(); i++) {
						Asset asset = parseSingleAsset(jaAssets.getString(i),
								context, userOrg);
						// One entry that cannot be parsed abandons the whole batch, so neither
						// replaceAssets nor saveAssets runs.
						if (asset == null) {
							Log.e(TAG, "readAssetResponse of asset entry could not be parsed");
							return;
						}

						// update asset id
						Asset existingAsset = dm.getAssetByKey(
								asset.getOwnerId().longValue(), userOrg);

						if (existingAsset != null) {
							asset.setAssetId(existingAsset.getAssetId());
						}
						assets.add(asset);
					}

					dm.replaceAssets(assets, userOrg);
					dm.saveAssets(assets);
				}
			} catch (JSONException e) {
				Log.e(TAG, "paser error", e);
			}
		} else {
			Log.i(TAG, "json string is null");
		}
	}

	/**
	 * Statuses are saved only when "resultCode" is exactly "Success"; any other value is just
	 * logged.
	 */
	public void parseAssetStatus(String jsString, Context context, String userOrg) {

		if (jsString != null && jsString.length() != 0) {
			try {
				JsonObjectWrapper jaAssetsSts = new JsonObjectWrapper(jsString);
				boolean ret = jaAssetsSts.getString("resultCode").equals(
						"Success");
				if (!ret) {

					Log.i(TAG, "Get Asset Status success return false");
				} else {
					DataManager.getInstance(context).saveAssetStatuses(parseVehicleStatusList(jaAssetsSts, context, userOrg));
				}

			} catch (JSONException e) {
				Log.e(TAG, "paser error", e);
			}
		} else {
			Log.i(TAG, "json string is null");
		}
	}

	/**
	 * Returns null for null input. An entry that fails to parse is skipped rather than ending the
	 * loop. A JSONException while reading "assetList" gives null, while one after the list exists
	 * gives the entries collected so far.
	 */
	private List<AssetStatus> parseVehicleStatusList(JsonObjectWrapper json,
			Context context, String orgID) {
		JsonArrayWrapper jaAsts = null;
		List<AssetStatus> statusList = null;
		if (json == null) {
			return statusList;
		}

		try {

			jaAsts = new JsonArrayWrapper(json.getString(KEY_ASSET_LIST));
			statusList = new ArrayList<AssetStatus>(jaAsts.length());

			for (int i = 0; i < jaAsts.length(); i++) {
				AssetStatus vs = parseVehicleStatus(jaAsts.getObject(i));
				if (vs != null) {
					// The organisation id is written into the status code of every kept status.
					vs.setStatusCode(orgID);
					statusList.add(vs);
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "paser error", e);
		}
		return statusList;
	}

	/**
	 * Returns null for null input and on a JSON error. The setters run only after every key has
	 * been read.
	 */
	private AssetStatus parseVehicleStatus(JsonObjectWrapper json) {
		AssetStatus assetStatus = null;
		if (json == null) {

			Log.e(TAG, "getVehicleStatus return null :" + json + ",");

			return assetStatus;

		}

		try {

			assetStatus = new AssetStatus();

			long iD = json.getLong(KEY_ID);

			String date = json.getString(KEY_UPDATED_UTC);

			double lat = json.getDouble(KEY_LATITUDE);
			double lon = json.getDouble(KEY_LONGITUDE);
			double spd = json.getDouble(KEY_SPEED);
			double heading = json.getDouble(KEY_HEADING);
			double hour = json.getDouble(KEY_ENGINE_HOURS);
			String status = json.getString(KEY_STATUS);
			double ao = json.getDouble(KEY_APPLIED_OFFSET);
			int alarmCount = json.getInt(KEY_ALARM_COUNT);

			if (assetStatus != null) {
				// Readings go into general-purpose slots: latitude to minimum, longitude to
				// maximum, speed to average, heading to total, engine hours to weight, alarm count
				// to depth and applied offset to height. An alarm count of 3 is stored as depth
				// 3.0. The id serves both as id and as sort order.
				assetStatus.setDate(AndroidUtils.parseDate(date));
				assetStatus.setMinimum(lat);
				assetStatus.setMaximum(lon);
				assetStatus.setAverage(spd);
				assetStatus.setTotal(heading);
				assetStatus.setNote(status);
				assetStatus.setWeight(hour);
				assetStatus.setDepth(Double.valueOf(alarmCount));
				assetStatus.setHeight(ao);
				assetStatus.setId(iD);
				assetStatus.setSortOrder(iD);

			}

		} catch (JSONException e) {
			Log.e(TAG, "paser error", e);
			assetStatus = null;
		}

		return assetStatus;
	}

	/**
	 * The record's label is passed as the organisation used for make and asset lookups. The
	 * server's owner id becomes the record id, which toIdJson later sends. The local record's
	 * values then overwrite the parsed asset before it is saved, so only the owner id, serial
	 * number, active flag and sort order come from the reply.
	 */
	public void updateAssetRecord(String jsString, Context context,
			AssetRecord record) {

		Asset ea = this.parseSingleAsset(jsString, context, record.getLabel());
		if (ea == null) {
			Log.e(TAG, "updateAssetRecord reply could not be parsed");
			return;
		}

		DataManager dm = DataManager.getInstance(context);
		record.setRecordId(ea.getOwnerId().longValue());

		ea.setAssetId(record.getAssetKey());
		ea.setLabel(record.getName());
		ea.setOrgId(record.getOrgId());
		ea.setCode(record.getMakeCode());
		ea.setTypeId(record.getTypeId());
		ea.setPlantId(record.getIconId());
		ea.setGroupId(record.getGroupId());
		ea.setStatus(record.getLabel());
		double cost = record.getUnitCost();
		// A unit cost of -1, the record's unset value, is saved as 0; 12.5 is saved unchanged.
		ea.setWeight(cost != -1 ? cost : 0);

		dm.saveAsset(ea);

	}

	/**
	 * Returns null for null or empty input, and also when a JSONException occurs before the Asset
	 * is created. Every required key is read before creation. An error while reading the embedded
	 * make or group comes later and returns an Asset that is only partly filled.
	 */
	public Asset parseSingleAsset(String jsString, Context context,
			String userOrg) {

		Asset a = null;

		if (jsString == null || jsString.length() == 0) {

			Log.i(TAG, "readSingleVehicleFromResponse json string is null");
			return a;
		}

		try {

			DataManager dm = DataManager.getInstance(context);

			JsonObjectWrapper jaAsset = new JsonObjectWrapper(jsString);

			// The id comes from "assetID" when the key is present, otherwise from "iD".
			long assetId = jaAsset.hasKey(KEY_ASSET_ID) ? jaAsset
					.getLong(KEY_ASSET_ID) : jaAsset.getLong(KEY_ID);

			String name = jaAsset.getString(KEY_NAME);
			String makeCode = jaAsset.getString(KEY_MAKE_CODE);
			long typeID = jaAsset.getLong(KEY_TYPE_ID);
			long iconID = jaAsset.getLong(KEY_ICON_ID);
			double unitCost = jaAsset.getDouble(KEY_UNIT_COST);
			String serialnumber = jaAsset.getString(KEY_SERIAL_NUMBER);
			boolean isRetired = jaAsset.getBoolean(KEY_IS_RETIRED);
			String orgID = jaAsset.getString(KEY_ORG_ID);

			a = new Asset();

			a.setOwnerId(assetId);
			a.setUnit(serialnumber);
			a.setLabel(name);
			a.setCode(makeCode);
			a.setTypeId(typeID);

			// An embedded "make" object is matched or created by its code and name. Without it,
			// the stored make is looked up by the top-level make code. In both cases the make's id
			// goes into the asset's org id field.
			JsonObjectWrapper jaMake = jaAsset.optObject(KEY_MAKE);
			if (jaMake != null) {
				AssetMake make = dm.getOrCreateAssetMake(
						jaMake.getString(KEY_CODE),
						jaMake.getString(KEY_NAME_ALT), userOrg);
				if (make != null) {
					a.setOrgId(make.getId());
				}
			} else {
				AssetMake make = dm.getAssetMake(makeCode, userOrg);
				if (make != null) {
					a.setOrgId(make.getId());
				}
			}

			JsonObjectWrapper jagrp = jaAsset.optJsonObject(KEY_GROUP);
			long grpID = 0;
			// With no group object the asset's group id is left unset; 0 is never written.
			if (jagrp != null) {
				grpID = jagrp.getLong(KEY_ID);
				a.setGroupId(grpID);
			}
			a.setPlantId(iconID);
			a.setStatus(userOrg);
			// A unit cost of -1 becomes 0, as in updateAssetRecord.
			a.setWeight(unitCost != -1 ? unitCost : 0);
			a.setSortOrder(3);
			// The active flag receives the value of "isRetired" unchanged.
			a.setActive(isRetired);

			// update asset id
			Asset item = dm.getAssetByKey(assetId, userOrg);
			if (item != null) {
				a.setAssetId(item.getAssetId());
			}
		} catch (JSONException jse) {
			Log.e(TAG, "paser error", jse);
		}
		return a;
	}
}
