package com.welvavex.ag.nabu.api;

import com.welvavex.ag.nabu.transport.Ticket;

/**
 * One request to the cloud services, sent by HttpClient.
 * <p/>
 * Method codes: 0 = POST, 1 = GET, 2 = PUT, 3 = DELETE. Content types: 1 = JSON body,
 * 2 = form body, 3 = no body. The ticket is a Ticket or a raw access token string; with null the
 * request goes out without authorization.
 */
public class HttpRequest {
	public static final int METHOD_POST = 0;
	public static final int METHOD_GET = 1;
	public static final int METHOD_PUT = 2;
	public static final int METHOD_DELETE = 3;

	public static final int CONTENT_JSON = 1;
	public static final int CONTENT_FORM = 2;
	public static final int CONTENT_NONE = 3;

	public String url = null;
	public String body = null;
	public int method = METHOD_GET;
	public int contentType = CONTENT_NONE;
	public Object ticket = null;
	/** Whether the connection may answer from the HTTP cache. */
	public boolean useCaches = false;
	/** When set, the response headers are kept in ServerResponse.entity. */
	public boolean readHeaders = false;

	public HttpRequest(String url, String body, int method, int contentType, Object ticket,
			boolean useCaches) {
		this.url = url;
		this.body = body;
		this.method = method;
		this.contentType = contentType;
		this.ticket = ticket;
		this.useCaches = useCaches;
	}

	public HttpRequest(String url, int method) {
		this(url, null, method, CONTENT_NONE, null, false);
	}

	public String getMethodName() {
		switch (method) {
		case METHOD_POST:
			return "POST";
		case METHOD_PUT:
			return "PUT";
		case METHOD_DELETE:
			return "DELETE";
		default:
			return "GET";
		}
	}

	/** The access token the ticket carries, or null. */
	public String getAccessToken() {
		if (ticket instanceof Ticket) {
			return ((Ticket) ticket).getToken();
		}
		return ticket == null ? null : ticket.toString();
	}
}
