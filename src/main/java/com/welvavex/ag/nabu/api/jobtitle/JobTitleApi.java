/*
 * Sends job title requests to the server using the session's protocol, host and ticket: a list
 * fetch, a create that posts the record's JSON, and a delete addressed by an item URL. Each call
 * builds an HttpRequest, sends it through a new HttpClient, reads the body back from the response,
 * logs it and hands it to a JobTitleSyncer, which stores the data or judges the body. When the
 * server answers 401 and the syncer reports an expired token, each method asks the session for a
 * ticket again and, if that ticket is valid, calls itself and returns that outcome instead.
 */
package com.welvavex.ag.nabu.api.jobtitle;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.a.m.model.JobTitleData;
import com.welvavex.ag.nabu.a.m.jobtitle.JobTitleSyncer;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.ag.nabu.transport.Ticket;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class JobTitleApi {

	private static final String TAG = "ACDC";
	/**
	 * Context given to every HttpClient and to the syncer when it stores data; set once by the
	 * constructor.
	 */
	private Context context = null;

	public JobTitleApi(Context context) {
		this.context = context;
	}

	/**
	 * Both formats take the session protocol and host; the item format adds one more path segment
	 * after the collection.
	 */
	private static final String LIST_URL_FORMAT = "%s://%s/OperatorManagement/v1/JobTitles";
	private static final String ITEM_URL_FORMAT = "%s://%s/OperatorManagement/v1/JobTitles/%s";

	/**
	 * Synchronized, so two fetches on the same instance do not overlap; the nested retry runs on
	 * the same thread, which already holds the lock, so it does not block.
	 */
	public synchronized boolean fetchAllJobTitles(Session session, String orgId)
			throws UnknownHostException, IOException {
		// Stays true once a ticket exists unless a non-200 status is seen; if the body comes back
		// null, nothing is stored and the method still returns true.
		boolean result = false;

		if (session.getTicket() != null) {
			result = true;
			String url = String.format(LIST_URL_FORMAT, session.getProtocol(), session.getHost());
			HttpClient client = new HttpClient(context);
			Log.i(TAG, "getAllJobTitle URL:" + url);
			HttpRequest request = new HttpRequest(url, null, 1,
					3, session.getTicket(), false);
			ServerResponse response = client.send(request);
			String responseString = client.fetchBody(response.url);
			if (responseString != null) {
				Log.i(TAG, "getAllJobTitle  Response code:"
						+ response.statusCode);
				Log.i(TAG, "getAllJobTitle  Response:" + responseString);
				JobTitleSyncer jobTitleSyncer = new JobTitleSyncer();

				// Any status but 200 makes the result false; only a 200 body is passed to
				// storeJobTitles along with the org id.
				if (200 != response.statusCode) {
					Log.i(TAG, "getAllJobTitle Exception" + "-ErrorCode:"
							+ response.statusCode);
					result = false;
					// On a 401 with an expired token, the ticket is requested again with false. If
					// it is valid, the whole fetch repeats as a nested call whose result is returned.
					if (401 == response.statusCode
							&& jobTitleSyncer.isTokenExpired(responseString)) {
						Ticket ticket = session.getTicket(false);
						if (ticket != null && ticket.valid) {
							return fetchAllJobTitles(session, orgId);
						}
						result = false;
					}
				}else{
					jobTitleSyncer.storeJobTitles(responseString, context, orgId);
				}
				String jobTitleSyncerString = jobTitleSyncer.toString();
				Log.i(TAG, "getAllJobTitle " + "-Responsecode:"
						+ response.statusCode + ";Response:" + jobTitleSyncerString);

			}

		} else {
			result = false;
			Log.i(TAG, "getAllJobTitle Return No ticket found");
		}

		return result;
	}

	/**
	 * Returns false for a null record or when the session has no ticket. A null response body
	 * counts as success without storing anything.
	 */
	public boolean addJobTitles(JobTitleData record, Session session)
			throws ClientProtocolException, SocketException, IOException,
			JSONException {
		boolean result = false;
		if (record != null) {
			if (session.getTicket() != null) {
				String url = String.format(LIST_URL_FORMAT, session.getProtocol(), session.getHost());
				HttpClient client = new HttpClient(context);
				Log.i(TAG, "addNewJobTitlesURL:" + url);
				HttpRequest request = new HttpRequest(url, record.toJsonString(), 0,
						1, session.getTicket(), false);
				ServerResponse response = client.send(request);
				String responseString = client.fetchBody(response.url);
				if (responseString != null) {
					Log.i(TAG, "addNewJobTitles  Response code:"
							+ response.statusCode);

					Log.i(TAG, "addNewJobTitles  Response:"
							+ responseString);
					JobTitleSyncer jobTitleSyncer = new JobTitleSyncer();
					// Either a 201 status or a body the syncer accepts is enough, so a 200 with a
					// valid body is stored too; the original record is passed along with the body.
					if (201 == response.statusCode
							|| jobTitleSyncer.isValidBody(responseString)) {
						jobTitleSyncer.storeJobTitle(responseString, context,
								record);
						result = true;
					} else {
						Log.i(TAG, "addNewJobTitles "
								+ "Exception-ErrorCode:" + response.statusCode);

						// The retry works as in the fetch; its result is returned.
						if (401 == response.statusCode
								&& jobTitleSyncer.isTokenExpired(responseString)) {
							Ticket ticket = session.getTicket(false);
							if (ticket != null && ticket.valid) {

								return addJobTitles(record, session);
							}
						}
					}
					String jobTitleSyncerString = jobTitleSyncer.toString();
					Log.i(TAG, "addNewJobTitles " + "-Responsecode:"
							+ response.statusCode + ";Response:" + jobTitleSyncerString);

				} else {
					result = true;
				}
			} else {
				Log.i(TAG, " addNewJobTitles Return No ticket found");
			}

		}
		return result;
	}

	
	/**
	 * Returns true only on a 204 status or a null body; other statuses give false unless the token
	 * retry succeeds.
	 */
	public boolean deleteJobTitles(JobTitleData record,
			Session session) throws ClientProtocolException, SocketException,
			IOException, JSONException {
		boolean result = false;
		if (record != null) {
			if (session.getTicket() != null) {

				// The last path segment of the item URL is filled from record.getModifiedTime().
				String url = String.format(ITEM_URL_FORMAT, session.getProtocol(), session.getHost(),
						record.getModifiedTime());
				HttpClient client = new HttpClient(context);
				Log.i(TAG, "deleteJobTitles URL:" + url);
				HttpRequest request = new HttpRequest(url, null,
						3, 3, session.getTicket(),
						false);
				ServerResponse response = client.send(request);
				String responseString = client.fetchBody(response.url);
				if (responseString != null) {
					Log.i(TAG, "deleteJobTitles  Response code:"
							+ response.statusCode);

					Log.i(TAG, "deleteJobTitles  Response:"
							+ responseString);
					JobTitleSyncer jobTitleSyncer = new JobTitleSyncer();
					if (204 == response.statusCode) {
						result = true;
					} else {
						Log.i(TAG, "deleteJobTitles " + "Exception"
								+ "-ErrorCode:" + response.statusCode);
						if (401 == response.statusCode
								&& jobTitleSyncer.isTokenExpired(responseString)) {
							Ticket ticket = session.getTicket(false);
							if (ticket != null && ticket.valid) {
								return deleteJobTitles(record, session);
							}
						}
					}
					String jobTitleSyncerString = jobTitleSyncer.toString();
					Log.i(TAG, "deleteJobTitles " + "-Responsecode:"
							+ response.statusCode + ";Response:" + jobTitleSyncerString);

				} else {
					result = true;
				}
			} else {
				Log.i(TAG, " deleteJobTitles Return No ticket found");
			}

		}

		return result;
	}
}
