/*
 * Talks to the server's OperatorManagement endpoints to list, create and delete operators. Each
 * call checks the session ticket and builds the URL from the session's scheme and host. It then
 * executes an HttpRequest, reads the body from the response's URL and branches on the status code.
 * Bodies go to OperatorResponseParser, which writes the results through DataManager. On a 401 that
 * the parser reports as an auth failure, the ticket is refreshed. If the new ticket is valid, the
 * same method calls itself again and returns that call's result.
 */
package com.welvavex.ag.nabu.operator;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.cloud.operator.model.OperatorRecord;
import com.welvavex.ag.nabu.cloud.operator.parser.OperatorResponseParser;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.ag.nabu.transport.Ticket;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class OperatorClient {


    private static final String TAG = "ACDC";

    /**
     * URL format of the operators collection with parameters
     *  1. Scheme
     *  2. host
     */
    private static final String OPERATORS_URL_FORMAT = "%s://%s/OperatorManagement/v1/Operators";

    /**
     * URL format of a single operator with parameters
     *  1. Scheme
     *  2. host
     *  3. operator ID
     */
    private static final String OPERATOR_URL_FORMAT = "%s://%s/OperatorManagement/v1/Operators/%s";

    /**
     * Used for the HttpClient of every call and for the parser in fetchOperators. Add and delete
     * hand the session's own context to the parser instead.
     */
    private Context context = null;

    /**
     * constructor
     */
    public OperatorClient(Context context) {
        this.context = context;
    }

    /**
     * fetchOperators -  This function fetches operators from remote server.
     */
    public synchronized boolean fetchOperators(Session session, String orgId) throws UnknownHostException, IOException {
        if (session.getTicket() == null) {
            Log.i(TAG, "Get Operator Return No ticket found");
            return false;
        }

        String url = null;
        HttpRequest req = null;
        HttpClient http = null;
        ServerResponse serverResponse = null;
        OperatorResponseParser operatorResponse = null;
        String jsonBody = null;
        // Starts true, so a null body is reported as success even though nothing was parsed.
        boolean result = true;

        url = String.format(OPERATORS_URL_FORMAT, session.getScheme(), session.getHost());

        http = new HttpClient(context);
        Log.i(TAG, "Get Operator URL:" + url);

        req = new HttpRequest(url, null, 1, 3, session.getTicket(), false);
        serverResponse = http.execute(req);

        String responseLog = null;

        // The body is fetched from the URL carried in the response, not from the request URL.
        jsonBody = http.fetch(serverResponse.url);

        if (jsonBody != null) {
            Log.i(TAG, "Get Operator  Response code:" + serverResponse.statusCode);
            Log.i(TAG, "Get Operator  Response:" + jsonBody);
            operatorResponse = new OperatorResponseParser();

            // Based on the response code processing of the functionality is varied
            if (200 != serverResponse.statusCode) {
                Log.i(TAG, "Get Operator Exception-ErrorCode:" + serverResponse.statusCode);
                result = false;
                // A refresh happens only on a 401 whose body the parser marks as an auth failure.
                // Other error codes, or a refresh with no valid ticket, return false.
                if((serverResponse.statusCode==401) && operatorResponse.isAuthFailure(jsonBody)) {
                    Ticket ticket = session.refreshTicket(false);
                    if (ticket!=null && ticket.valid) {
                        // The retry re-enters this synchronized method on the same thread, which
                        // Java's reentrant monitor allows. Its result replaces false.
                        result = fetchOperators(session, orgId);
                    }
                }
            } else {
                // Only a 200 stores anything, and replaceOperators and pruneOperators run only if
                // every entry in the list parses.
                operatorResponse.parseOperatorList(jsonBody, context, orgId);
            }

            responseLog = operatorResponse.toString();
            Log.i(TAG, "Get Operator -Responsecode:" + serverResponse.statusCode + ";Response:" + responseLog);
        }
        return result;
    }

    /**
     * addOperator- This api makes a call to add new operator to remote server.
     */
    public boolean addOperator(OperatorRecord operatorRecord, Session session) throws ClientProtocolException,
            SocketException, IOException, JSONException {
        boolean result = false;
        // A null record sends nothing and returns false.
        if (operatorRecord != null) {
            if (session.getTicket() == null) {
                Log.i(TAG, " addNewOparator Return No ticket found");
                return false;
            }

            String url = null;
            HttpRequest req = null;
            HttpClient http = null;
            ServerResponse serverResponse = null;
            OperatorResponseParser operatorResponse = null;

            url = String.format(OPERATORS_URL_FORMAT, session.getScheme(),
                    session.getHost());
            http = new HttpClient(context);
            Log.i(TAG, "addNewOparatorURL:" + url);
            // Title resolution against local job titles happens here, before the request is sent.
            String oparatorData = operatorRecord.toJson(context,session);
            Log.i(TAG, " Oparator Data JSON:" + oparatorData);

            req = new HttpRequest(url, oparatorData, 0, 1, session.getTicket(), false);
            serverResponse = http.execute(req);

            String jsonBody = http.fetch(serverResponse.url);
            String responseLog = null;

            if (jsonBody != null) {
                Log.i(TAG, "addNewOparator  Response code:" + serverResponse.statusCode);
                Log.i(TAG, "addNewOparator  Response:" + jsonBody);
                operatorResponse = new OperatorResponseParser();

                // Based on the response code processing of the functionality is varied
                if (201 == serverResponse.statusCode) {
                    // Reached on 201; stores the operator and reports true. updateOperator writes
                    // the server id back into operatorRecord.
                    operatorResponse.updateOperator(jsonBody, session.getContext(),
                            operatorRecord);
                    result = true;
                } else {
                    Log.i(TAG, "addNewOparator Exception-ErrorCode:"
                            + serverResponse.statusCode);
                    if(serverResponse.statusCode==401 && operatorResponse.isAuthFailure(jsonBody)) {
                        Ticket ticket = session.refreshTicket(false);
                        if (ticket!=null && ticket.valid) {
                            // The retry rebuilds the URL and body from the same record and returns
                            // its own result.
                            result = addOperator(operatorRecord,session);
                        }
                    }
                }

                responseLog = operatorResponse.toString();
                Log.i(TAG, "addNewOparator -Responsecode:"
                        + serverResponse.statusCode + ";Response:"
                        + responseLog);
            } else {
                // A null body counts as success, as in deleteOperator.
                result = true;
            }
        }
        return result;
    }

    /**
     * deleteOperator -This api makes a call to delete the operator from remote server.
     */
    public boolean deleteOperator(OperatorRecord operatorRecord, Session session) throws ClientProtocolException,
            SocketException, IOException, JSONException {
        boolean result = false;
        if (operatorRecord != null) {
            if (session.getTicket() == null) {
                Log.i(TAG, " deleteOparator Return No ticket found");
                return false;
            }

            String url = null;
            HttpRequest req = null;
            HttpClient http = null;
            ServerResponse serverResponse = null;
            OperatorResponseParser operatorResponse = null;

            url = String.format(OPERATOR_URL_FORMAT, session.getScheme(),
                    session.getHost(), operatorRecord.getRemoteId());
            http = new HttpClient(context);
            Log.i(TAG, "deleteOparator URL:" + url);
            // The body repeats the id as {"ID": remoteId} alongside the id in the path.
            String oparatorData = operatorRecord.toIdJson();

            req = new HttpRequest(url, oparatorData, 3, 3, session.getTicket(), false);
            serverResponse = http.execute(req);

            String jsonBody = http.fetch(serverResponse.url);
            String responseLog = null;

            if (jsonBody != null) {
                Log.i(TAG, "deleteOparator  Response code:" + serverResponse.statusCode);
                Log.i(TAG, "deleteOparator  Response:" + jsonBody);
                operatorResponse = new OperatorResponseParser();

                // Based on the response code processing of the functionality is varied
                if (204 == serverResponse.statusCode) {
                    // The 204 body goes through updateOperator. An empty body makes parseOperator
                    // return null, so nothing is saved, but result is still true.
                    operatorResponse.updateOperator(jsonBody, session.getContext(),
                            operatorRecord);
                    result = true;
                } else {
                    Log.i(TAG, "deleteOparator Exception-ErrorCode:"
                            + serverResponse.statusCode);
                    if(serverResponse.statusCode==401 && operatorResponse.isAuthFailure(jsonBody)) {
                        Ticket ticket = session.refreshTicket(false);
                        if (ticket!=null && ticket.valid) {
                            // Same refresh-and-retry path as addOperator, run again with the
                            // refreshed ticket.
                            result = deleteOperator(operatorRecord,session);
                        }
                    }
                }

                responseLog = operatorResponse.toString();
                Log.i(TAG, "deleteOparator -Responsecode:"
                        + serverResponse.statusCode + ";Response:"
                        + responseLog);
            } else {
                // With no body, the delete is reported as done without touching local data.
                result = true;
            }
        }
        return result;
    }

}
