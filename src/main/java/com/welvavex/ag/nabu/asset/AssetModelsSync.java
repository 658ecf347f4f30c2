package com.welvavex.ag.nabu.asset;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.asset.response.AssetModelResponseParser;
import com.welvavex.ag.nabu.entity.AssetMake;
import com.welvavex.ag.nabu.entity.AssetModel;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.ag.nabu.transport.Ticket;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.List;

/**
 * This class is used to send request to get the AssetModels from the Nabu Sync
 * Service and reads the response.
 * 
 */
public class AssetModelsSync {

	private static final String MODELS_URL_FORMAT = "%s://%s/VehicleManagement/v1/AssetModels?code=%s";

	private static final String LOG_TAG = "ACDC";
	private Context context = null;

	/**
	 * Constructor
	 */
	public AssetModelsSync(Context context) {
		this.context = context;
	}

	/**
	 * Send request to Nabu Sync Service and parses response
	 */
	public synchronized List<AssetModel> fetchAssetModels(Session session,
			AssetMake assetMake) throws UnknownHostException, IOException {
		// Stays null unless a 200 response is parsed (or the auth retry returns a list). No ticket,
		// a null body and any other status return null, so callers must check for it.
		List<AssetModel> modelRecords = null;
		if (session.getTicket() == null) {
			Log.i(LOG_TAG, "Get AssetModel Return No ticket found");
		} else {
			// The make's code goes into the query string exactly as getCode returns it.
			String url = String.format(MODELS_URL_FORMAT, session.getScheme(),
					session.getHost(), assetMake.getCode());

			HttpClient client = new HttpClient(context);
			Log.i(LOG_TAG, "Get AssetModel URL:" + url);
			ServerResponse response = client.send(new HttpRequest(url, null,
					1, 3, session
							.getTicket(), false));
			String message = client.readBody(response.url);

			if (message != null) {
				Log.i(LOG_TAG,
						"Get AssetModel  Response code:" + response.statusCode);
				Log.i(LOG_TAG, "Get AssetModel  Response:" + message);

				AssetModelResponseParser parser = new AssetModelResponseParser();
				if (HttpURLConnection.HTTP_OK != response.statusCode) {
					Log.i(LOG_TAG, "Get AssetModel Exception-" + "ErrorCode:"
							+ response.statusCode);
					if ((response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)
							&& parser.isAuthError(message)) {
						// On a 401 that the parser reports as an auth error, the fetch runs again
						// if getTicket(false) gives a valid ticket, and the list it returns is
						// returned.
						Ticket ticket = session.getTicket(false);
						if (ticket != null && ticket.valid) {
							modelRecords = fetchAssetModels(session, assetMake);
						}
					}
				} else {
					modelRecords = parser.parseModelList(message, context, assetMake);
				}
				String statusMessage = parser.toString();
				Log.i(LOG_TAG, "Get AssetModel" + " -" + "Responsecode:"
						+ response.statusCode + ";Response:" + statusMessage);
			}
		}
		return modelRecords;
	}
}
