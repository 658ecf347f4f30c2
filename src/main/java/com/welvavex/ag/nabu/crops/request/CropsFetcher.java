package com.welvavex.ag.nabu.crops.request;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.crops.response.CropParser;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.ag.nabu.transport.Ticket;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

/**
 * Downloads the full crop list for the session's host and stores it against a user name.
 */
public class CropsFetcher {
    private static final String TAG = "ACDC";
    private static final String CROPS_URL_FORMAT = "%s://%s/FarmResources/v1/Crops?includeAll=true";

    private Context context = null;

    public CropsFetcher(Context context) {
        this.context = context;
    }

    /**
     * Returns false with no ticket or on a non-200 reply, unless a retry after ticket renewal
     * succeeds. Returns true on 200, and also when readResponse gives null, although nothing is
     * stored then. Being synchronized, calls on one fetcher run one at a time; the nested retry
     * re-enters the same lock.
     */
    public synchronized boolean fetchCrops(Session session, String userName) throws UnknownHostException, IOException {
        boolean result;
        if (session.getTicket() == null) {
            Log.i(TAG, "Get Crops Return No ticket found");
            result = false;
        } else {
            String url = String.format(CROPS_URL_FORMAT, session.getProtocol(), session.getHost());
            HttpClient httpClient = new HttpClient(context);
            ServerResponse serverResponse = null;
            Log.i(TAG, "Get Crops URL:" + url);
            HttpRequest request = new HttpRequest(url, null, 1, 3, session.getTicket(), false);
            serverResponse = httpClient.execute(request);
            String responseStr = httpClient.readResponse(serverResponse.url);
            if (responseStr != null) {
                Log.i(TAG, "Get Crops  Response code:" + serverResponse.statusCode);
                Log.i(TAG, "Get Crops  Response:" + responseStr);
                CropParser parser = new CropParser();
                // Only HTTP 200 leads to parsing and storing. Any other status stores nothing.
                if (HttpURLConnection.HTTP_OK == serverResponse.statusCode) {
                    parser.parseCropResponse(responseStr, context, userName);
                    result = true;
                } else {
                    Log.i(TAG, "Get Crops Exception-ErrorCode:" + serverResponse.statusCode);
                    result = false;
                    // If the reason is due to invalid ticket, we will retry.
                    if (serverResponse.statusCode == 401 && parser.isInvalidTicket(responseStr)) {
                        // A retry that again gets an invalid-ticket 401 renews and retries again.
                        // No count limit is kept in this method.
                        Ticket ticket = session.renewTicket(false);
                        if (ticket != null && ticket.valid) {
                            result = fetchCrops(session, userName);
                        }

                    }

                }
                // Logs the parser object, not the response body, which was already logged above.
                String responseToPrint = parser.toString();

                Log.i(TAG, "Get Crops -Responsecode:" + serverResponse.statusCode + ";Response:" + responseToPrint);
            } else {
                result = true;
            }
        }
        return result;
    }
}
