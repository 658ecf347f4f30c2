package com.welvavex.ag.nabu.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A thin wrapper over org.json's JSONObject. Strings, arrays and objects read as null when the
 * key is absent or holds JSON null; numbers and booleans throw JSONException then, unless a
 * default is given.
 */
public class JsonObjectWrapper {
	private final JSONObject json;

	public JsonObjectWrapper(String text) throws JSONException {
		if (text == null) {
			throw new JSONException("null JSON text");
		}
		this.json = new JSONObject(text);
	}

	public JsonObjectWrapper(JSONObject json) {
		this.json = json == null ? new JSONObject() : json;
	}

	public JSONObject getJSONObject() {
		return json;
	}

	public boolean hasKey(String key) {
		return json.has(key) && !json.isNull(key);
	}

	/** The value as text (arrays and objects as their JSON), or null if absent or null. */
	public String getString(String key) throws JSONException {
		if (!hasKey(key)) {
			return null;
		}
		return json.get(key).toString();
	}

	public String getStringOrNull(String key) {
		return hasKey(key) ? json.opt(key).toString() : null;
	}

	public String getStringValue(String key) {
		return getStringOrNull(key);
	}

	public String getOptionalString(String key) {
		return getStringOrNull(key);
	}

	public String getOptString(String key) {
		return getStringOrNull(key);
	}

	public long getLong(String key) throws JSONException {
		return json.getLong(key);
	}

	public long getLong(String key, long defaultValue) {
		return hasKey(key) ? json.optLong(key, defaultValue) : defaultValue;
	}

	public long getLongValue(String key) {
		return getLong(key, 0L);
	}

	public int getInt(String key) throws JSONException {
		return json.getInt(key);
	}

	public int getInt(String key, int defaultValue) {
		return hasKey(key) ? json.optInt(key, defaultValue) : defaultValue;
	}

	public int getIntValue(String key) {
		return getInt(key, 0);
	}

	public double getDouble(String key) throws JSONException {
		return json.getDouble(key);
	}

	public double getDouble(String key, double defaultValue) {
		return hasKey(key) ? json.optDouble(key, defaultValue) : defaultValue;
	}

	public double getDoubleOrDefault(String key, double defaultValue) {
		return getDouble(key, defaultValue);
	}

	public double getDoubleValue(String key) {
		return getDouble(key, 0d);
	}

	public double readDouble(String key) throws JSONException {
		return getDouble(key);
	}

	public boolean getBoolean(String key) throws JSONException {
		return json.getBoolean(key);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return hasKey(key) ? json.optBoolean(key, defaultValue) : defaultValue;
	}

	/** The array under key, or null if absent or not an array. */
	public JsonArrayWrapper getJsonArray(String key) {
		JSONArray array = json.optJSONArray(key);
		return array == null ? null : new JsonArrayWrapper(array);
	}

	public JsonArrayWrapper getArray(String key) {
		return getJsonArray(key);
	}

	/** The object under key, or null if absent or not an object. */
	public JsonObjectWrapper getObject(String key) {
		JSONObject object = json.optJSONObject(key);
		return object == null ? null : new JsonObjectWrapper(object);
	}

	public JsonObjectWrapper optObject(String key) {
		return getObject(key);
	}

	public JsonObjectWrapper optJsonObject(String key) {
		return getObject(key);
	}

	@SuppressWarnings("unchecked")
	public Iterator<String> keys() {
		return json.keys();
	}

	public int length() {
		return json.length();
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
