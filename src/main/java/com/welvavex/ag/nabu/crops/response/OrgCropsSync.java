/*
 * Reads and writes the organization crop list at the orgcrops endpoint. syncOrgCrops fetches the
 * list and, on 200, lets OrgCropParser.parseOrgCropList replace the stored records. addOrgCrop
 * sends the ids from OrgCropData.toJsonArray and, on 204, lets saveOrgCrops write them back. On a
 * 401 that isInvalidTicket recognizes, both renew the ticket: syncOrgCrops calls itself again,
 * while addOrgCrop resends once inline.
 */
package com.welvavex.ag.nabu.crops.response;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.crops.request.OrgCropData;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.ag.nabu.transport.Ticket;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.json.JSONException;

public class OrgCropsSync {

    private static final String TAG = "ACDC";
    private static final String ORG_CROPS_URL_FORMAT = "%s://%s/FarmResources/v1/orgcrops";

    private Context context = null;

    public OrgCropsSync(Context context) {
        this.context = context;
    }

    public synchronized boolean syncOrgCrops(Session session, String userName) throws UnknownHostException,
            IOException {
        boolean result;
        if (session.getTicket() == null) {
            Log.i(TAG, "Get OrgCrops Return No ticket found");
            result = false;
        } else {
            String url = String.format(ORG_CROPS_URL_FORMAT, session.getProtocol(), session.getHost());
            HttpClient httpClient = new HttpClient(context);
            ServerResponse serverResponse = null;
            Log.i(TAG, "Get OrgCrops URL:" + url);
            HttpRequest request = new HttpRequest(url, null, 1, 3, session.getTicket(), false);
            serverResponse = httpClient.execute(request);
            String responseStr = httpClient.readResponse(serverResponse.url);
            if (responseStr != null) {
                Log.i(TAG, "Get OrgCrops  Response code:" + serverResponse.statusCode);
                Log.i(TAG, "Get OrgCrops  Response:" + responseStr);
                OrgCropParser parser = new OrgCropParser();
                if (HttpURLConnection.HTTP_OK == serverResponse.statusCode) {
                    parser.parseOrgCropList(responseStr, context, userName);
                    result = true;
                } else {
                    Log.i(TAG, "Get OrgCrops Exception-ErrorCode:" + serverResponse.statusCode);
                    // If the reason is due to invalid ticket, we will retry.
                    if (serverResponse.statusCode == 401 && parser.isInvalidTicket(responseStr)) {
                        Ticket ticket = session.renewTicket(false);
                        if (ticket != null && ticket.valid) {
                            // Returns the nested call's result at once, so this call skips its own
                            // final log line.
                            return syncOrgCrops(session, userName);
                        }
                    }
                    result = false;
                }
                String responseToPrint = parser.toString();
                Log.i(TAG, "Get OrgCrops -Responsecode:" + serverResponse.statusCode + ";Response:"
                        + responseToPrint);
            } else {
                // A null body counts as success, and nothing is stored.
                result = true;
            }
        }
        return result;

    }

    /**
     * Not synchronized, unlike syncOrgCrops. A null orgCrop returns false before the session is
     * read.
     */
    public boolean addOrgCrop(OrgCropData orgCrop, Session session) throws SocketException, IOException, JSONException {
        if (orgCrop == null) {
            return false;
        }

        if (session.getTicket() == null) {
            Log.i(TAG, " addNewOrgCrop Return No ticket found");
            return false;
        } else {
            String url = String.format(ORG_CROPS_URL_FORMAT, session.getProtocol(), session.getHost());
            HttpClient httpClient = new HttpClient(context);
            ServerResponse serverResponse = null;
            Log.i(TAG, "addNewOrgCrop YRL:" + url);
            // toJsonArray first appends the parent id of each stored org crop record to orgCrop's
            // own list, so saveOrgCrops later walks that longer list. For example, ids [5] with
            // stored records for crops 7 and 9 give the body [5,7,9] and leave the list as
            // [5,7,9].
            String jsonString = orgCrop.toJsonArray();
            Log.i(TAG, "addNewOrgCrop - JsonString = " + jsonString);
            // Differs from the fetch only in its body and its two numeric arguments.
            HttpRequest request = new HttpRequest(url, jsonString, 2, 1, session.getTicket(), false);
            serverResponse = httpClient.execute(request);
            // Unlike the other calls here, the body is not checked for null. It is only logged
            // and, on a 401, passed to isInvalidTicket.
            String responseStr = httpClient.readResponse(serverResponse.url);
            Log.i(TAG, "addNewOrgCrop  Response code:" + serverResponse.statusCode);
            Log.i(TAG, "addNewOrgCrop  Response:" + responseStr);
            OrgCropParser parser = new OrgCropParser();
            boolean result = false;
            // Only 204 counts as success. The reply body is never parsed, and the records are
            // saved from orgCrop's list.
            if (HttpURLConnection.HTTP_NO_CONTENT == serverResponse.statusCode) {
                parser.saveOrgCrops(context, orgCrop);
                result = true;
            } else {
                Log.i(TAG, "addNewOrgCrop Exception-ErrorCode:" + serverResponse.statusCode);
                // If the reason is due to invalid ticket, we will retry
                if (serverResponse.statusCode == 401 && parser.isInvalidTicket(responseStr)) {
                    Ticket ticket = session.renewTicket(false);
                    if (ticket != null && ticket.valid) {
                        // The retry resends the body already built, so toJsonArray does not
                        // append the stored ids to orgCrop's list again.
                        request = new HttpRequest(url, jsonString, 2, 1, session.getTicket(), false);
                        // This single resend is not retried again, so a second 401 leaves result
                        // false.
                        serverResponse = httpClient.execute(request);
                        responseStr = httpClient.readResponse(serverResponse.url);
                        Log.i(TAG, "addNewOrgCrop  Response:" + responseStr);
                        if (HttpURLConnection.HTTP_NO_CONTENT == serverResponse.statusCode) {
                            parser.saveOrgCrops(context, orgCrop);
                            result = true;
                        }
                    }
                }
            }
            String responseToPrint = parser.toString();
            // Logs the status of the last request made, which is the resend when there was one.
            Log.i(TAG, "addNewOrgCrop -Responsecode:" + serverResponse.statusCode + ";Response:" + responseToPrint);
            return result;
        }
    }

}
