package com.welvavex.ag.nabu.units;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.ag.nabu.transport.Ticket;
import com.welvavex.ag.nabu.units.parse.UnitsParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

public class UnitsFetcher
{
	private static final String unitsUrlFormat = "%s://%s/FarmResources/v1/Units";
	
	private static final String logTag = "ACDC";
	
	private Context context = null;

	public UnitsFetcher(Context context)
	{
		this.context = context;
	}

	/**
	 * Synchronized on this fetcher, so calls do not overlap; the retry below re-enters on the same
	 * thread, which the intrinsic lock allows. Returns false without a ticket or on any non-200
	 * status unless the retry succeeds, and true when no body was read.
	 */
	public synchronized boolean fetchUnits(Session session, String orgId) throws UnknownHostException, IOException
	{
		if (session.getTicket() == null)
		{
			Log.i(logTag, "Get Units Return No ticket found");
			return false;
		}
		String url = String.format(unitsUrlFormat, session.getProtocol(), session.getHost());
		HttpClient httpClient = new HttpClient(context);
		Log.i(logTag, "Get Units URL:" + url);
		HttpRequest request = new HttpRequest(url, null, 1, 3, session.getTicket(), false);
		ServerResponse response = httpClient.send(request);
		String responseBody = httpClient.fetchBody(response.url);
		boolean success = true;
		if (responseBody != null)
		{
			Log.i(logTag, "Get Units  Response code:" + response.statusCode);
			Log.i(logTag, "Get Units  Response:" + responseBody);
			UnitsParser parser = new UnitsParser();
			if (HttpURLConnection.HTTP_OK != response.statusCode)
			{
				Log.i(logTag, "Get Units Exception-ErrorCode:" + response.statusCode);
				success = false;
				if(response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && parser.isErrorResponse(responseBody))
				{
					// Ticket rejected: retry when it can be refreshed
					Ticket refreshTicket = session.getTicket(false);
					if(refreshTicket != null && refreshTicket.refreshable)
					{
						success = fetchUnits(session, orgId);
					}
				}
			}
			else
			{
				// Units are stored only on HTTP 200.
				parser.loadUnits(responseBody, context, orgId);
			}
			String s = parser.toString();
			Log.i(logTag, "Get Units -Responsecode:" + response.statusCode + ";Response:" + s);
		}
		return success;
	}
}
