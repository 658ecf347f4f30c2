package com.welvavex.ag.nabu.asset;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.asset.response.AssetTypeResponseParser;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.ag.nabu.transport.Ticket;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

/**
 * This class is used to send request to get the AssetTypes from the Nabu
 * Sync Service and reads the response.
 * 
 */
public class AssetTypesSync {

	private static final String TYPES_URL_FORMAT = "%s://%s/VehicleManagement/v1/AssetTypes";

	private static final String LOG_TAG = "ACDC";
	private Context context = null;

	/**
	 * Constructor
	 */
	public AssetTypesSync(Context context) {
		this.context = context;
	}

	/**
	 * Send request to Nabu Sync Service and parses response
	 */
	public synchronized boolean syncAssetTypes(Session session,
			String dateString) throws UnknownHostException, IOException {
		// Returns false when there is no ticket or the status is not 200. On 200 the parser stores
		// the asset types with dateString. A null body skips parsing and returns true.
		// Synchronized, so calls on one instance run one at a time.
		boolean successful = true;
		if (session.getTicket() == null) {
			Log.i(LOG_TAG, "Get AssetType Return No ticket found");
			return false;
		}
		String url = String.format(TYPES_URL_FORMAT, session.getScheme(),
				session.getHost());

		HttpClient client = new HttpClient(context);
		Log.i(LOG_TAG, "Get AssetType URL:" + url);
		ServerResponse response = client.send(new HttpRequest(url, null,
				1, 3, session
						.getTicket(), false));
		String message = client.readBody(response.url);

		if (message != null) {
			Log.i(LOG_TAG,
					"Get AssetType  Response code:" + response.statusCode);
			Log.i(LOG_TAG, "Get AssetType  Response:" + message);

			AssetTypeResponseParser parser = new AssetTypeResponseParser();
			if (HttpURLConnection.HTTP_OK != response.statusCode) {
				Log.i(LOG_TAG, "Get AssetType Exception-" + "ErrorCode:"
						+ response.statusCode);
				if ((response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)
						&& parser.isAuthError(message)) {
					// On a 401 that the parser reports as an auth error, the sync is repeated once
					// getTicket(false) gives a valid ticket. The recursion re-enters this monitor
					// on the same thread. The retry's result is returned.
					Ticket ticket = session.getTicket(false);
					if (ticket != null && ticket.valid) {
						return syncAssetTypes(session, dateString);
					}
					successful = false;
				} else {
					successful = false;
				}
			} else {
				parser.parseAssetTypes(message, context, dateString);
			}
			String statusMessage = parser.toString();
			Log.i(LOG_TAG, "Get AssetType" + " -" + "Responsecode:"
					+ response.statusCode + ";Response:" + statusMessage);
		}
		return successful;
	}
}
