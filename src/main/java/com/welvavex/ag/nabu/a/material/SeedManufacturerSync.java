package com.welvavex.ag.nabu.a.material;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.ResourceStore;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.farm.response.SeedManufacturersResponseParser;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.ag.nabu.transport.Ticket;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

/** Reads the seed manufacturer pick list and stores it for a user.
 *
 */

public class SeedManufacturerSync {
    /**
     * Filled with the session scheme and host, e.g. "https" and a host name.
     */
    public static final String SEED_MANUFACTURERS_URL_FORMAT = "%s://%s/FarmResources/v1/SeedManufacturers" ;
    private  static final String JSON_FILE_NAME = "SeedManufacturer.json";
    private Context context = null;

    private static final String LOG_TAG = "ACDC";

    public SeedManufacturerSync(Context context){
        this.context = context;
    }

   /**
     * Sync the Seed Manufacturer entries for the given user
     *
     * @param session the current session
     * @param userName the user the entries are stored for
     * @return true for success, false for failure
     */
    public synchronized boolean syncSeedManufacturers(Session session, String userName)throws UnknownHostException, IOException {
        // Stays true unless a non-OK status is seen. A null response body skips all handling and
        // still returns true.
        boolean success = true ;
        // Without a ticket nothing is read or requested, and the call reports failure.
        if(null == session.getTicket() ){
            Log.i(LOG_TAG, "Get getMaterialSeedManufacturerResponse Return No ticket found");
            return false ;
        }
        String url = String.format(SEED_MANUFACTURERS_URL_FORMAT, session.getScheme(), session.getHost());

        int errorCode = -1;
        ServerResponse serverResponse = null ;
        SeedManufacturersResponseParser materialSeedManufacturerResponse = null ;
        HttpClient client = new HttpClient(context);
        String response = null ;
        {
            ResourceStore resourceStore = ResourceStore.getInstance(context);
            // The stored pick list sits under the static template folder, keyed by JSON_FILE_NAME.
            String jsonFilePath = String.format("template/Static_Picklist_Jsons/%s", JSON_FILE_NAME);
        	if(resourceStore.exists(jsonFilePath)){
        		// The stored entry is read as if it had answered 200; its url reads back its text.
        		serverResponse = resourceStore.read(200, jsonFilePath);
        	} else {
        		// Without a stored entry the list is requested from the session's host.
        		serverResponse = client.execute(new HttpRequest(url, null, 1, 3, session.getTicket(), false));
        	}
        }
        response = client.get(serverResponse.url);


        if (null != response) {
            Log.i(LOG_TAG, "Get MaterialSeedManufacturer  Response code:" + serverResponse.statusCode);
            Log.i(LOG_TAG, "Get MaterialSeedManufacturer  Response:" + response);

            materialSeedManufacturerResponse = new SeedManufacturersResponseParser();

            if (HttpURLConnection.HTTP_OK != serverResponse.statusCode) {
                errorCode = serverResponse.statusCode;
                Log.i(LOG_TAG, "Get MaterialSeedManufacturer Exception-ErrorCode:" + errorCode);
                // A 401 counts as an auth failure only when the parser also recognises the body as
                // unauthorized.
                if (serverResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED
                        && materialSeedManufacturerResponse.isUnauthorized(response)) {

                    // getTicket(false) obtains a fresh ticket. Only a non-null, valid one leads to
                    // a nested sync under the same session.
                    Ticket newTicket = session.getTicket(false);
                    // succeeded get new ticket ;
                    if (null != newTicket && newTicket.valid) {
                        return syncSeedManufacturers(session, userName);
                    }
                    success = false ;
                } else {
                    success = false ;// Not Authenticate failed
                }
            } else {
                // Only a 200 body is parsed and stored for userName.
                materialSeedManufacturerResponse.readSeedManufacturers(response, context, userName);
            }
            String operation = materialSeedManufacturerResponse.toString();
            Log.i(LOG_TAG, "Get MaterialSeedManufacturer -Responsecode:" + serverResponse.statusCode + ";Response:" + operation);
        }
        return success;
    }
}
