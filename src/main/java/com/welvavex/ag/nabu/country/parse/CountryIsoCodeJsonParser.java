package com.welvavex.ag.nabu.country.parse;

import android.content.Context;

import com.welvavex.ag.nabu.api.JsonObjectWrapper;

import org.json.JSONException;

public class CountryIsoCodeJsonParser {
	private static final String logTag = "ACDC";	
	public static final String isoCodeKey = "IsoCode";

	/**
	 * Parse the ISO Code.
	 * 
	 * @param json JSON string
	 * @param context context
	 * @return IsoCode of country
	 */
	public String parseIsoCode(String json, Context context) {
		String isoCode = null;
		// Any JSONException, such as a missing IsoCode key, prints the stack trace and leaves the
		// result null.
		try {
			JsonObjectWrapper jsonObject = new JsonObjectWrapper(json);
			isoCode = jsonObject.getString(isoCodeKey);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return isoCode;
	}

}
