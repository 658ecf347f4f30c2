/*
 * Parses a server reply whose "iconList" value holds an array of icons into AssetIcon entities for
 * one organisation. Each icon is linked to the stored AssetMake that has the same make code and
 * organisation, when one exists. The whole list is then passed to DataManager in one store call.
 * Nothing is stored when the input is null or empty, when the session has no user name, or when
 * any JSONException occurs, because the store call comes after the loop.
 */
package com.welvavex.ag.nabu.asset.response;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.entity.AssetIcon;
import com.welvavex.ag.nabu.entity.AssetMake;
import com.welvavex.ag.nabu.wrapper.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AssetIconResponseParser extends BaseParser {

	public static final String KEY_ICON_LIST = "iconList";
	public static final String KEY_URL = "url";
	public static final String KEY_MAKE_CODE = "makeCode";
	public static final String KEY_TYPE_ID = "typeId";
	public static final String KEY_ID = "id";
	private static final String TAG = "ACDC";

	public void readAssetIcons(String jsString, Context context, String orgId) {

		if (jsString != null && jsString.length() != 0) {
			try {
				Session session = Session.getInstance(context);

				String userId = session.getUserName();

				// No user name in the session means no parsing at all, so an icon list read while
				// logged out is dropped rather than stored.
				if (userId == null) {

					Log.e(TAG,
							"readAssetIcons of AssetMakeResponse no user name found");
					return;
				}

				JsonObjectWrapper jo = new JsonObjectWrapper(jsString);

				// The array is read as the string value of "iconList" and parsed a second time by
				// JsonArrayWrapper.
				JsonArrayWrapper jaicons = new JsonArrayWrapper(
						jo.getString(KEY_ICON_LIST));
				int aisize = jaicons.length();
				List<AssetIcon> icons = new ArrayList<AssetIcon>(aisize);

				DataManager dm = DataManager.getInstance(context);

				for (int i = 0; i < aisize; i++) {

					AssetIcon icon = new AssetIcon();
					JsonObjectWrapper jaici = new JsonObjectWrapper(
							jaicons.getString(i));

					icon.setUrl(jaici.getString(KEY_URL));

					String makecode = jaici.getString(KEY_MAKE_CODE);
					icon.setMakeCode(makecode);
					icon.setOrgId(orgId);
					icon.setTypeId(jaici.getString(KEY_TYPE_ID));
					icon.setId(jaici.getLong(KEY_ID));

					// link asset make to asset icon
					AssetMake make = dm.getAssetMake(makecode, orgId);

					// An icon whose make code has no stored make for this organisation is still
					// stored, just without a make link.
					if (make != null) {
						icon.setMake(make);
					}
					icons.add(icon);

				}

				dm.storeAssetIcons(icons);

			} catch (JSONException e) {
				Log.e(TAG, "paser error", e);
			}
		} else {
			Log.i(TAG, "readAssetIconIds json string is null");
		}

	}

}
