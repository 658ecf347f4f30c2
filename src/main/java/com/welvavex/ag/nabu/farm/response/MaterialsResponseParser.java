package com.welvavex.ag.nabu.farm.response;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.activity.NabuSettingsActivity;
import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.entity.Material;
import com.welvavex.ag.nabu.resource.NutrientData;
import com.welvavex.ag.nabu.sync.model.MaterialRecord;
import com.welvavex.ag.nabu.wrapper.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Reads the Materials and TankMix replies and the reply to an added material. A material is
 * {iD, name, typeID, formID, purchaseUofMID, appliedUofMID, unitCost, defaultTargetRate,
 * conversionFactor, density, masterCropID, activeIngredient, ePANumber, purity, subType,
 * normalMeshPercentage, abnormalMeshPercentage, nutrients:[{nutrientID, percentage}]}; every key
 * but iD and name may be left out. As in MaterialRecord.toJson, type 1 is seed, 2 fertilizer,
 * 3 lime and 4 chemical, and the default target rate travels scaled by 10000.
 */
public class MaterialsResponseParser extends BaseParser {

	private static final String TAG = "ACDC";
	private static final String KEY_ID = "iD";
	private static final String KEY_NAME = "name";
	private static final String KEY_TYPE_ID = "typeID";
	private static final String KEY_FORM_ID = "formID";
	private static final String KEY_PURCHASE_UOFM_ID = "purchaseUofMID";
	private static final String KEY_APPLIED_UOFM_ID = "appliedUofMID";
	private static final String KEY_UNIT_COST = "unitCost";
	private static final String KEY_TARGET_RATE = "defaultTargetRate";
	private static final String KEY_CONVERSION_FACTOR = "conversionFactor";
	private static final String KEY_DENSITY = "density";
	private static final String KEY_MASTER_CROP_ID = "masterCropID";
	private static final String KEY_ACTIVE_INGREDIENT = "activeIngredient";
	private static final String KEY_EPA_NUMBER = "ePANumber";
	private static final String KEY_PURITY = "purity";
	private static final String KEY_SUB_TYPE = "subType";
	private static final String KEY_NORMAL_MESH = "normalMeshPercentage";
	private static final String KEY_ABNORMAL_MESH = "abnormalMeshPercentage";
	private static final String KEY_NUTRIENTS = "nutrients";
	private static final String KEY_NUTRIENT_ID = "nutrientID";
	private static final String KEY_PERCENTAGE = "percentage";
	private static final double TARGET_RATE_SCALE = 10000;

	/**
	 * The default target rate typed by the user, converted by the area unit of the settings in
	 * the same way the background material sync converts a stored rate.
	 */
	public static double getSettingDouble(Context context, double value) {
		return NabuSettingsActivity.parseConvertedValue(context, 7, String.valueOf(value), 2, -1);
	}

	/**
	 * Stores the parsed materials (or tank mixes) in place of the org's stored ones and returns
	 * them. Returns null for null or empty input; after a JSON error nothing is stored.
	 */
	public List<MaterialRecord> readMaterialsResponse(String jsonStr, Context context, String orgId,
			boolean tankMix) {
		List<MaterialRecord> records = null;
		if (jsonStr == null || jsonStr.length() == 0) {
			Log.i(TAG, "readMaterialsResponse json string is null");
			return records;
		}
		try {
			JsonArrayWrapper materialList = new JsonArrayWrapper(jsonStr);
			int length = materialList.length();
			records = new ArrayList<MaterialRecord>(length);
			for (int i = 0; i < length; i++) {
				records.add(readMaterial(materialList.getObject(i), orgId));
			}
			DataManager.getInstance(context).replaceMaterials(records, orgId, tankMix);
		} catch (JSONException e) {
			Log.e(TAG, "paser error", e);
			records = null;
		}
		return records;
	}

	private MaterialRecord readMaterial(JsonObjectWrapper obj, String orgId) throws JSONException {
		long serverId = obj.getLong(KEY_ID);
		double targetRate = obj.getDouble(KEY_TARGET_RATE, -1);
		if (targetRate != -1) {
			targetRate = targetRate / TARGET_RATE_SCALE;
		}
		// Downloaded rows are synced, so they carry status 3 and no local id yet.
		MaterialRecord record = new MaterialRecord(null, obj.getString(KEY_NAME),
				obj.getLong(KEY_FORM_ID, -1), obj.getLong(KEY_PURCHASE_UOFM_ID, -1),
				obj.getLong(KEY_APPLIED_UOFM_ID, -1), obj.getDouble(KEY_UNIT_COST, -1),
				targetRate, obj.getLong(KEY_TYPE_ID, -1), -1, 3);
		record.setServerId(serverId);
		record.setRecordId(serverId);
		record.setOrgId(orgId);
		record.setConversionFactor(Double.valueOf(obj.getDouble(KEY_CONVERSION_FACTOR, -1)));
		record.setDensity(obj.getDouble(KEY_DENSITY, -1));
		record.setMasterCropId(obj.getLong(KEY_MASTER_CROP_ID, -1));
		record.setActiveIngredient(obj.getString(KEY_ACTIVE_INGREDIENT));
		record.setEpaNumber(obj.getString(KEY_EPA_NUMBER));
		record.setPurity(obj.getLong(KEY_PURITY, -1));
		record.setSubType(obj.getLong(KEY_SUB_TYPE, 0) == 1);
		record.setNormalMeshPercentage(obj.getLong(KEY_NORMAL_MESH, -1));
		record.setAbnormalMeshPercentage(obj.getLong(KEY_ABNORMAL_MESH, -1));

		JsonArrayWrapper nutrientList = obj.getJsonArray(KEY_NUTRIENTS);
		if (nutrientList != null) {
			List<NutrientData> nutrients = new ArrayList<NutrientData>(nutrientList.length());
			for (int n = 0; n < nutrientList.length(); n++) {
				JsonObjectWrapper nutrient = nutrientList.getObject(n);
				nutrients.add(new NutrientData(null, nutrient.getLong(KEY_NUTRIENT_ID),
						nutrient.getDouble(KEY_PERCENTAGE, -1)));
			}
			record.setNutrients(nutrients);
		}
		return record;
	}

	/**
	 * Reads the server id from the reply to an added material ({"iD": ...}) into the record and
	 * marks the local row of the record as synced under that id. An empty reply, as a delete
	 * gives, changes nothing.
	 */
	public void updateMaterial(String jsonStr, Context context, MaterialRecord record) {
		if (jsonStr == null || jsonStr.length() == 0) {
			Log.i(TAG, "updateMaterial json string is null");
			return;
		}
		try {
			long serverId = new JsonObjectWrapper(jsonStr).getLong(KEY_ID);
			record.setServerId(serverId);
			record.setRecordId(serverId);

			DataManager dataManager = DataManager.getInstance(context);
			Material material = dataManager.getMaterialById(record.getLocalId());
			if (material != null) {
				material.setSyncId(serverId);
				material.setStatus(3);
				dataManager.saveMaterial(material);
			}
		} catch (JSONException e) {
			Log.e(TAG, "paser error", e);
		}
	}
}
