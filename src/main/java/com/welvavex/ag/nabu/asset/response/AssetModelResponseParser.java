/*
 * Converts a "modelList" reply into AssetModel entities that belong to a given make and returns
 * them without storing them. Null or empty input, or a session with no user name, gives null. A
 * JSONException thrown before the list is created also gives null. One thrown while reading
 * entries gives the models read so far.
 */
package com.welvavex.ag.nabu.asset.response;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.entity.AssetMake;
import com.welvavex.ag.nabu.entity.AssetModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AssetModelResponseParser extends BaseParser {

	public static final String KEY_MODEL_LIST = "modelList";
	public static final String KEY_ID = "iD";
	public static final String KEY_MAKE_CODE = "makeCode";
	public static final String KEY_NAME = "name";
	public static final String KEY_DEFAULT_ICON_IMAGE_ID = "defaultIconImageID";
	private static final String TAG = "ACDC";

	public List<AssetModel> parseModelList(String jsString, Context context,
			AssetMake make) {

		List<AssetModel> models = null;

		if (jsString != null && jsString.length() != 0) {
			try {
				Session session = Session.getInstance(context);

				String userId = session.getUserName();

				if (userId == null) {

					Log.e(TAG,
							"readModelList of AssetModelResponse no user name found");
					return null;
				}
				JsonObjectWrapper jo = new JsonObjectWrapper(jsString);

				JsonArrayWrapper jaModels = new JsonArrayWrapper(
						jo.getString(KEY_MODEL_LIST));

				int aisize = jaModels.length();

				models = new ArrayList<AssetModel>(aisize);

				for (int i = 0; i < aisize; i++) {

					AssetModel am = new AssetModel();

					JsonObjectWrapper jaici = new JsonObjectWrapper(
							jaModels.getString(i));

					am.setId(jaici.getLong(KEY_ID));
					am.setName(jaici.getString(KEY_MAKE_CODE));
					am.setCode(jaici.getString(KEY_NAME));
					am.setLevel(jaici.getInt(KEY_DEFAULT_ICON_IMAGE_ID));
					// The make must not be null. Its id at call time is copied into every model as
					// the parent id.
					am.setParentId(make.getId());
					am.setParent(make);
					models.add(am);

				}

			} catch (JSONException e) {
				Log.e(TAG, "paser error", e);
			}
		} else {
			Log.i(TAG, "readModelList json string is null");
		}
		return models;

	}
}
