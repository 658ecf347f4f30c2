/*
 * Works with the vehicle-management service to fetch the expanded asset list and asset status,
 * create an asset and delete one. Each method builds its URL from the session's scheme and host
 * and sends one request with the session ticket through a new HttpClient. It then reads the body
 * from response.url and hands the expected success reply to a new AssetResponseParser. On a 401
 * that the parser reports as an auth error, a method asks for getTicket(false); if that ticket is
 * valid, it calls itself again and uses that result. The two sync methods are synchronized on the
 * instance, while add and delete are not.
 */
package com.welvavex.ag.nabu.asset;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.core.asset.model.AssetRecord;
import com.welvavex.ag.nabu.asset.response.AssetResponseParser;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.ag.nabu.transport.Ticket;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * This class is used to send request to get the Assets from the Nabu Sync
 * Service.
 * 
 */
public class AssetSync {

	/**
	 * The placeholders are scheme, then host. The history format also takes the start time, end
	 * time and asset id, in that order.
	 */
	public static final String ASSET_STATUS_URL_FORMAT = "%s://%s/VehicleManagement/v1/AssetStatus";
	public static final String ASSET_LOCATION_HISTORY_URL_FORMAT = "%s://%s/VehicleManagement/v1/AssetLocationHistory?StartUTC=%s&EndUTC=%s&assetID=%s";
	public static final String ASSETS_URL_FORMAT = "%s://%s/VehicleManagement/v2/Assets";
	/**
	 * syncAssets uses this format, and the expand list asks for icon, device, make, group and
	 * status data in the same response.
	 */
	private static final String ASSETS_EXPANDED_URL_FORMAT = "%s://%s/VehicleManagement/v2/Assets?expand=Icon,Devices,Make,Group,Status";
	/**
	 * The third placeholder takes the asset's record id, as filled in by deleteAsset.
	 */
	private static final String ASSET_URL_FORMAT = "%s://%s/VehicleManagement/v2/Assets/%s";
	private static final String LOG_TAG = "ACDC";
	/**
	 * Passed to each HttpClient and to the parsers in syncAssets and addNewVehicle.
	 * syncAssetStatus and deleteAsset pass session.getContext() to the parser instead.
	 */
	private Context context = null;

	/**
	 * Constructor
	 */
	public AssetSync(Context context) {
		this.context = context;
	}

	/**
	 * Request to get Asset details from Nabu Sync Service by making URL
	 */
	public synchronized boolean syncAssets(Session session, String dateString)
			throws UnknownHostException, IOException {
		// Stays true for a parsed 200 and also for a null body, because nothing then sets it
		// false. No ticket, a non-200 without a valid retry, or a failed retry all give false.
		boolean successful = true;
		if (session.getTicket() == null) {
			Log.i(LOG_TAG, "Get Asset Return No ticket found");
			return false;
		}
		String url = String.format(ASSETS_EXPANDED_URL_FORMAT, session
				.getScheme(), session.getHost());

		HttpClient client = new HttpClient(context);
		Log.i(LOG_TAG, "Get Asset URL:" + url);
		ServerResponse response = client.send(new HttpRequest(url, null,
				1, 3, session
						.getTicket(), false));
		String message = client.readBody(response.url);
		if (message != null) {
			Log.i(LOG_TAG, "Get Asset  Response code:" + response.statusCode);
			Log.i(LOG_TAG, "Get Asset  Response:" + message);

			AssetResponseParser parser = new AssetResponseParser();
			if (HttpURLConnection.HTTP_OK != response.statusCode) {
				Log.i(LOG_TAG, "Get Asset Exception-" + "ErrorCode:"
						+ response.statusCode);
				if ((response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)
						&& parser.isAuthError(message)) {
					// On a 401 that the parser reports as an auth error, the sync is repeated once
					// getTicket(false) is valid. The result of the repeat is returned.
					Ticket ticket = session.getTicket(false);
					if (ticket != null && ticket.valid) {
						return syncAssets(session, dateString);
					}
					successful = false;
				} else {
					successful = false;
				}
			} else {
				// dateString goes to the parser unchanged. The parsed assets are not returned,
				// only the success flag.
				parser.parseAssetList(message, context, dateString);
			}
			String statusMessage = parser.toString();
			Log.i(LOG_TAG, "Get Asset" + " -" + "Responsecode:"
					+ response.statusCode + ";Response:" + statusMessage);
		}
		return successful;
	}

