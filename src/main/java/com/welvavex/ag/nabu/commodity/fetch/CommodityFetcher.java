/*
 * Fetches the commodity list from the session's host using the session access token, and hands a
 * 200 response body to CommodityJsonParser, which stores the commodities for the given crop. A 401
 * response that the parser reads as unauthorized gets one nested retry, but only when the
 * session's ticket is valid. The retrying field stops that retry from recursing again. The method
 * is synchronized, so that flag is not changed by two callers at once.
 */
package com.welvavex.ag.nabu.commodity.fetch;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.commodity.parse.CommodityJsonParser;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.ag.nabu.transport.Ticket;

import java.io.IOException;
import java.net.UnknownHostException;

public class CommodityFetcher {

	private Context context = null;
	/**
	 * True only during the nested retry call. It is reset in a finally block, so an exception in
	 * the retry does not leave later calls unable to retry.
	 */
	private boolean retrying = false;
	private static final String logTag = "ACDC";
	private static final String commoditiesUrlFormat = "%s://%s/FarmResources/v1/Commodities";

	public CommodityFetcher(Context context) {
		this.context = context;
	}

	/**
	 * Get all commodities.
	 * 
	 * @param session
	 *            current session
	 * @param cropId
	 *            crop ID passed on to the parser
	 * @return if it successfully gets all commodities, return true, else return
	 *         false.
	 * @throws UnknownHostException
	 *             unknown host exception
	 * @throws IOException
	 *             I/O exception
	 */
	public synchronized boolean fetchCommodities(Session session, String cropId)
			throws UnknownHostException, IOException {
		boolean successful = true;
		// Without an access token, the method returns false without any network request.
		if (session.getAccessToken() == null) {
			Log.i(logTag, "getAllCommodity Return No ticket found");
			successful = false;
		} else {
			String commodityUrl = String.format(commoditiesUrlFormat,
					session.getProtocol(), session.getHost());
			HttpClient httpClient = new HttpClient(context);
			Log.i(logTag, "getAllCommodity URL:" + commodityUrl);
			ServerResponse response = httpClient.send(new HttpRequest(
					commodityUrl, null, 1,
					3, session.getAccessToken(),
					false));
			// The body is read in a second call, using the URL carried back in the response from
			// send.
			String responseJson = httpClient.fetch(response.url);
			// A null body counts as success, and nothing is parsed or stored.
			if (null == responseJson) {
				successful = true;
			} else {
				Log.i(logTag,
						"getAllCommodity  Response code:" + response.statusCode);
				Log.i(logTag, "getAllCommodity  Response:" + responseJson);
				CommodityJsonParser commodityParser = new CommodityJsonParser();
				if (200 != response.statusCode) {
					Log.i(logTag, "getAllCommodity Exception-ErrorCode:"
							+ response.statusCode);
					if (response.statusCode == 401
							&& commodityParser.isUnauthorized(responseJson)) {
						Ticket ticket = session.getTicket(false);
						successful = false;
						// The retry happens only once per outer call. A second 401 inside the
						// retry returns false, because retrying is already true.
						if ((null != ticket) && ticket.valid && !retrying) {
							retrying = true;
							try {
								successful = fetchCommodities(session,cropId);
							} finally {
								retrying = false;
							}
						}
					} else {
						successful = false;
					}
				} else {
					// The crop ID is passed through, so the parser can replace the commodities of
					// this crop.
					commodityParser.parseAndStoreCommodities(responseJson,
							context,cropId);
				}
				String parseStr = commodityParser.toString();
				Log.i(logTag, "getAllCommodity -Responsecode:"
						+ response.statusCode + ";Response:" + parseStr);
			}
		}
		return successful;
	}
}
