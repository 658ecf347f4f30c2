/*
 * Builds the export JSON array for assets, one object per asset, and first makes sure each asset
 * has a server key. An asset that is not yet synced is created on the server through a SyncTask.
 * If a background asset sync thread is running, the code waits for it and rereads the asset
 * instead. The duration in each object comes from the RecordAttribute at the same position in the
 * models list, while area and the charge flag are always fixed values.
 */
package com.welvavex.ag.nabu.export.json;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.core.asset.model.AssetRecord;
import com.welvavex.ag.nabu.entity.Asset;
import com.welvavex.ag.nabu.entity.RecordAttribute;
import com.welvavex.ag.nabu.sync.SyncTask;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetExporter extends BaseExporter {
	private static final String TAG = AssetExporter.class.getSimpleName();
	public static final String AREA = "area";
	public static final String ASSET_ID = "assetID";
	public static final String DURATION = "duration";
	public static final String CHARGE_BY_AREA = "chargeByArea";
	public static final boolean DEFAULT_CHARGE_FLAG = false;

	public AssetExporter(Context c) {
		super(c);
	}

	/**
	 * Joining the running background thread before rereading the asset from the database keeps the
	 * same record from being created twice, because that thread may already have stored an owner
	 * id and sort order. The asset is created here only if the reloaded copy is still not synced,
	 * and -1 is returned when creation fails.
	 */
	private long syncAsset(Asset asset, String token) throws Exception {
		long assetKey = asset.getOwnerId();
		if (AndroidUtils.isThreadRunning("Asset sync thread")) {
			Log.i(TAG, "vehicle sync thread running");
			AndroidUtils.getThread("Asset sync thread").join();
			Asset asset2 = database.getAsset(asset.getAssetId());
			assetKey = asset2.getOwnerId();
			if (!isSynced(assetKey, asset2.getSortOrder())) {
				assetKey = createAsset(asset2, token);
			} else {
				Log.i(TAG, "vehicle synced in background thread");
			}
		} else {
			assetKey = createAsset(asset, token);
		}
		return assetKey;
	}

	/**
	 * start(false) runs the sync and reports success, after which the record id on the AssetRecord
	 * is the server key. On failure -1 is returned, and buildJsonArray writes that -1 as the
	 * assetID.
	 */
	private long createAsset(Asset asset, String token) throws Exception {
		long assetKey;
		AssetRecord ncro = new AssetRecord(token, asset.getUnit(), asset.getTypeId(),
				asset.getLabel(), asset.getCode(), asset.getIconId(),
				asset.getGroupId(), asset.getPlantId(), asset.getAssetId(),
				asset.getWeight(), 1);
		SyncTask task = new SyncTask(syncManager, ncro, token);
		boolean isRecordSynced = task.start(false);
		if (isRecordSynced) {
			assetKey = ncro.getRecordId();
		} else {
			assetKey = -1;
			Log.e(TAG, "getAssetJSONRequest - " + asset.getLabel()
					+ "vehicle not synced");
		}
		return assetKey;
	}
	
	/**
	 * Assets and models are paired by index, so models needs at least as many entries as
	 * currentAssetList, or models.get throws IndexOutOfBoundsException. A null or empty asset list
	 * returns an empty array.
	 */
	public JSONArray buildJsonArray(List<Asset> currentAssetList, List<RecordAttribute> models, String token) throws Exception {
		JSONArray list =  new JSONArray();
		if (currentAssetList != null && currentAssetList.size() != 0) {
			int modelCount = 0;
			for (Asset asset : currentAssetList) {
				JSONObject json = new JSONObject();
				long assetID = asset.getOwnerId();
				if (!isSynced(assetID, asset.getSortOrder())) {
					assetID = syncAsset(asset, token);
				}
				json.put(ASSET_ID, assetID);
				// The last child with entry key 16 wins. For example, "2.5" gives a duration of
				// 2.5, a missing attribute or blank text leaves 0, and non-numeric text throws
				// NumberFormatException.
				RecordAttribute duration = findLastByType(
						models.get(modelCount),
						16);
				double vehicleDuration = 0;
				if (duration != null) {
					String modelValue = duration.getValue();
					if (modelValue != null && modelValue.trim().length() != 0) {
						vehicleDuration = Double.parseDouble(modelValue);
					}
				}
				json.put(DURATION, vehicleDuration);
				json.put(AREA, 0.0);
				json.put(CHARGE_BY_AREA, DEFAULT_CHARGE_FLAG);
				list.put(json);
				modelCount++;
			}
		}
		return list;
	}
}
