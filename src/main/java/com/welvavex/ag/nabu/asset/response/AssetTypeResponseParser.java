/*
 * Parses a top-level JSON array of asset types, tags each type with the organisation id as its
 * code, inserts them through DataManager and returns the list. Null or empty input, or a session
 * without a user name, returns null and inserts nothing. A JSONException while reading entries
 * returns the types read so far without inserting them, because the insert call comes after the
 * loop.
 */
package com.welvavex.ag.nabu.asset.response;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.entity.AssetType;
import com.welvavex.ag.nabu.wrapper.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AssetTypeResponseParser extends BaseParser {

	public static final String KEY_NAME = "name";
	public static final String KEY_ID = "iD";
	private static final String TAG = "ACDC";

	public List<AssetType> parseAssetTypes(String jsString, Context context,
			String orgId) {

		List<AssetType> types = null;

		if (jsString != null && jsString.length() != 0) {
			try {
				Session session = Session.getInstance(context);

				String userId = session.getUserName();

				if (userId == null) {

					Log.e(TAG,
							"readAssetTypeList of AssetTypeResponse no user name found");
					return null;
				}
				JsonArrayWrapper jaTypes = new JsonArrayWrapper(jsString);

				int len = jaTypes.length();
				types = new ArrayList<AssetType>(len);

				for (int i = 0; i < len; i++) {
					AssetType at = new AssetType();
					JsonObjectWrapper jaicn = new JsonObjectWrapper(
							jaTypes.getString(i));

					at.setId(jaicn.getLong(KEY_ID));
					// The code field carries the organisation id, not a value from the reply.
					at.setCode(orgId);
					at.setName(jaicn.getString(KEY_NAME));
					types.add(at);
				}
				DataManager.getInstance(context).insertAssetTypes(types);
			} catch (JSONException e) {
				Log.e(TAG, "paser error", e);
			}
		} else {
			Log.i(TAG, "readAssetTypeList json string is null");
		}
		return types;

	}

}
