package com.welvavex.ag.nabu.farm.response;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.entity.MaterialForm;
import com.welvavex.ag.nabu.entity.MaterialFormUnit;
import com.welvavex.ag.nabu.wrapper.DataManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Turns the MaterialForms reply, a bare array of {iD, typeID, name, description, units:[{unitID,
 * sequence}]}, into MaterialForm rows for one org and their MaterialFormUnit links. Each form names
 * the material type it belongs to. The reply order is kept as the rank. The entity's description
 * is the table's ORG_ID column, so it holds the org id.
 */
public class MaterialFormsResponseParser extends BaseParser {

	private static final String TAG = "ACDC";
	private static final String KEY_ID = "iD";
	private static final String KEY_TYPE_ID = "typeID";
	private static final String KEY_NAME = "name";
	private static final String KEY_UNITS = "units";
	private static final String KEY_UNIT_ID = "unitID";
	private static final String KEY_SEQUENCE = "sequence";

	/**
	 * Stores the parsed forms in place of the org's stored ones and returns them. Returns null
	 * for null or empty input; after a JSON error nothing is stored.
	 */
	public List<MaterialForm> readMaterialForms(String jsonStr, Context context, String orgId) {
		List<MaterialForm> forms = null;
		if (jsonStr == null || jsonStr.length() == 0) {
			Log.i(TAG, "readMaterialForms json string is null");
			return forms;
		}
		try {
			JsonArrayWrapper formList = new JsonArrayWrapper(jsonStr);
			int length = formList.length();
			forms = new ArrayList<MaterialForm>(length);
			List<MaterialFormUnit> formUnits = new ArrayList<MaterialFormUnit>();
			Set<String> links = new HashSet<String>();
			for (int i = 0; i < length; i++) {
				JsonObjectWrapper obj = formList.getObject(i);
				MaterialForm form = new MaterialForm();
				form.setMaterialFormId(obj.getLong(KEY_ID));
				form.setMaterialTypeId(obj.getLong(KEY_TYPE_ID));
				form.setName(obj.getString(KEY_NAME));
				form.setDescription(orgId);
				form.setRank(Integer.valueOf(i));
				forms.add(form);
				JsonArrayWrapper units = obj.getJsonArray(KEY_UNITS);
				for (int j = 0; units != null && j < units.length(); j++) {
					JsonObjectWrapper unit = units.getObject(j);
					// A form id listed under several types links each unit once.
					if (links.add(form.getMaterialFormId() + ":" + unit.getLong(KEY_UNIT_ID))) {
						formUnits.add(new MaterialFormUnit(null, Integer.valueOf(unit.getInt(KEY_SEQUENCE, j)),
								form.getMaterialFormId().longValue(), unit.getLong(KEY_UNIT_ID)));
					}
				}
			}
			DataManager.getInstance(context).replaceMaterialForms(forms, orgId);
			DataManager.getInstance(context).replaceMaterialFormUnits(forms, formUnits);
		} catch (JSONException e) {
			Log.e(TAG, "paser error", e);
			forms = null;
		}
		return forms;
	}
}
