/*
 * Turns a "makeList" reply into AssetMake entities for one organisation and replaces that
 * organisation's stored makes with them. It then fetches the models of every make over the network
 * through AssetModelsSync and inserts them all at once. A JSONException is logged and stops the
 * work before anything is stored. An UnknownHostException or IOException from a model fetch goes
 * to the caller after the makes have already been replaced. Null or empty input, or a session
 * without a user name, stores nothing.
 */
package com.welvavex.ag.nabu.asset.response;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.asset.AssetModelsSync;
import com.welvavex.ag.nabu.entity.AssetMake;
import com.welvavex.ag.nabu.entity.AssetModel;
import com.welvavex.ag.nabu.wrapper.DataManager;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AssetMakeResponseParser extends BaseParser {

	public static final String KEY_MAKE_LIST = "makeList";
	public static final String KEY_CODE = "code";
	public static final String KEY_NAME = "name";
	private static final String TAG = "ACDC";

	public void readMakeList(String jsString, Context context, String orgId)
			throws UnknownHostException, IOException {

		if (jsString != null && jsString.length() != 0) {
			Session session = Session.getInstance(context);
			String userId = session.getUserName();

			if (userId == null) {

				Log.e(TAG,
						"readMakeList of AssetMakeResponse no user name found");
				return;
			}
			try {
				JsonObjectWrapper jo = new JsonObjectWrapper(jsString);
				JsonArrayWrapper jamakes = new JsonArrayWrapper(
						jo.getString(KEY_MAKE_LIST));
				int amksize = jamakes.length();
				List<AssetMake> makes = new ArrayList<AssetMake>(amksize);
				DataManager dm = DataManager.getInstance(context);
				for (int i = 0; i < amksize; i++) {
					AssetMake make = new AssetMake();
					JsonObjectWrapper jamme = new JsonObjectWrapper(
							jamakes.getString(i));
					String code = jamme.getString(KEY_CODE);
					make.setCode(code);
					make.setName(jamme.getString(KEY_NAME));
					make.setOrgId(orgId);
					// Reusing the id of an already stored make with the same code and organisation
					// lets the replacement keep that make's local identity. A make not seen before
					// keeps whatever id a new AssetMake starts with.
					AssetMake existingMake = dm.getAssetMake(code, orgId);
					if (existingMake != null) {
						make.setId(existingMake.getId());
					}
					makes.add(make);

				}

				// Makes are replaced before models are fetched, and the same make objects are then
				// handed to storeModels.
				dm.replaceAssetMakes(makes, orgId);
				storeModels(makes, context, session, dm);
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);

			}
		} else {
			Log.i(TAG, "readMakeList json string is null");

		}

	}

	/**
	 * Fetches models make by make, one request each, and collects them into a single list. Nothing
	 * is inserted until every fetch has returned. An IOException on the third of five makes
	 * therefore inserts no models, while the makes stored earlier stay replaced.
	 */
	private void storeModels(List<AssetMake> makes, Context context,
			Session session, DataManager dm) throws UnknownHostException,
			IOException {

		List<AssetModel> items = new ArrayList<AssetModel>();

		for (AssetMake make : makes) {

			AssetModelsSync amsm = new AssetModelsSync(context);
			List<AssetModel> list = amsm.fetchAssetModels(session, make);
			items.addAll(list);
		}

		dm.insertAssetModels(items);

	}
}
