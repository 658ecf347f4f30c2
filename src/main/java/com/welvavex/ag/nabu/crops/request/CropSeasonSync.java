/*
 * Talks to the CropSeasons endpoint, whose URL is built from the session's protocol and host.
 * fetchCropSeasons asks for the list and, on 200, hands the body to
 * CropSeasonParser.parseCropSeasonList, which stores the seasons for userName. addCropSeason sends
 * CropSeasonData.toJson and, on 201, lets parseCropSeason store the season under its local id and
 * give the CropSeasonData the server id. Both methods need a ticket on the session. On a 401 whose
 * body isInvalidTicket accepts, they renew the ticket and call themselves again with the same
 * arguments.
 */
package com.welvavex.ag.nabu.crops.request;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.crops.response.CropSeasonParser;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.ag.nabu.transport.Ticket;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * A crop season sync can do
 * <ul>
 * <li>Sync all crop seasons for the user</li>
 * <li>Add new crop season</li>
 * </ul>
 */
public class CropSeasonSync {

    private static final String TAG = "ACDC";
    private static final String CROP_SEASONS_URL_FORMAT = "%s://%s/FarmResources/v1/CropSeasons";

    /**
     * Shared by every HttpClient this class builds and by parseCropSeasonList.
     */
    private Context context = null;

    public CropSeasonSync(Context context) {
        this.context = context;
    }

    /**
     * Fetch all cropSeasons from the server and insert it to the device.
     */
    public synchronized boolean fetchCropSeasons(Session session, String userName) throws UnknownHostException,
            IOException {
        // Returns false with no ticket or on a non-200 reply, unless a retry after ticket renewal
        // succeeds. Returns true on 200, and also when readResponse gives null.
        boolean result;
        if (session.getTicket() == null) {
            Log.i(TAG, "Get CropSeason Return No ticket found");
            result = false;
        } else {
            ServerResponse serverResponse = null;
            String url = String.format(CROP_SEASONS_URL_FORMAT, session.getProtocol(), session.getHost());
            HttpClient httpClient = new HttpClient(context);
            Log.i(TAG, "Get CropSeason URL:" + url);

            // The request has no body, and its numeric arguments match the list fetches for crops
            // and org crops.
            HttpRequest request = new HttpRequest(url, null, 1, 3, session.getTicket(), false);

            serverResponse = httpClient.execute(request);
            // The body is read by a second call, which takes the url carried in the
            // ServerResponse.
            String responseStr = httpClient.readResponse(serverResponse.url);
            if (responseStr != null) {
                Log.i(TAG, "Get CropSeason  Response code:" + serverResponse.statusCode);
                Log.i(TAG, "Get CropSeason  Response:" + responseStr);
                CropSeasonParser parser = new CropSeasonParser();
                if (HttpURLConnection.HTTP_OK == serverResponse.statusCode) {
                    parser.parseCropSeasonList(responseStr, context, userName);
                    result = true;
                } else {
                    Log.i(TAG, "Get CropSeason Exception-ErrorCode:" + serverResponse.statusCode);
                    result = false;
                    // If the reason is due to invalid ticket, we will retry.
                    if (serverResponse.statusCode == 401 && parser.isInvalidTicket(responseStr)) {
                        // renewTicket(false) may give null or an invalid ticket, and in that case
                        // result stays false.
                        Ticket ticket = session.renewTicket(false);
                        if (ticket != null && ticket.valid) {
                            // The retry runs under the same session, which now holds the renewed
                            // ticket. Because the method is synchronized, the nested call
                            // re-enters the lock it already holds, and any retry that meets
                            // another invalid-ticket 401 renews again.
                            result = fetchCropSeasons(session, userName);
                        }
                    }
                }
                String responseToPrint = parser.toString();

                Log.i(TAG, "Get CropSeason -Responsecode:" + serverResponse.statusCode + ";Response:"
                        + responseToPrint);
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Add a crop season
     */
    public boolean addCropSeason(CropSeasonData cropSeason, Session session) throws ClientProtocolException,
            SocketException, IOException, JSONException {
        // Stays false for every status except 201 (or a successful retry after ticket renewal), and a null cropSeason returns false before any
        // request is made.
        boolean result = false;
        if (cropSeason == null) {
            return false;
        }
        if (session.getTicket() == null) {
            Log.i(TAG, " addCropSeason Return No ticket found");
            return false;
        } else {

            ServerResponse serverResponse = null;
            String url = String.format(CROP_SEASONS_URL_FORMAT, session.getProtocol(), session.getHost());
            HttpClient httpClient = new HttpClient(context);
            Log.i(TAG, "addCropSeasonURL:" + url);
            // The body is built once per call, and a retry calls toJson again on the same object.
            String jsonString = cropSeason.toJson();
            Log.i(TAG, "addCropSeason Data:" + jsonString);
            HttpRequest request = new HttpRequest(url, jsonString, 0, 1, session.getTicket(), false);
            serverResponse = httpClient.execute(request);
            String responseStr = httpClient.readResponse(serverResponse.url);
            if (responseStr != null) {
                Log.i(TAG, "addCropSeason  Response code:" + serverResponse.statusCode);
                Log.i(TAG, "addCropSeason  Response:" + responseStr);

                CropSeasonParser parser = new CropSeasonParser();
                if (HttpURLConnection.HTTP_CREATED == serverResponse.statusCode) {
                    // Uses the session's context, not this class's. parseCropSeason sets
                    // cropSeasonId on cropSeason, so after a true result the caller can read the
                    // server id from it.
                    parser.parseCropSeason(responseStr, session.getContext(), cropSeason);
                    result = true;
                } else {
                    Log.i(TAG, "addCropSeason Exception-ErrorCode:" + serverResponse.statusCode);
                    // If the reason is due to invalid ticket, we will retry.
                    if (serverResponse.statusCode == 401 && parser.isInvalidTicket(responseStr)) {
                        Ticket ticket = session.renewTicket(false);
                        if (ticket != null && ticket.valid) {
                            // Unlike fetchCropSeasons, this method is not synchronized, so the
                            // retry takes no lock. It sends the same cropSeason with the renewed
                            // ticket.
                            result = addCropSeason(cropSeason, session);
                        }
                    }
                }
                String responseToPrint = parser.toString();
                Log.i(TAG, "addCropSeason -Responsecode:" + serverResponse.statusCode + ";Response:" + responseToPrint);
            } else {
                // A null body from readResponse returns true here without parsing, so nothing is
                // stored and cropSeasonId keeps its earlier value.
                result = true;
            }
        }
        return result;

    }

}
