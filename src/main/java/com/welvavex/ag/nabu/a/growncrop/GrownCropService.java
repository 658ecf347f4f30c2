/*
 * Talks to the grown-crop resource on the server in three ways: it lists one field's crops,
 * creates a crop and deletes one. Each public method first refuses to run without a session
 * ticket. It then builds a URL from the session's protocol and host and sends an HttpRequest
 * through a new HttpClient. The body is fetched in a second step from the URL that the
 * ServerResponse reports. On success a parser writes crops through DataManager. On a 401 whose
 * body is flagged unauthorized, the method obtains a new ticket; if that ticket is valid it runs
 * the whole call again and returns that result.
 */
package com.welvavex.ag.nabu.a.growncrop;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.a.growncrop.request.GrownCropRequest;
import com.welvavex.ag.nabu.a.growncrop.response.GrownCropListParser;
import com.welvavex.ag.nabu.a.growncrop.response.GrownCropSingleParser;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.ag.nabu.transport.Ticket;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class GrownCropService {

	private static final String TAG = "ACDC";

	private static final String GROWN_CROPS_URL_FORMAT = "%s://%s/FarmResources/v1/GrownCrops";
	private static final String GROWN_CROP_URL_FORMAT = "%s://%s/FarmResources/v1/GrownCrops/%s";
	private static final String GROWN_CROPS_BY_FIELD_URL_FORMAT = "%s://%s/FarmResources/v1/GrownCrops?fieldID=%s";
	private Context context = null;

	public GrownCropService(Context context) {
		this.context = context;
	}

	/**
	 * Synchronized, so two list fetches on the same service run one at a time; the retry's
	 * recursive call re-enters the same monitor, which Java allows because monitors are reentrant.
	 */
	public synchronized boolean getGrownCropsByFieldId(Session session, String label, long fieldId) throws UnknownHostException,
			IOException {

		boolean success = true;
		GrownCropListParser parser;

		if (null == session.getTicket()) {
			Log.i(TAG, "getGrownCropByFieldId Return No ticket found");
			success = false;
			return success;

		} else {
			// Protocol, host and fieldId fill the three %s slots in order, so fieldId 42 makes the
			// URL end in GrownCrops?fieldID=42.
			String getGrownCropURL = String.format(GROWN_CROPS_BY_FIELD_URL_FORMAT, session.getProtocol(), session.getHost(), fieldId);
			HttpClient httpClient = new HttpClient(context);

			Log.i(TAG, "getGrownCropByFieldId URL:" + getGrownCropURL);
			HttpRequest httpRequest = new HttpRequest(getGrownCropURL, null, 1, 3, session.getTicket(),
					false);

			ServerResponse sr = httpClient.execute(httpRequest);
			// When the fetched body is null, neither parsing nor the failure branch runs, so the
			// method returns true whatever the status code was.
			String response = httpClient.fetch(sr.url);
			if (null != response) {
				Log.i(TAG, "getGrownCropByFieldId  Response code:" + sr.statusCode);
				Log.i(TAG, "getGrownCropByFieldId  Response:" + response);
				parser = new GrownCropListParser();

				if (HttpURLConnection.HTTP_OK == sr.statusCode) {
					// The label is not part of the server reply; the list parser puts it on every
					// crop it stores.
					parser.parseGrownCropList(response, context, label);
				} else {
					Log.i(TAG, "getGrownCropByFieldId Exception-ErrorCode:" + sr.statusCode);
					if (401 == sr.statusCode) {
						if (parser.isUnauthorized(response)) // Ticket invalid
						{
							// The recursive call reads session.getTicket() again, so the retry
							// depends on obtainTicket having updated the session; a null or
							// invalid ticket falls through to false.
							Ticket ticket = session.obtainTicket(false);
							if (ticket != null && ticket.valid) {

								return this.getGrownCropsByFieldId(session, label, fieldId);
							}

						}
					}
					success = false;
				}
				String parserResponse = parser.toString();
				Log.i(TAG, "getGrownCropByFieldId -Responsecode:" + sr.statusCode + ";Response:" + parserResponse);
			}
		}

		return success;
	}

	public boolean addGrownCrop(GrownCropRequest grownCropRequest, Session session) throws ClientProtocolException, SocketException,
			IOException, JSONException {

		boolean success = true;
		GrownCropSingleParser parser;

		if (null != grownCropRequest) {
			if (null == session.getTicket()) {

				Log.i(TAG, " addNewGrownCrop Return No ticket found");
				success = false;
				return success;
			} else {
				String addGrownCropURL = String.format(GROWN_CROPS_URL_FORMAT, session.getProtocol(), session.getHost());
				HttpClient httpClient = new HttpClient(context);

				Log.i(TAG, "addNewGrownCrop:" + addGrownCropURL);
				// toJson replaces an unset area of -1 with 0 inside the request itself, so the
				// GrownCropSingleParser built below copies 0 as the area.
				String JsonString = grownCropRequest.toJson();
				Log.i(TAG, "addNewGrownCrop: JsonString = " + JsonString);
				HttpRequest httpRequest = new HttpRequest(addGrownCropURL, JsonString, 0, 1,
						session.getTicket(), false);
				ServerResponse sr = httpClient.execute(httpRequest);
				String response = httpClient.fetch(sr.url);
				if (null != response) {
					Log.i(TAG, "addNewGrownCrop  Response code:" + sr.statusCode);
					Log.i(TAG, "addNewGrownCrop  Response:" + response);
					parser = new GrownCropSingleParser(grownCropRequest);

					// The body is parsed on a 201 or whenever isValidResponse accepts it, so a
					// reply with another status can still store a crop.
					if ((HttpURLConnection.HTTP_CREATED == sr.statusCode) || parser.isValidResponse(response)) {
						parser.parseResponse(response, context);
					} else {
						Log.i(TAG, "addNewGrownCrop Exception-ErrorCode:" + sr.statusCode);

						if (401 == sr.statusCode) {
							// The request object itself does the unauthorized check here, which
							// works because GrownCropRequest extends BaseParser.
							if (grownCropRequest.isUnauthorized(response)) // Ticket invalid
							{
								Ticket ticket = session.obtainTicket(false);
								if (ticket != null && ticket.valid) {

									return this.addGrownCrop(grownCropRequest, session);
								}

							}
						}
						success = false;
					}
					String parserResponse = parser.toString();
					Log.i(TAG, "addNewGrownCrop -Responsecode:" + sr.statusCode + ";Response:" + parserResponse);
				}
			}
		} else {
			success = false;
		}
		return success;
	}

	public boolean deleteGrownCrop(GrownCropRequest grownCropRequest, Session session) throws ClientProtocolException, SocketException,
			IOException, JSONException {

		boolean success = true;

		if (null != grownCropRequest) {
			if (null == session.getTicket()) {

				Log.i(TAG, " deleteGrownCrop Return No ticket found");
				success = false;
				return success;
			} else {
				// Only the single-id constructor sets grownCropId, so a request built with the
				// four-argument constructor yields a URL ending in GrownCrops/-1.
				String deleteGrownCropURL = String.format(GROWN_CROP_URL_FORMAT, session.getProtocol(), session.getHost(),
						grownCropRequest.getGrownCropId());
				HttpClient httpClient = new HttpClient(context);
				Log.i(TAG, "deleteGrownCrop URL:" + deleteGrownCropURL);

				HttpRequest httpRequest = new HttpRequest(deleteGrownCropURL, null, 3, 3,
						session.getTicket(), false);

				ServerResponse sr = httpClient.execute(httpRequest);
				String response = httpClient.fetch(sr.url);

				if (null != response) {
					Log.i(TAG, "deleteGrownCrop  Response code:" + sr.statusCode);
					Log.i(TAG, "deleteGrownCrop  Response:" + response);

					// A new request that holds only the id is used for the 401 check and the
					// closing log line; no local data is written on delete.
					GrownCropRequest parser = new GrownCropRequest(grownCropRequest.getGrownCropId());
					// Only 204 counts as deleted; a 200 with a body takes the failure branch.
					if (HttpURLConnection.HTTP_NO_CONTENT == sr.statusCode) {
						// Deleted on the server
					} else {
						Log.i(TAG, "deleteGrownCrop Exception-ErrorCode:" + sr.statusCode);
						if (401 == sr.statusCode) {
							if (parser.isUnauthorized(response)) // Ticket invalid
							{
								Ticket ticket = session.obtainTicket(false);
								if (ticket != null && ticket.valid) {
									return this.deleteGrownCrop(grownCropRequest, session);
								}
							}
						}
						success = false;
					}
					String parserResponse = parser.toString();
					Log.i(TAG, "deleteGrownCrop -Responsecode:" + sr.statusCode + ";Response:" + parserResponse);
				}
			}
		} else {
			success = false;
		}
		return success;
	}
}
