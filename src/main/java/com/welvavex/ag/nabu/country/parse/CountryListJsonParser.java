package com.welvavex.ag.nabu.country.parse;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.country.CountryInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Parses a JSON array of countries into CountryInfo objects.
 */
public class CountryListJsonParser extends BaseParser {
	private static final String logTag = "ACDC";	
	/**
	 * Keys here start with a capital letter, unlike the commodity keys.
	 */
	private static final String idKey = "Id";	
	
	public static final String nameKey = "Name";		
	public static final String isoCodeKey = "IsoCode";	
	public static final String regionKey = "Region";
	
	/**
	 * Constructor.
	 */
	public CountryListJsonParser() {
		super();
	}

	/**
	 * Parse the countries list.
	 * 	 
	 * @param json
	 *            JSON string	 
	 * @param context
	 *            context
	 * @return List<CountryInfo>
	 */
	public List<CountryInfo> parseCountries(String json, Context context) {
		List<CountryInfo> countries = null;
		// Null or empty input returns null, not an empty list.
		if ((null == json) || (0 == json.length())) {
			Log.i(logTag, "json string is null");
		} else {
			try {
				JsonArrayWrapper jsonArray = new JsonArrayWrapper(json);
				int length = jsonArray.length();
				countries = new ArrayList<CountryInfo>(length);
				for (int i = 0; i < length; i++) {
					// A country that fails to parse is added as a null entry.
					CountryInfo country = parseCountry(jsonArray.getString(i),context);
					countries.add(country);
				}
			} catch (JSONException e) {				
				// The list was created before the loop, so a failure here returns the entries
				// parsed so far.
				Log.e(logTag, "paser error", e);
			} 
		}
		return countries;
	}

	/**
	 * Parse the country info.
	 * 
	 * @param json
	 *            JSON string	 
	 * @param context
	 *            context
	 * @return CountryInfo
	 */
	private CountryInfo parseCountry(String json, Context context) {
		CountryInfo countryInfo = null;				
		try {
			JsonObjectWrapper jsonObject = new JsonObjectWrapper(json);
			// Id and Region are needed. If either is missing, the constructor is not reached and
			// null is returned; a missing name or ISO code reads as null.
			countryInfo = new CountryInfo(jsonObject.getInt(idKey),jsonObject.getString(nameKey),
					jsonObject.getString(isoCodeKey),jsonObject.getInt(regionKey));			
		} catch (JSONException e) {			
			Log.e(logTag, "paser error", e);
		} 		
		
		return countryInfo;
	}
}
