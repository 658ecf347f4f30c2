/*
 * Calls the org administration user endpoints over HTTP with the session ticket and hands each
 * response body to a profile or list parser. Each method builds its URL from the session protocol
 * and host, sends one request and reads the body. The body is parsed only on status 200; any other
 * status is just logged. checkUserDetails and fetchUserDetails are synchronized on the client, and
 * fetchUserDetails also keeps the body it read in lastResponse. Every method declares
 * UnknownHostException and IOException rather than catching them.
 */
package com.welvavex.ag.nabu.users;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.a.y.profile.UserListParser;
import com.welvavex.ag.nabu.a.y.profile.UserProfileParser;
import com.welvavex.ag.nabu.entity.User;
import com.welvavex.ag.nabu.transport.ServerResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;

public class UserDetailsClient
{

	private static final String userDetailsUrlFormat = "%s://%s/OrgAdministration/v1/UserDetails";
	
	private static final String userDetailsByIdUrlFormat = "%s://%s/OrgAdministration/v1/UserDetails/%s";

	/**
	 * Paging values for findUsersByName. The single request always asks for at most 50 matches,
	 * starting at offset 0.
	 */
	private static final int pageSize = 50;
	
	private static final int defaultSkip = 0;

	private static final String findUsersUrlFormat = "%s://%s/OrgAdministration/v1/Users/Find?name=%s&skip=%s&take=%s";
	
	private static final String logTag = "ACDC";

	/**
	 * Body read by the latest fetchUserDetails call, or null when none was read. Being transient,
	 * it is left out of Java serialization.
	 */
	private transient String lastResponse = null;

	private transient Context context = null;

	public UserDetailsClient(Context context)
	{
		super();
		this.context = context;
	}

	/**
	 * Returns true when no body was read and false on a non-200 status. Otherwise it returns the
	 * result of hasUserImpersonation on the body. The body is read from response.body here, while
	 * fetchUserDetails reads it from response.url.
	 */
	public synchronized boolean checkUserDetails(Session session) throws UnknownHostException, IOException
	{
		String url = String.format(userDetailsUrlFormat, session.getProtocol(), session.getHost());
		HttpClient httpClient = new HttpClient(context);
		Log.i(logTag, "getUserDetailsResponse  URL:" + url);
		HttpRequest request = new HttpRequest(url, null, 1, 1, session.getTicket(), false);
		ServerResponse response = httpClient.send(request);
		String responseBody = httpClient.fetchBody(response.body);
		boolean success = true;
		if (responseBody != null)
		{
			Log.i(logTag, "getUserDetailsResponse  Response code:" + response.statusCode);
			Log.i(logTag, "getUserDetailsResponse  Response:" + responseBody);
			UserProfileParser parser = new UserProfileParser();
			if (HttpURLConnection.HTTP_OK != response.statusCode)
			{
				Log.i(logTag, "getUserDetailsResponse Exception-ErrorCode:" + response.statusCode);
				success = false;
			}
			else
			{
				success = parser.hasUserImpersonation(responseBody);
			}
			String s = parser.toString();
			Log.i(logTag, "getUserDetailsResponse -Responsecode:" + response.statusCode + ";Response:" + s);
		}
		return success;
	}
	
	public List<User> findUsersByName(Session session, String name) throws UnknownHostException, IOException
	{
		// Stays null when no body was read or the status is not 200. A list comes only from
		// parseUsers on a 200 response.
		List<User> users = null;
		// The name is URL-encoded as UTF-8. For example, "Ann Lee" with skip 0 and take 50 gives
		// the query name=Ann+Lee&skip=0&take=50.
		String url = String.format(findUsersUrlFormat, session.getProtocol(), session.getHost(), URLEncoder.encode(name, "UTF-8"), defaultSkip, pageSize);
		HttpClient httpClient = new HttpClient(context);
		Log.i(logTag, "getUserByUserName  URL:" + url);
		HttpRequest request = new HttpRequest(url, null, 1, 1, session.getTicket(), false);
		ServerResponse response = httpClient.send(request);
		String responseBody = httpClient.fetchBody(response.body);
		if (responseBody != null)
		{
			Log.i(logTag, "getUserByUserName  Response code:" + response.statusCode);
			Log.i(logTag, "getUserByUserName  Response:" + responseBody);
			UserListParser parser = new UserListParser();
			if (HttpURLConnection.HTTP_OK != response.statusCode)
			{
				Log.i(logTag, "getUserByUserName Exception-ErrorCode:" + response.statusCode);
			}
			else
			{
				users = parser.parseUsers(responseBody);
			}
			String s = parser.toString();
			Log.i(logTag, "getUserByUserName -Responsecode:" + response.statusCode + ";Response:" + s);
		}
		return users;
	}
	
	public long getPrimaryOrgId(Session session, String userId) throws UnknownHostException, IOException
	{
		// -1 is returned when no body was read or the status is not 200. Otherwise the value comes
		// from getPrimaryOrganizationId.
		long primaryOrgId = -1;
		String url = String.format(userDetailsByIdUrlFormat, session.getProtocol(), session.getHost(), userId);
		HttpClient httpClient = new HttpClient(context);
		Log.i(logTag, "getPrimaryOrgId  URL:" + url);
		HttpRequest request = new HttpRequest(url, null, 1, 1, session.getTicket(), false);
		ServerResponse response = httpClient.send(request);
		String responseBody = httpClient.fetchBody(response.body);
		if (responseBody != null)
		{
			Log.i(logTag, "getPrimaryOrgId  Response code:" + response.statusCode);
			Log.i(logTag, "getPrimaryOrgId  Response:" + responseBody);
			UserProfileParser parser = new UserProfileParser();
			if (HttpURLConnection.HTTP_OK != response.statusCode)
			{
				Log.i(logTag, "getPrimaryOrgId Exception-ErrorCode:" + response.statusCode);
			}
			else
			{
				primaryOrgId = parser.getPrimaryOrganizationId(responseBody);
			}
			String s = parser.toString();
			Log.i(logTag, "getPrimaryOrgId -Responsecode:" + response.statusCode + ";Response:" + s);
		}
		return primaryOrgId;
	}

	/**
	 * Sends the same request as checkUserDetails. On 200, the body is applied through
	 * applyUserProfile with the client's context. Returns true when no body was read and false on
	 * a non-200 status.
	 */
	public synchronized boolean fetchUserDetails(Session session) throws UnknownHostException, IOException
	{
		String url = String.format(userDetailsUrlFormat, session.getProtocol(), session.getHost());
		HttpClient httpClient = new HttpClient(context);
		Log.i(logTag, "getUserDetailsResponse  URL:" + url);
		HttpRequest request = new HttpRequest(url, null, 1, 1, session.getTicket(), false);
		ServerResponse response = httpClient.send(request);
		// Overwritten on every call, with null as well when no body is read.
		lastResponse = httpClient.fetchBody(response.url);
		boolean success = true;
		if (lastResponse != null)
		{
			Log.i(logTag, "getUserDetailsResponse  Response code:" + response.statusCode);
			Log.i(logTag, "getUserDetailsResponse  Response:" + lastResponse);
			UserProfileParser parser = new UserProfileParser();
			if (HttpURLConnection.HTTP_OK != response.statusCode)
			{
				Log.i(logTag, "getUserDetailsResponse Exception-ErrorCode:" + response.statusCode);
				success = false;
			}
			else
			{
				parser.applyUserProfile(lastResponse, context);
			}

			String s = parser.toString();
			Log.i(logTag, "getUserDetailsResponse -Responsecode:" + response.statusCode + ";Response:" + s);
		}
		return success;

	}

}
