/*
 * Reads the email field from a JSON response string; if the string cannot be parsed as JSON, it
 * prints the stack trace and returns null.
 */
package com.welvavex.ag.nabu.user.profile;

import android.content.Context;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;

import org.json.JSONException;

public class UserInfo extends BaseParser{

	public static final String KEY_REGION = "Region";
	public static final String KEY_EMAIL = "email";
	private static final String TAG = "ACDC";

	private static final String KEY_USER_ID = "userId";
	public static final String KEY_ISO_CODE = "IsoCode";

	public UserInfo() {
		super();
	}

	/**
	 * Takes the context but does not use it; parsing depends only on responseString.
	 */
	public String  parseEmail(String responseString, Context ctx) {

		String email = null;
		try {
			JsonObjectWrapper responseJson = null;
			responseJson = new JsonObjectWrapper(responseString);
			email = responseJson.getString(KEY_EMAIL);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return email;
	}

	
}