	/**
	 * Request to get Asset status from Nabu Sync Service
	 */
	public synchronized boolean syncAssetStatus(Session session,
			String dateString) throws UnknownHostException, IOException {
		// No ticket check comes first here, so session.getTicket() is passed to the request as it
		// is. The method returns true for a parsed 200 or a null body. Any other status gives
		// false unless the auth retry succeeds.
		boolean successful = true;
		HttpClient client = new HttpClient(context);
		String url = String.format(ASSET_STATUS_URL_FORMAT, session
				.getScheme(), session.getHost());
		Log.i(LOG_TAG, "Get Asset status URL:" + url);
		ServerResponse response = client.send(new HttpRequest(url, null,
				1, 3, session
						.getTicket(), false));
		String message = client.readBody(response.url);
		if (message != null) {
			Log.i(LOG_TAG, "Get Asset status Response code:" + response.statusCode);
			Log.i(LOG_TAG, "Get Asset status Response:" + message);

			AssetResponseParser parser = new AssetResponseParser();
			if (HttpURLConnection.HTTP_OK != response.statusCode) {
				Log.i(LOG_TAG, "Get Asset status Exception-" + "ErrorCode" + response.statusCode);
				if ((response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) && parser.isAuthError(message)) {
					Ticket ticket = session.getTicket(false);
					if (ticket != null && ticket.valid) {
						return syncAssetStatus(session, dateString);
					}
					successful = false;
				} else {
					successful = false;
				}
			} else {
				// The parser gets the session's context, not the one given to the constructor.
				parser.parseAssetStatus(message, session.getContext(), dateString);
			}
			String statusMessage = parser.toString();
			Log.i(LOG_TAG, "Get Asset status" + " -" + "Responsecode:" + response.statusCode + ";Response:" + statusMessage);
		}
		return successful;
	}

	/**
	 * Posts a new asset to Nabu Sync Service and updates the record from the response
	 */
	public boolean addNewVehicle(AssetRecord asset,
			Session session) throws ClientProtocolException, SocketException,
			IOException, JSONException {
		// Starts false, so a null asset, a missing ticket, a reply other than 201 or a failed auth
		// retry all return false.
		boolean successful = false;
		if(asset != null){
		if (session.getTicket() == null) {
			Log.i(LOG_TAG, " addNewVehicle Return No ticket found");
			return successful;
		}
		String url = String.format(ASSETS_URL_FORMAT, session.getScheme(),
				session.getHost());

		HttpClient client = new HttpClient(context);
		Log.i(LOG_TAG, "addNewVehicleURL:" + url);
		// The request body is the asset's JSON, built from the context and the session.
		ServerResponse response = client.send(new HttpRequest(url, asset
				.toJson(context, session), 0, 1, session.getTicket(), false));
		String message = client.readBody(response.url);
		if(message != null){
		Log.i(LOG_TAG, "addNewVehicle  Response code:" + response.statusCode);
		Log.i(LOG_TAG, "addNewVehicle  Response:" + message);
		AssetResponseParser parser = new AssetResponseParser();
		// Creation counts as success only on 201 Created, so a 200 reply follows the error path
		// here.
		if (HttpURLConnection.HTTP_CREATED != response.statusCode) {
			Log.i(LOG_TAG, "addNewVehicle Exception-ErrorCode:"
					+ response.statusCode);
			if ((response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)
					&& parser.isAuthError(message)) {
				Ticket ticket = session.getTicket(false);
				if (ticket != null && ticket.valid) {
					// The repeated call's result becomes this call's result.
					successful = addNewVehicle(asset, session);
				}
			}
		} else {
			// The reply and the given AssetRecord both go to updateAssetRecord before success is
			// reported.
			parser.updateAssetRecord(message, context,asset);
			successful = true;
		}
		String statusMessage = parser.toString();
		Log.i(LOG_TAG, "addNewVehicle" + " -" + "Responsecode:"
				+ response.statusCode + ";Response:" + statusMessage);
		}else {
			// A null body counts as success, even though the parser was never called.
			successful = true;
		}
		}
		return successful;
	}

	/**
	 * Deletes an asset on Nabu Sync Service and parses the response
	 */
	public boolean deleteAsset(AssetRecord asset,
			Session session) throws ClientProtocolException, SocketException,
			IOException, JSONException {
		// Returns false for a null asset, no ticket, a reply other than 204, or a failed auth
		// retry. Returns true for a 204 or a null body.
		boolean successful = false;
		if(asset != null){
		if (session.getTicket() == null) {
			Log.i(LOG_TAG, " deleteAsset Return No ticket found");
			return successful;
		}
		String url = String.format(ASSET_URL_FORMAT, session.getScheme(),
				session.getHost(), asset.getRecordId());

		HttpClient client = new HttpClient(context);
		Log.i(LOG_TAG, "deleteAsset URL:" + url);
		// The record id goes into the URL, and the asset's id JSON is also sent as the request
		// body.
		ServerResponse response = client.send(new HttpRequest(url, asset.toIdJson(), 3, 3, session.getTicket(), false));
		String message = client.readBody(response.url);
		if(message != null){
		Log.i(LOG_TAG, "deleteAsset  Response code:" + response.statusCode);
		Log.i(LOG_TAG, "deleteAsset  Response:" + message);
		AssetResponseParser parser = new AssetResponseParser();
		if (HttpURLConnection.HTTP_NO_CONTENT != response.statusCode) {
			Log.i(LOG_TAG, "deleteAsset Exception-ErrorCode:"
					+ response.statusCode);
			if ((response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)
					&& parser.isAuthError(message)) {
				Ticket ticket = session.getTicket(false);
				if (ticket != null && ticket.valid) {
					successful = deleteAsset(asset,session);
				}
			}
		} else {
			// On 204, the parser gets the body, the session's context and the asset's label.
			parser.parseSingleAsset(message, session.getContext(),asset.getLabel());
			successful = true;
		}
		String statusMessage = parser.toString();
		Log.i(LOG_TAG, "deleteAsset" + " -" + "Responsecode:"
				+ response.statusCode + ";Response:" + statusMessage);
		}else{
			successful = true;
		}
		}
		return successful;
	}
}
