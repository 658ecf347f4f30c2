package com.welvavex.ag.nabu.farm.response;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.entity.Picklist;
import com.welvavex.ag.nabu.wrapper.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Turns the Nutrients reply, a bare array of {iD, name}, into pick list rows for one org: the
 * server id is the key, the name the label and the reply order the sequence.
 */
public class NutrientsResponseParser extends BaseParser {

	private static final String TAG = "ACDC";
	private static final String KEY_ID = "iD";
	private static final String KEY_NAME = "name";

	/**
	 * Stores the parsed nutrients in place of the stored ones and returns them. Returns null for null
	 * or empty input; after a JSON error nothing is stored.
	 */
	public List<Picklist> readNutrients(String jsonStr, Context context, String orgId) {
		List<Picklist> items = null;
		if (jsonStr == null || jsonStr.length() == 0) {
			Log.i(TAG, "readNutrients json string is null");
			return items;
		}
		try {
			JsonArrayWrapper itemList = new JsonArrayWrapper(jsonStr);
			int length = itemList.length();
			items = new ArrayList<Picklist>(length);
			for (int i = 0; i < length; i++) {
				JsonObjectWrapper obj = itemList.getObject(i);
				Picklist item = new Picklist();
				item.setKey(obj.getLong(KEY_ID));
				item.setLabel(obj.getString(KEY_NAME));
				item.setSequence(Long.valueOf(i));
				item.setOrganizationKey(orgId);
				items.add(item);
			}
			DataManager.getInstance(context).replaceNutrients(items, orgId);
		} catch (JSONException e) {
			Log.e(TAG, "paser error", e);
		}
		return items;
	}
}
