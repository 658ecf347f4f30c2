package com.welvavex.ag.nabu.farm.response;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.entity.MaterialType;
import com.welvavex.ag.nabu.wrapper.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Turns the MaterialTypes reply, a bare array of {iD, name, description}, into MaterialType rows
 * for one org. The reply order is kept as the rank. The entity's description is the table's
 * ORG_ID column, so it holds the org id.
 */
public class MaterialTypesResponseParser extends BaseParser {

	private static final String TAG = "ACDC";
	private static final String KEY_ID = "iD";
	private static final String KEY_NAME = "name";

	/**
	 * Stores the parsed types in place of the org's stored ones and returns them. Returns null
	 * for null or empty input; after a JSON error nothing is stored.
	 */
	public List<MaterialType> readMaterialTypes(String jsonStr, Context context, String orgId) {
		List<MaterialType> types = null;
		if (jsonStr == null || jsonStr.length() == 0) {
			Log.i(TAG, "readMaterialTypes json string is null");
			return types;
		}
		try {
			JsonArrayWrapper typeList = new JsonArrayWrapper(jsonStr);
			int length = typeList.length();
			types = new ArrayList<MaterialType>(length);
			for (int i = 0; i < length; i++) {
				JsonObjectWrapper obj = typeList.getObject(i);
				MaterialType type = new MaterialType();
				type.setMaterialTypeId(obj.getLong(KEY_ID));
				type.setName(obj.getString(KEY_NAME));
				type.setDescription(orgId);
				type.setRank(Integer.valueOf(i));
				types.add(type);
			}
			DataManager.getInstance(context).replaceMaterialTypes(types, orgId);
		} catch (JSONException e) {
			Log.e(TAG, "paser error", e);
			types = null;
		}
		return types;
	}
}
