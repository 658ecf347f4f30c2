/*
 * Parses a JSON array of objects into Currency2 records and saves them all at once through
 * DataManager. Every key of each object, "iD" included, becomes one record, with the key as code,
 * its value as name and the object's "iD" value as description. For example,
 * [{"iD":"7","USD":"Dollar"}] gives (iD, 7, 7) and (USD, Dollar, 7).
 */
package com.welvavex.ag.nabu.organization.settings;

import android.content.Context;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.entity.Currency2;
import com.welvavex.ag.nabu.wrapper.DataManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class OrgSettingsStore extends BaseParser {

	public static final String ID_KEY = "iD";

  
	public void saveOrgSettings(String jsonStr,
			Context context) {
		DataManager manager = DataManager.getInstance(context);
		JsonArrayWrapper info;
		try {
			info = new JsonArrayWrapper(jsonStr);
			List<Currency2> currencyarray	= new ArrayList<Currency2>();
			for (int i = 0; i < info.length(); i++) {
				String desc = "";
				JsonObjectWrapper jsonObject = info.getJsonObject(i);
				 desc = jsonObject.getString(ID_KEY);
				 Iterator<String> iter = jsonObject.keys();
				 while (iter.hasNext()) {
					    String key = iter.next();
						String value = jsonObject.getString(key);
						Currency2 currency = new Currency2();
						currency.setName(value);
						currency.setCode(key);
						currency.setDescription(desc);
						currencyarray.add(currency);
				  }
			}
			
			// A JSONException anywhere in parsing skips this call, so nothing is saved.
			manager.saveOrganizationSettings(currencyarray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
