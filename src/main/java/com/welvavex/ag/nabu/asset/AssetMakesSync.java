package com.welvavex.ag.nabu.asset;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.asset.response.AssetMakeResponseParser;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.ag.nabu.transport.Ticket;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

/**
 * This class is used to send request to get the AssetMakes from the Nabu
 * Sync Service and reads the response.
 *
 */
public class AssetMakesSync {

	private static final String MAKES_URL_FORMAT ="%s://%s/VehicleManagement/v1/AssetMakes";
	

	private static final String LOG_TAG = "ACDC";
	private Context context = null;

	/**
	 * Constructor
	 */
	public AssetMakesSync(Context context) {
		this.context = context;
	}

	/**
	 * Send request to Nabu Sync Service and parses response
	 */
	public synchronized boolean syncAssetMakes(Session session, String dateString)throws UnknownHostException, IOException {
		// Returns false when there is no ticket or the status is not 200. On 200 the parser reads
		// the make list with dateString. A null body skips parsing and returns true. Calls on one
		// instance never overlap because the method is synchronized.
		boolean successful = true;
		if(session.getTicket() == null){
			Log.i(LOG_TAG, "Get AssetMake Return No ticket found");
			return false;
		}
		String url = String.format(MAKES_URL_FORMAT, session.getScheme(),session.getHost());

		HttpClient client = new HttpClient(context);
		Log.i(LOG_TAG, "Get AssetMake URL:"+url);
		ServerResponse response = client.send(new HttpRequest(url,	null, 1, 3,session.getTicket(),false));
		String message = client.readBody(response.url);

		if(message!=null){
		Log.i(LOG_TAG, "Get AssetMake  Response code:"+ response.statusCode);
		Log.i(LOG_TAG, "Get AssetMake  Response:"+ message);

		AssetMakeResponseParser parser = new AssetMakeResponseParser();
		if (HttpURLConnection.HTTP_OK != response.statusCode) {
			Log.i(LOG_TAG, "Get AssetMake Exception-"+ "ErrorCode:"+ response.statusCode);
			if((response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)&& parser.isAuthError(message)){
				// On a 401 that the parser reports as an auth error, the request is repeated once
				// getTicket(false) gives a valid ticket. Re-entering this synchronized method on
				// the same thread is allowed. The retry's result is returned.
				Ticket ticket = session.getTicket(false);
				if (ticket != null && ticket.valid) {
					return syncAssetMakes(session,dateString);
				}
				successful = false;
			} else {
				successful = false;
			}
		} else {
			parser.readMakeList(message, context,dateString);
		}
		String statusMessage = parser.toString();
		Log.i(LOG_TAG, "Get AssetMake" + " -"+ "Responsecode:"+ response.statusCode+";Response:"+ statusMessage);
		}
		return successful;
	}
}
