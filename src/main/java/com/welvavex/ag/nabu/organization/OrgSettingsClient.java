/*
 * Downloads the organization settings for a session's ticket and hands a 200 body to
 * OrgSettingsStore, which stores it through DataManager. On a 401 whose body OrgSettingsStore
 * reports as unauthorized, the session ticket is refreshed. If the new ticket is valid, the whole
 * method runs again and its result is returned. The method is synchronized, and the recursive call
 * reenters the same lock.
 */
package com.welvavex.ag.nabu.organization;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.organization.settings.OrgSettingsStore;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.ag.nabu.transport.Ticket;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

public class OrgSettingsClient {
	public static final String ORG_URL_FORMAT = "%s://%s/OrgAdministration/v1/Organization";
	private Context context = null;
	private static final String TAG = "ACDC";

	public OrgSettingsClient(Context context) {
		this.context = context;
	}

	/**
	 * Returns false when the session has no ticket or the status is not 200 and no retry succeeds;
	 * on 200 the body is stored.
	 */
	public synchronized boolean fetchOrgSettings(Session session)
			throws UnknownHostException, IOException {
		boolean result = true;
		if (session.getTicket() == null) {
			Log.i(TAG, "OrgSettings Return No ticket found");
			result = false;
		} else {
			// The pattern has only two placeholders, so String.format ignores the ticket passed as
			// a third argument and the URL carries only scheme and host. The ticket travels with
			// the HttpRequest instead.
			String url = String.format(ORG_URL_FORMAT, session.getScheme(),
					session.getHost(), session.getTicket());
			HttpClient client = new HttpClient(context);
			Log.i(TAG, "Get OrgSettings URL:" + url);
			ServerResponse response;

			response = client.execute(new HttpRequest(url, null, 1,
					3, session.getTicket(), false));
			String content = client.download(response.url);
			if (content != null) {
				Log.i(TAG, "Get OrgSettings  Response code:"
						+ response.statusCode);
				Log.i(TAG, "Get OrgSettings  Response:" + content);
				OrgSettingsStore sink = new OrgSettingsStore();
				// 200: success; 401: unauthorized
				if (HttpURLConnection.HTTP_OK == response.statusCode) {
					sink.saveOrgSettings(content, session.getContext());
				} else {
					Log.i(TAG, "Get OrgSettings Exception-ErrorCode:"
							+ response.statusCode);
					// Any non-200 status makes the result false unless the retry below succeeds.
					result = false;
					if (response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
						if (sink.isUnauthorized(content)) {
							Ticket ticket = session.refreshTicket(false);
							// if re-authenticated, retry the call
							if (ticket != null && ticket.valid)
								result = fetchOrgSettings(session);
						}
					}
				}
				// sink.toString() replaces the body only for the log line that follows.
				content = sink.toString();
				Log.i(TAG, "Get OrgSettings -Responsecode:"
						+ response.statusCode + ";Response:" + content);
			}
		}
		return result;
	}

}
