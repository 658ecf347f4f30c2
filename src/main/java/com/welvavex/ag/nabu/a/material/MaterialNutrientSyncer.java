/*
 * Fetches the nutrients list from the server and has NutrientsResponseParser store it for an
 * organization. The public method starts the private one with retrying allowed. After a 401 that
 * the parser reads as unauthorized and a successful ticket refresh, the private method calls
 * itself once with retrying off, so a second 401 ends in false. The result is false with no ticket
 * or for a non-200 status that was not retried successfully, and true otherwise.
 */
package com.welvavex.ag.nabu.a.material;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.farm.response.NutrientsResponseParser;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.ag.nabu.transport.Ticket;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

public class MaterialNutrientSyncer {
	private static final String TAG = "ACDC";
	public static final String NUTRIENTS_URL_FORMAT = "%s://%s/FarmResources/v1/Nutrients";

	private Context context = null;

    /**
     * Default constructor
     * @param context context
     */
    public MaterialNutrientSyncer(Context context) {
		this.context = context;
	}

    /**
     * Retrieves all material nutrients from the server and stores them to the db.
     * @param session session
     * @param orgId org id
     * @return true if fetch was successful
     * @throws IOException
     */
	public synchronized boolean fetchMaterialNutrients(Session session, String orgId) throws UnknownHostException, IOException {
		return fetchMaterialNutrients(session, orgId, true);
	}

	private synchronized boolean fetchMaterialNutrients(Session session, String orgId, boolean retryOnUnauthorized) throws UnknownHostException, IOException {
		boolean ret = true;
        // Without a ticket, no request is made and false is returned.
        if (session.getTicket() == null){
        	Log.i(TAG, "Get MaterialNutrients Return No ticket found");
        	return false;
        }

        String url  = String.format(NUTRIENTS_URL_FORMAT, session.getProtocol(), session.getHost());
        HttpClient httpClient = new HttpClient(context);
        Log.i(TAG, "Get MaterialNutrients URL:" +url);

        HttpRequest request = new HttpRequest(url,null, 1, 3, session.getTicket(), false);
        ServerResponse response = httpClient.execute(request);

        // The body is read through the response's url field; when it is null, parsing is skipped
        // and the initial true is returned.
        String responseBody = httpClient.readBody(response.url);

        //read the response data, insert into DB.
        if(null != responseBody){
        	Log.i(TAG, "Get MaterialNutrients  Response code:"+response.statusCode );
            Log.i(TAG, "Get MaterialNutrients  Response:" + responseBody);

            NutrientsResponseParser nrp = new NutrientsResponseParser();
            // A 200 leaves ret true whatever readNutrients returns, whereas the forms and types
            // syncers require a non-null parser result.
            if(HttpURLConnection.HTTP_OK != response.statusCode){
                Log.i(TAG, "Get MaterialNutrients Exception-ErrorCode:" +response.statusCode );

                //unauthorized
                if(retryOnUnauthorized && response.statusCode == 401 && nrp.isUnauthorized(responseBody)){
                	// This line is reached only on the first attempt, because the retry below
                	// passes false; that limits each public call to one refresh.
                	Ticket newTicket = session.refreshTicket(false);

                	//successful refresh ticket
                	if(newTicket != null && newTicket.valid){
                		return fetchMaterialNutrients(session, orgId, false);
                	}
                }

                // Any non-200 status ends as false unless a retry returned first.
                ret = false;
            }
            else
                nrp.readNutrients(responseBody, context, orgId);
            String printInfo = nrp.toString();
            Log.i(TAG, "Get MaterialNutrients -Responsecode:" + response.statusCode + ";Response:" + printInfo);
        }
        return ret;
    }

}
