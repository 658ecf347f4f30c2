/*
 * Reads the server's reply to an alert upload and copies its "iD" value into the locally stored
 * alert record selected by number. That record's count is then set to 6, and the record is written
 * back through DataManager. The method returns early when the reply is null or empty, or when the
 * session has no stored username. JSON errors are logged and swallowed.
 */
package com.welvavex.ag.nabu.task;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.entity.Record2;
import com.welvavex.ag.nabu.wrapper.DataManager;

import org.json.JSONException;

public class AlertResponseHandler extends BaseParser {

	/**
	 * JSON key for the server-assigned id in the alert reply.
	 */
	public static final String KEY_ID = "iD";

	private static final String TAG = "ACDC";
	

	public void handleAlertResponse(String response, Context context,
			String action, long number) {

		try {

			// This check runs before parsing, so the wrapper constructor never receives a null or
			// empty string.
			if (response == null || response.length() == 0) {
				Log.i(TAG, "json string is null");
				return;
			}

			// Parse the alert response
			JsonObjectWrapper json = new JsonObjectWrapper(response);

			Session session = Session.getInstance(context);

			// With no stored username, the method stops and the local record is left unchanged.
			if (session.getUsername() == null) {
				Log.e(TAG, " No username are stored in readAlertResponse");
				return;
			}

			// Get the ID
			String remote_id = json.getString(AlertResponseHandler.KEY_ID);

			// Update the stored record with the received id
			DataManager r_database = DataManager.getInstance(context);
			

			Record2 record = null;
			record = r_database.getAlertRecord(number);

			record.setCode(remote_id);
			record.setCount(Integer.valueOf(6));
			r_database.updateAlertRecord(record);

		} catch (JSONException jexcept) {

			// Only JSONException is caught here.
			Log.e(TAG, "paser error", jexcept);
		}
	}
}
