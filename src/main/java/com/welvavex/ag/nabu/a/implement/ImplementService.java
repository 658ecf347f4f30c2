/*
 * Handles implements the same way the grown-crop service handles crops, exchanged with the server
 * as CostItems. getAllImplements downloads the list and passes it to CostItemParser.importList
 * along with createdBy. addImplement posts the item's JSON and imports the reply against the same
 * CostItem, and deleteImplement removes an implement by its group id. Each call needs a session
 * ticket, builds its URL from the session's protocol and host, and reads the body in a second
 * fetch from the reported URL. On a 401 that the parser flags as unauthorized, each call obtains a
 * new ticket and runs again if that ticket is valid.
 */
package com.welvavex.ag.nabu.a.implement;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.model.item.CostItem;
import com.welvavex.ag.nabu.parser.item.CostItemParser;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.ag.nabu.transport.Ticket;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class ImplementService {

	private static final String TAG = "ACDC";

	private static final String IMPLEMENTS_URL_FORMAT = "%s://%s/FarmResources/v1/Implements";
	private static final String IMPLEMENT_URL_FORMAT = "%s://%s/FarmResources/v1/Implements/%s";
	/**
	 * Passed to each HttpClient and to the parser's import calls.
	 */
	private Context context = null;

	public ImplementService(Context context) {
		this.context = context;
	}

	/**
	 * Returns false when there is no ticket or the status is not 200 and no retry succeeds. A
	 * null body leaves the result true.
	 */
	public synchronized boolean getAllImplements(Session session, String createdBy) throws UnknownHostException, IOException {

		boolean success = true;
		CostItemParser parser;

		if (null == session.getTicket()) {
			Log.i(TAG, "getAllImplements Return No ticket found");
			success = false;
			return success;

		} else {
			// Protocol and host fill the two %s slots; the list URL has no filter.
			String getImplementsURL = String.format(IMPLEMENTS_URL_FORMAT, session.getProtocol(), session.getHost());
			HttpClient httpClient = new HttpClient(context);

			Log.i(TAG, "getAllImplements URL:" + getImplementsURL);
			HttpRequest httpRequest = new HttpRequest(getImplementsURL, null, 1, 3, session.getTicket(),
					false);

			ServerResponse sr = httpClient.execute(httpRequest);
			// The body comes from a separate fetch of sr.url after execute, while the status code
			// is still read from sr.
			String response = httpClient.fetch(sr.url);
			if (null != response) {
				Log.i(TAG, "getAllImplements  Response code:" + sr.statusCode);
				Log.i(TAG, "getAllImplements  Response:" + response);
				parser = new CostItemParser();

				if (HttpURLConnection.HTTP_OK == sr.statusCode) {
					// createdBy is handed to the import only and is not sent to the server.
					parser.importList(response, context, createdBy);
				} else {
					Log.i(TAG, "getAllImplements Exception-ErrorCode:" + sr.statusCode);
					if (401 == sr.statusCode) {
						if (parser.isUnauthorized(response)) // Ticket invalid
						{

							// A null or invalid new ticket falls through to success = false below.
							Ticket ticket = session.obtainTicket(false);
							if (ticket != null && ticket.valid) {

								// The retry's result is returned.
								return this.getAllImplements(session, createdBy);
							}

						}
					}
					success = false;
				}
				// parser.toString() is logged for every non-null body, whether the call succeeded
				// or failed.
				String parserResponse = parser.toString();
				Log.i(TAG, "getAllImplements -Responsecode:" + sr.statusCode + ";Response:" + parserResponse);
			}
		}

		return success;
	}

	/**
	 * Returns false for a null item, for no ticket, or for a reply that is neither 201 nor
	 * accepted by the parser, unless a retry succeeds.
	 */
	public boolean addImplement(CostItem costItem, Session session) throws ClientProtocolException, SocketException, IOException,
			JSONException {

		boolean success = true;
		CostItemParser parser;

		if (null != costItem) {
			if (null == session.getTicket()) {

				Log.i(TAG, " addNewImplement Return No ticket found");
				success = false;
				return success;
			} else {
				String addImplementsURL = String.format(IMPLEMENTS_URL_FORMAT, session.getProtocol(), session.getHost());
				HttpClient httpClient = new HttpClient(context);

				Log.i(TAG, "addNewImplementURL:" + addImplementsURL);
				// The body is the item's own JSON; the same costItem is later passed to
				// importItem, so the import gets both the reply and the item that was sent.
				HttpRequest httpRequest = new HttpRequest(addImplementsURL, costItem.toJson().toString(), 0,
						1, session.getTicket(), false);
				ServerResponse sr = httpClient.execute(httpRequest);

				String response = httpClient.fetch(sr.url);
				if (null != response) {
					Log.i(TAG, "addNewImplement  Response code:" + sr.statusCode);
					Log.i(TAG, "addNewImplement  Response:" + response);
					parser = new CostItemParser();

					// As with grown crops, isValidResponse can accept a body whose status is not
					// 201, and that body is then imported.
					if ((HttpURLConnection.HTTP_CREATED == sr.statusCode) || parser.isValidResponse(response)) {
						parser.importItem(response, context, costItem);
					} else {
						Log.i(TAG, "addNewImplement Exception-ErrorCode:" + sr.statusCode);

						if (401 == sr.statusCode) {
							// Only this body, read by a new CostItemParser, decides whether the
							// 401 retry runs.
							if (parser.isUnauthorized(response)) // Ticket invalid
							{
								Ticket ticket = session.obtainTicket(false);
								if (ticket != null && ticket.valid) {

									return this.addImplement(costItem, session);
								}

							}
						}
						success = false;
					}
					String parserResponse = parser.toString();
					Log.i(TAG, "addNewImplement -Responsecode:" + sr.statusCode + ";Response:" + parserResponse);
				}
			}
		} else {
			// A null item returns false without reading the session.
			success = false;
		}
		return success;
	}

	public boolean deleteImplement(CostItem costItem, Session session) throws ClientProtocolException, SocketException, IOException,
			JSONException {

		boolean success = true;

		if (null != costItem) {
			if (null == session.getTicket()) {

				Log.i(TAG, " deleteImplement Return No ticket found");
				success = false;
				return success;
			} else {
				// The path segment is the item's group id, so group id 12 gives a URL ending in
				// Implements/12.
				String deleteImplementsURL = String.format(IMPLEMENT_URL_FORMAT, session.getProtocol(), session.getHost(), costItem.getGroupId());

				HttpClient httpClient = new HttpClient(context);
				Log.i(TAG, "deleteImplement URL:" + deleteImplementsURL);

				HttpRequest httpRequest = new HttpRequest(deleteImplementsURL, null, 3, 3, session.getTicket(), false);

				ServerResponse sr = httpClient.execute(httpRequest);

				String response = httpClient.fetch(sr.url);

				if (null != response) {
					Log.i(TAG, "deleteImplement  Response code:" + sr.statusCode);
					Log.i(TAG, "deleteImplement  Response:" + response);

					// This parser is used only for the unauthorized check and the final log line;
					// a delete imports nothing.
					CostItemParser parser = new CostItemParser();
					// Only 204 counts as deleted. Any other status returns false unless a retry succeeds.
					if (HttpURLConnection.HTTP_NO_CONTENT == sr.statusCode) {
						// Deleted on the server
					} else {
						Log.i(TAG, "deleteImplement Exception-ErrorCode:" + sr.statusCode);
						if (401 == sr.statusCode) {
							if (parser.isUnauthorized(response)) // Ticket invalid
							{
								Ticket ticket = session.obtainTicket(false);
								if (ticket != null && ticket.valid) {
									// As with the other retries, the result of this call is
									// returned.
									return this.deleteImplement(costItem, session);
								}
							}
						}
						success = false;
					}
					String parserResponse = parser.toString();
					Log.i(TAG, "deleteImplement -Responsecode:" + sr.statusCode + ";Response:" + parserResponse);

				}
			}
		} else {
			success = false;
		}
		return success;
	}
}
