/*
 * Posts a log message as JSON to the application log report endpoint of the session's host, using
 * the service ticket. If there is no ticket, the error log is stored through the session first; if
 * that store fails, the method returns false, and otherwise it sends anyway. A 204 means success.
 * An unauthorized 401 stores the log again, refreshes the ticket and resubmits once, with
 * resubmitting preventing deeper recursion.
 */
package com.welvavex.ag.nabu.errorreport;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.core.crash.report.ErrorLogEntry;
import com.welvavex.ag.nabu.logs.message.LogMessage;
import com.welvavex.ag.nabu.logs.send.DiagLogSender;
import com.welvavex.ag.nabu.transport.ServerResponse;

import java.io.IOException;
import java.net.UnknownHostException;

public class ErrorReportSubmitter {

	private transient Context context = null;

	private static final String applicationLogUrlFormat = "%s://%s/DataCollection/v1/ApplicationLogReport";

	/**
	 * Guards against a resubmission from inside a resubmission. It is reset in a finally block.
	 */
	private boolean resubmitting = false;

	public ErrorReportSubmitter(Context context) {
		this.context = context;
	}

	public synchronized boolean submitErrorReport(Session session,
			LogMessage logMessage, ErrorLogEntry errorLog)
			throws UnknownHostException, IOException {
		boolean successful = true;
		// When the ticket is missing and the log is stored, execution continues and the request
		// goes out with a null ticket.
		if (session.getServiceTicket() == null) {
			Log.i("ACDC",
					"submitErrorReport Return No ticket found");
			successful = session.storeErrorLog(errorLog);
			if (!successful) {
				return successful;
			}
		}
		String url = String.format(applicationLogUrlFormat,
				session.getProtocol(), session.getHost());
		HttpClient httpClient = new HttpClient(context);
		Log.i("ACDC", "get submitErrorReport URL:" + url);
		String stCrashData = logMessage.toJson();
		Log.i("ACDC", "stCrashData :" + stCrashData);
		ServerResponse resp = httpClient.send(new HttpRequest(url, stCrashData,
				0, 1, session
						.getServiceTicket(), false));
		String respjson = httpClient.fetch(resp.url);
		// A null body counts as success.
		if (null == respjson) {
			successful = true;
		} else {
			Log.i("ACDC", "submitErrorReport  Response code:"
					+ resp.statusCode);
			Log.i("ACDC", "submitErrorReport  Response:"
					+ respjson);
			DiagLogSender sender = new DiagLogSender();
			if (204 != resp.statusCode) {
				Log.i("ACDC",
						"submitErrorReport Exception-ErrorCode:"
								+ resp.statusCode);
				// On an unauthorized 401 the log is stored again and the report resubmitted once with a
				// renewed ticket. This call returns false whatever the resubmission returns.
				if (resp.statusCode == 401 && sender.isUnauthorized(respjson)) {
					// Short-circuit order matters: storeErrorLog is only called outside a
					// resubmission, and refreshTicket only after a successful store.
					if (!resubmitting && session.storeErrorLog(errorLog) && session.refreshTicket(false) != null) {
						resubmitting = true;
						try {
							submitErrorReport(session, logMessage, errorLog);
						} finally {
							resubmitting = false;
						}
					}
					successful = false;
				} else {
					successful = false;
				}
			} else {
				// Only a 204 body reaches the sender's submit.
				sender.submit(respjson);
			}
			String parseStr = sender.toString();
			Log.i("ACDC", "submitErrorReport -Responsecode:"
					+ resp.statusCode + ";Response:" + parseStr);
		}
		return successful;
	}

}
