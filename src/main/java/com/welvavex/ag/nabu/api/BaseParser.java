package com.welvavex.ag.nabu.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the response parsers. It reads the error answer the cloud services send with a failed
 * request, {"code": "...", "message": "..."}, and tells callers whether a body is such an error,
 * whether the error is about the ticket, and whether the body is a usable answer.
 */
public class BaseParser {

	/** Error codes with which the services refuse a missing, invalid or expired ticket. */
	private static final String[] AUTH_ERROR_CODES = { "InvalidTicket", "TicketExpired",
			"Unauthorized", "InvalidToken", "TokenExpired" };

	private static final String CODE_KEY = "code";
	private static final String MESSAGE_KEY = "message";

	/** Server id of the record the last answer stored, or -1. */
	protected long registrationId = -1;
	protected String errorCode = null;
	protected String errorMessage = null;
	protected String lastBody = null;

	public BaseParser() {
	}

	/**
	 * Reads an answer body: an error object sets the error code and message, a bare number is
	 * taken as the server id of the stored record.
	 */
	public void submit(String body) {
		lastBody = body;
		errorCode = null;
		errorMessage = null;
		registrationId = -1;
		if (body == null) {
			return;
		}
		String text = body.trim();
		if (text.startsWith("{")) {
			try {
				JSONObject json = new JSONObject(text);
				if (json.has(CODE_KEY) && !json.isNull(CODE_KEY)) {
					errorCode = json.getString(CODE_KEY);
					errorMessage = json.optString(MESSAGE_KEY, null);
				}
			} catch (JSONException e) {
				errorMessage = e.getMessage();
			}
		} else if (text.length() > 0 && !text.startsWith("[")) {
			try {
				registrationId = Long.parseLong(text);
			} catch (NumberFormatException e) {
				errorMessage = text;
			}
		}
	}

	/** True when the last answer was the bare server id of a stored record. */
	public boolean isStored() {
		return registrationId > 0;
	}

	/** True when the body is an error answer. */
	public boolean isErrorResponse(String body) {
		submit(body);
		return errorCode != null;
	}

	/** True when the body is an error answer that refuses the ticket. */
	public boolean isUnauthorized(String body) {
		if (!isErrorResponse(body)) {
			return false;
		}
		for (String code : AUTH_ERROR_CODES) {
			if (code.equalsIgnoreCase(errorCode)) {
				return true;
			}
		}
		return false;
	}

	/** True when the body is JSON and not an error answer. */
	public boolean isValidResponse(String body) {
		if (body == null) {
			return false;
		}
		String text = body.trim();
		if (!(text.startsWith("{") || text.startsWith("["))) {
			return false;
		}
		return !isErrorResponse(text) && errorMessage == null;
	}

	public boolean isAuthError(String body) {
		return isUnauthorized(body);
	}

	public boolean isInvalidTicket(String body) {
		return isUnauthorized(body);
	}

	public boolean isTicketExpired(String body) {
		return isUnauthorized(body);
	}

	public boolean isTokenExpired(String body) {
		return isUnauthorized(body);
	}

	public boolean isAuthFailure(String body) {
		return isUnauthorized(body);
	}

	public boolean isSuccessBody(String body) {
		return isValidResponse(body);
	}

	public boolean isValidBody(String body) {
		return isValidResponse(body);
	}

	public boolean isError(String body) {
		return isErrorResponse(body);
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/** The error of the last answer read, or "OK" when it carried none. */
	@Override
	public String toString() {
		if (errorCode == null && errorMessage == null) {
			return "OK";
		}
		return errorCode + ": " + errorMessage;
	}
}
