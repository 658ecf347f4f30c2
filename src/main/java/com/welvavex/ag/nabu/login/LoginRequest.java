/*
 * Holds login credentials and an application name and turns them into a request body, either a
 * JSON object through serialize(true) or a URL-encoded form string through serialize(false). The
 * JSON path writes empty strings back into null fields, so a later form serialization of the same
 * object sees "" instead of null.
 */
package com.welvavex.ag.nabu.login;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest {
	private static final String USERNAME_KEY = "username";
	private static final String PASSWORD_KEY = "password";
	private static final String APPLICATION_NAME_KEY = "ApplicationName";
	public String username = null;
	public String password = null;
	public String applicationName = null;
	public static final String TAG = "LOGIN REQUEST";
	public  String extra = null;

	public LoginRequest() {
	}

	public LoginRequest(String username, String password,
			String applicationName, String extra) {
		this.username = username;
		this.password = password;
		this.applicationName = applicationName;
		this.extra = extra;
	}

	private String toJsonBody() {
		StringBuffer message = new StringBuffer();
		JSONObject json = new JSONObject();
		try {
			// Each null field is replaced in the object itself, not only in the output, before its
			// key is added.
			if (username == null)
				username = "";
			json.put(USERNAME_KEY, username);
			if (password == null)
				password = "";
			json.put(PASSWORD_KEY, password);
			if (applicationName == null)
				applicationName = "";
			json.put(APPLICATION_NAME_KEY, applicationName);
			message.append(json.toString());

		} catch (JSONException ex) {
			Log.i(TAG, ex.getMessage());
		}
		return message.toString();
	}

	/**
	 * Username and password are URL-encoded as UTF-8, while the application name is appended as
	 * is. For username "a b", application "App" and password "x&y" the result is
	 * "username=a+b&ApplicationName=App&password=x%26y".
	 */
	private String toFormBody() {
		StringBuffer message = new StringBuffer();
		message.append(USERNAME_KEY.toLowerCase()).append("=");
		String value = username;
		String encodedPassword = password;
		try {
			value = URLEncoder.encode(value, "UTF-8");
			// the password may contain '&' or '=' and must not break the form
			if (encodedPassword != null)
				encodedPassword = URLEncoder.encode(encodedPassword, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			Log.e(TAG, ex.getMessage(), ex);
			ex.printStackTrace();
		}
		message.append(value).append("&");
		message.append(APPLICATION_NAME_KEY).append("=");
		message.append(applicationName).append("&");
		message.append(PASSWORD_KEY.toLowerCase()).append("=");
		message.append(encodedPassword);
		return message.toString();
	}

	public String serialize(boolean json) {
		return json ? toJsonBody() : toFormBody();
	}
}
