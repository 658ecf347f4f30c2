/*
 * Lets callers read a JSON array by index and hands nested objects back as JsonObjectWrapper. A
 * null array becomes an empty one, while null text throws.
 */
package com.welvavex.ag.nabu.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A thin wrapper over org.json's JSONArray.
 */
public class JsonArrayWrapper {
	private final JSONArray json;

	/**
	 * Null text is refused here with a JSONException instead of being passed to the JSONArray
	 * constructor.
	 */
	public JsonArrayWrapper(String text) throws JSONException {
		if (text == null) {
			throw new JSONException("null JSON text");
		}
		this.json = new JSONArray(text);
	}

	public JsonArrayWrapper(JSONArray json) {
		// With a null array, length() reads 0 instead of failing.
		this.json = json == null ? new JSONArray() : json;
	}

	public JSONArray getJSONArray() {
		return json;
	}

	public int length() {
		return json.length();
	}

	public Object get(int index) throws JSONException {
		return json.get(index);
	}

	/** The element as text (objects and arrays as their JSON), or null for JSON null. */
	public String getString(int index) throws JSONException {
		// JSON null reads as Java null rather than the text "null". With org.json, an index past
		// the end also reads as null here.
		if (json.isNull(index)) {
			return null;
		}
		return json.get(index).toString();
	}

	public JsonObjectWrapper getObject(int index) throws JSONException {
		// Each call makes a new wrapper over the same element. The call throws JSONException when
		// the element is not an object.
		return new JsonObjectWrapper(json.getJSONObject(index));
	}

	public JsonObjectWrapper getJsonObject(int index) throws JSONException {
		return getObject(index);
	}

	public JsonObjectWrapper getObjectWrapper(int index) throws JSONException {
		return getObject(index);
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		return json.getJSONObject(index);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
