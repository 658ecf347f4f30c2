package com.welvavex.ag.nabu.asset;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.asset.response.AssetIconResponseParser;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.ag.nabu.transport.Ticket;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

/**
 * This class is used to send request to get the AssetIcons from the Nabu
 * Sync Service and reads the response.
 *
 */
public class AssetIconsSync {

	private static final String ICONS_URL_FORMAT ="%s://%s/VehicleManagement/v1/AssetIcons";
	

	private static final String LOG_TAG = "ACDC";
	private Context context = null;

	/**
	 * Constructor
	 */
	public AssetIconsSync(Context context) {
		this.context = context;
	}

	/**
	 * Send request to Nabu Sync Service and parses response
	 */
	public synchronized boolean syncAssetIcons(Session session, String dateString)throws UnknownHostException, IOException {

		// Returns false when there is no ticket or the status is not 200 and no retry succeeds. On
		// 200 the parser reads the icons with dateString. If the body comes back null, nothing is
		// parsed and true is returned. Calls on one instance never overlap because the method is
		// synchronized.
		boolean successful = true;
		if(session.getTicket() == null){
			Log.i(LOG_TAG, "Get AssetIcons Return No ticket found");
			return false;
		}
		String url = String.format(ICONS_URL_FORMAT, session.getScheme(),session.getHost());

		HttpClient client = new HttpClient(context);
		Log.i(LOG_TAG, "Get AssetIcons URL:"+url);
		ServerResponse response = client.send(new HttpRequest(url,	null, 1, 3,session.getTicket(),false));
		String message = client.readBody(response.url);

		if(message!=null){
		Log.i(LOG_TAG, "Get AssetIcons  Response code:"+ response.statusCode);
		Log.i(LOG_TAG, "Get AssetIcons  Response:"+ message);

		AssetIconResponseParser parser = new AssetIconResponseParser();
		if (HttpURLConnection.HTTP_OK != response.statusCode) {
			Log.i(LOG_TAG, "Get AssetIcons Exception-"+ "ErrorCode:"+ response.statusCode);
			if((response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)&& parser.isAuthError(message)){
				// On a 401 that the parser reports as an auth error, the request is sent again
				// once getTicket(false) yields a valid ticket. The recursive call re-enters this
				// monitor on the same thread, which Java allows. This call returns what the retry
				// returns, or false when no valid ticket is obtained.
				Ticket ticket = session.getTicket(false);
				successful = false;
				if (ticket != null && ticket.valid) {
					successful = syncAssetIcons(session,dateString);
				}
			} else {
				successful = false;
			}
		} else {
			parser.readAssetIcons(message, context,dateString);
		}
		String statusMessage = parser.toString();
		Log.i(LOG_TAG, "Get AssetIcons" + " -"+ "Responsecode:"+ response.statusCode+";Response:"+ statusMessage);
		}
		return successful;
	}
}
