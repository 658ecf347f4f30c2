/*
 * Fetches the list of countries from the session's host, without an access token, and parses a 200
 * response body into CountryInfo objects. The result is null when the body is null, when the
 * status is not 200, or when the parser cannot read the array. The method is synchronized per
 * instance.
 */
package com.welvavex.ag.nabu.country;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.country.parse.CountryListJsonParser;
import com.welvavex.ag.nabu.transport.ServerResponse;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

public class CountryListFetcher {
	private static final String logTag = "ACDC";
	private static final String countriesUrlFormat = "%s://%s/OrgAdministration/v1/Countries";

	/**
	 * Get and parse list of countries.
	 * 
	 * @param session
	 *            current session
	 * @return List of CountryInfo
	 * @throws UnknownHostException
	 *             unknown host exception
	 * @throws IOException
	 *             I/O exception
	 */
	public synchronized List<CountryInfo> fetchCountries(Session session,Context context)
			throws UnknownHostException, IOException {
		String countriesUrl = String.format(countriesUrlFormat,
				session.getProtocol(), session.getHost());
		HttpClient httpClient = new HttpClient(context);
		Log.i(logTag, "Get CountryList URL:" + countriesUrl);
		// The token argument is null, so this request carries no session ticket, unlike the
		// commodity request.
		ServerResponse response = httpClient.send(new HttpRequest(countriesUrl,
				null, 1, 3,
				null, false));
		String responseJson = httpClient.fetch(response.url);
		// The list stays null unless a 200 body is parsed, so callers must handle null, not just
		// an empty list.
		List<CountryInfo> countries = null;
		if (null == responseJson) {
			// no response: countries stays null
		} else {
			Log.i(logTag, "Get CountryList  Response code:"
					+ response.statusCode);
			Log.i(logTag, "Get CountryList  Response:" + responseJson);
			CountryListJsonParser countryParser = new CountryListJsonParser();
			if (200 != response.statusCode) {
				Log.i(logTag, "Get CountryList Exception-ErrorCode:"
						+ response.statusCode);
			} else {
				// Entries that fail to parse appear as null elements in the returned list.
				countries = countryParser.parseCountries(responseJson, session.getContext());				
			}
			// This runs for both 200 and non-200 responses, so every non-null body gets a summary
			// log line.
			String parseStr = countryParser.toString();
			Log.i(logTag, "Get CountryList -Responsecode:"
					+ response.statusCode + ";Response:" + parseStr);
		}

		return countries;
	}
}
