/*
 * Requests the last-modified time of each entity kind for one organization from the server's
 * LastModified endpoint and passes a 200 body to LastModifiedParser, which stores the times. A 401
 * whose body the parser reads as unauthorized leads to a ticket refresh on the session. If the new
 * ticket is valid, the whole fetch runs again. The method is synchronized, and the nested retry
 * re-enters the same lock on this instance.
 */
package com.welvavex.ag.nabu.a.lastmodified;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.ag.nabu.transport.Ticket;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

public class LastModifiedFetcher {
	/**
	 * Used to build the HttpClient and passed to the parser for its database writes; transient
	 * keeps it out of Java serialization.
	 */
	private transient Context context = null;

	private static final String LASTMODIFIED_URL_FORMAT = "%s://%s/Entities/v1/LastModified";

    /**
     * Default constructor
     * @param context context
     */
    public LastModifiedFetcher(Context context) {
		this.context = context;
	}

	/**
	 * Gather all entity last modified times from the server.
	 * @param session session
	 * @param orgId org id
	 * @return true if fetch was successful
	 * @throws IOException
	 */
	public synchronized boolean fetchLastModified(Session session, String orgId) throws UnknownHostException, IOException {
		boolean ret = true;
		String url  = String.format(LASTMODIFIED_URL_FORMAT, session.getProtocol(), session.getHost());
		HttpClient httpClient = new HttpClient(context);
		Log.i("ACDC", "get getLastModifiedTime URL:" +url);

		HttpRequest request = new HttpRequest(url,null, 1, 3, session.getTicket(), false);
		ServerResponse response = httpClient.execute(request);

		// The body is read through the response's url field; if it is null, nothing is parsed or
		// logged and the method returns the initial true.
		String responseBody = httpClient.readBody(response.url);

		//read the response data, insert into DB.
		if (null != responseBody) {
			Log.i("ACDC", "getLastModifiedTime  Response code:"+response.statusCode );
			Log.i("ACDC", "getLastModifiedTime  Response:" + responseBody);


			LastModifiedParser parser = new LastModifiedParser();
			if (HttpURLConnection.HTTP_OK != response.statusCode) {
				Log.i("ACDC", "getLastModifiedTime Exception-ErrorCode:" +response.statusCode );

				try {
					//unauthorized
					if(response.statusCode == 401 && parser.isUnauthorized(responseBody)){
						// The retry depends only on the refreshed ticket being valid; any
						// exception from the refresh or from the nested fetch is printed and
						// swallowed here, and the method goes on to return false.
						Ticket newTicket = session.refreshTicket(false);

						//successful refresh ticket 
						if (newTicket != null && newTicket.valid) {
							return fetchLastModified(session, orgId);
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

                // Reached for every non-200 status that did not return through a successful retry.
                ret = false;
			} else {
				// Whatever the parser returns is ignored, so any 200 body that was read counts as
				// success.
				parser.parseLastModified(responseBody, context, orgId);
			}
			String printInfo = parser.toString();
			Log.i("ACDC", "getLastModifiedTime - Responsecode:"+response.statusCode+";Response:" + printInfo);


		}
		return ret;
	}



}
