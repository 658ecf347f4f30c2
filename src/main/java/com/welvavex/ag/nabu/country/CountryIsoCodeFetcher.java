package com.welvavex.ag.nabu.country;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.country.parse.CountryIsoCodeJsonParser;
import com.welvavex.ag.nabu.transport.ServerResponse;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * Fetch country Iso code by Ip address from remote server.
 */

public class CountryIsoCodeFetcher {

	private static final String logTag = "ACDC";
	private static final String geoIpUrlFormat = "%s://www.agcloud.example/api/GeoIp";
	/** Default preference that replaces the GeoIp url, for example "http://127.0.0.1:8080/api/GeoIp". */
	public static final String PREF_GEOIP_URL = "geoip_url";

	/**
	 * Fetch country IsoCode.
	 * 
	 * @param session
	 *            current session
	 * @param context
	 *            context
	 * @return IsoCode of country, or null if it could not be fetched
	 * @throws UnknownHostException
	 *             unknown host exception
	 * @throws IOException
	 *             I/O exception
	 */
	public synchronized String fetchCountryIsoCode(Session session,
			Context context) throws UnknownHostException, IOException {

		// Only the protocol is taken from the session. The host is fixed in the format, unlike the
		// other fetchers, unless the geoip_url setting replaces the whole url.
		String countriesUrl = Session.getSetting(context, PREF_GEOIP_URL, String.format(geoIpUrlFormat, session
				.getProtocol()));
		HttpClient httpClient = new HttpClient(context);
		Log.i(logTag, "Get CountryISOCode URL:" + countriesUrl);
		// The request carries no access token.
		ServerResponse response = httpClient.send(new HttpRequest(countriesUrl,
				null, 1, 3,
				null, false));
		String responseJson = httpClient.fetch(response.url);
		// Stays null when there is no body, when the status is not 200, or when IsoCode cannot be
		// read.
		String isoCode = null;
		if (null == responseJson) {
			// no response: isoCode stays null
		} else {
			Log.i(logTag, "Get Country  Response code:" + response.statusCode);
			Log.i(logTag, "Get Country  Response:" + responseJson);
			CountryIsoCodeJsonParser countryParser = new CountryIsoCodeJsonParser();
			if (200 != response.statusCode) {
				Log.i(logTag, "Get Country Exception-ErrorCode:"
						+ response.statusCode);
			} else {
				// Parsing uses the session's context, not the context parameter.
				isoCode = countryParser.parseIsoCode(responseJson, session
						.getContext());
			}
			String parseStr = countryParser.toString();
			Log.i(logTag, "Get CountryList -Responsecode:"
					+ response.statusCode + ";Response:" + parseStr);
		}

		return isoCode;
	}

}
