/*
 * Fetches operation types and the template list from the server for a session and hands each
 * response body to a parser that writes it to local storage. The three public methods are
 * synchronized on the same instance, so calls on one fetcher run one at a time. Each method
 * follows the same path: check for a session ticket (the template methods also accept a logged-in
 * session), get a ServerResponse, read its content through HttpClient, and parse on status 200. On
 * a 401 with an auth error, each method refreshes the ticket and calls itself again. IOException
 * and UnknownHostException propagate to the caller.
 */
package com.welvavex.ag.nabu.template;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.operationtypes.OperationTypesParser;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.ag.nabu.transport.Ticket;

import java.io.IOException;
import java.net.UnknownHostException;

public class TemplateFetcher {
	private static final String LOG_TAG = "ACDC";
	private static final String OPERATION_TYPES_URL_FORMAT = "%s://%s/FarmResources/v1/OperationTypes";
	/**
	 * Passed to HttpClient and to the parsers, which use it to reach local storage.
	 */
	private Context context = null;
	/**
	 * The template list is fetched through session.fetch with this relative path rather than a
	 * full URL.
	 */
	private static final String TEMPLATE_FILE_PATH = "template/template.json";

	public TemplateFetcher(Context context) {
		this.context = context;
	}

	/**
	 * Returns false when there is no ticket, or on a non-200 answer that is not retried
	 * successfully. It returns true when the content is null, since only the non-200 branch clears
	 * the flag.
	 */
	public synchronized boolean fetchOperationTypes(Session session, String orgId)
			throws UnknownHostException, IOException {
		boolean success = true;
		if (session.getTicket() == null) {
			Log.i(LOG_TAG, "getOperationType Return No ticket found");
			success = false;
		} else {
			String url = String.format(OPERATION_TYPES_URL_FORMAT,
					session.getScheme(), session.getHost());
			HttpClient client = new HttpClient(context);
			Log.i(LOG_TAG, "getOperationType URL:" + url);
			HttpRequest request = new HttpRequest(url, null,
					1, 3,
					session.getTicket(), false);
			ServerResponse response;
			response = client.execute(request);
			// The body is read from the location in response.url, and the status code is examined
			// only once the content is known to be non-null.
			String content = client.fetchContent(response.url);
			if (content != null) {
				Log.i(LOG_TAG, "getOperationType " + " Response code:"
						+ response.statusCode);
				Log.i(LOG_TAG, "getOperationType " + " Response:" + content);
				OperationTypesParser parser = new OperationTypesParser();
				if (200 != response.statusCode) {
					Log.i(LOG_TAG, "getOperationType Exception-ErrorCode:"
							+ response.statusCode);
					// On a 401 auth error the ticket is refreshed and the call is retried
					// recursively, but only if the refresh succeeded. The retry's result is
					// returned; otherwise this call returns false.
					if (response.statusCode == 401) {
						if (parser.isAuthError(content)) {
							Ticket ticket = session.refreshTicket(false);
							if (ticket != null && ticket.refreshed) {
								// Retry
								return fetchOperationTypes(session, orgId);
							}
						}
					}
					success = false;
				}else{
					// Only a 200 body is parsed; the parser stores the operation types under
					// orgId.
					parser.loadOperationTypes(content, context, orgId);
				}
				// Runs after both the success and the error branch, so the parser state is logged
				// either way.
				String logRes = parser.toString();
				Log.i(LOG_TAG, "getOperationType " + "-Responsecode:"
						+ response.statusCode + ";Response:" + logRes);
			}
		}
		return success;
	}

	/**
	 * Asks the session for the template file. The result may be null, and both callers check for
	 * that before use.
	 */
	private ServerResponse getTemplateResponse(Session session){
		return session.fetch(
				200, TEMPLATE_FILE_PATH);
	}

	/**
	 * Returns true only for a 200 response whose version the parser judges newer than the saved
	 * one. A null response, null content or a failed non-200 answer gives false.
	 */
	public synchronized boolean isTemplateVersionUpdated(Session session, String orgId)
			throws UnknownHostException, IOException {
		boolean success = false;
		// Either a logged-in session or a ticket is enough here, unlike fetchOperationTypes, which
		// needs the ticket itself.
		if (session.isLoggedIn() || session.getTicket() != null) {
			HttpClient client = new HttpClient(context);
			ServerResponse response = getTemplateResponse(session);
			if(response != null) {
				String content = client.fetchContent(response.url);
				if (content != null) {
					Log.i(LOG_TAG, "isTemplateVersionUpdated " + " Response code:"
							+ response.statusCode);
					TemplateResponseParser parser = new TemplateResponseParser();
					if (200 != response.statusCode) {
						Log.i(LOG_TAG,
								"isTemplateVersionUpdated Exception-ErrorCode:"
										+ response.statusCode);
						if (response.statusCode == 401) {
							if (parser.isAuthError(content)) {
								Ticket ticket = session.refreshTicket(false);
								if (ticket != null && ticket.refreshed) {
									// Retry
									return isTemplateVersionUpdated(session, orgId);
								}
							}
						}
						success = false;
					}else{
						success= parser.isTemplateUpdated(content, context, orgId);
					}
					Log.i(LOG_TAG, "isTemplateVersionUpdated "
									+ "-Responsecode:" + response.statusCode);
				}
			}
		} else {
			Log.i(LOG_TAG, "isTemplateVersionUpdated No ticket found");
			success = false;
		}
		return success;
	}

	/**
	 * @param includeUnsupported
	 *            - if templates of unsupported types should be saved in db
	 */
	public synchronized boolean fetchTemplates(Session session, String orgId, boolean includeUnsupported)
			throws UnknownHostException, IOException {
		// Starts true and is set false on no ticket, a null response or a failed non-200 answer.
		// Null content leaves it true.
		boolean success = true;
		if (session.isLoggedIn() || session.getTicket() != null) {
			HttpClient client = new HttpClient(context);
			ServerResponse response = getTemplateResponse(session);
			// A null response counts as failure here, whereas isTemplateVersionUpdated just
			// returns false without marking anything.
			if(response == null){
				success = false;
			}else{
				String content = client.fetchContent(response.url);
				if (content != null) {
					Log.i(LOG_TAG, "Get Templates " + " Response code:"
							+ response.statusCode);
					Log.i(LOG_TAG, "Get Templates " + " Response:" + content);
					TemplateResponseParser parser = new TemplateResponseParser();
					if (200 != response.statusCode) {
						Log.i(LOG_TAG, "Get Templates Exception-ErrorCode:"
								+ response.statusCode);
						if (response.statusCode == 401) {
							if (parser.isAuthError(content)) {
								Ticket ticket = session.refreshTicket(false);
								if (ticket != null && ticket.refreshed) {
									// Retry
									return fetchTemplates(session, orgId, includeUnsupported);
								}
							}
						}
						success = false;
					}else{
						// On 200, the parser writes templates, category links, dependency mappings
						// and units, and saves the new version. Its JSON errors are logged inside
						// the parser, so success stays true even if parsing stops part-way.
						parser.parseTemplateResponse(content, context, orgId, includeUnsupported);
					}
					String logRes = parser.toString();
					Log.i(LOG_TAG, "Get Templates " + "-Responsecode:"
							+ response.statusCode + ";Response:" + logRes);
				}
			}
		} else {
			Log.i(LOG_TAG, "Get Templates Return No ticket found");
			success = false;
		}
		return success;
	}
}
