/*
 * Downloads the material types list from the server and has MaterialTypesResponseParser store it
 * for the given organization. After a 401 that the parser reads as unauthorized and a refresh that
 * yields a valid ticket, the method calls itself again from the start with the same session and
 * org id. It returns true for a 200 whose parse result is non-null, or when no body was read. It
 * returns false when there is no ticket, or for any other status that is not retried successfully.
 */
package com.welvavex.ag.nabu.a.material;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.farm.response.MaterialTypesResponseParser;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.ag.nabu.transport.Ticket;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

public class MaterialTypeSyncer {
	private static final String TAG = "ACDC";
	private static final String MATERIAL_TYPES_URL_FORMAT = "%s://%s/FarmResources/v1/MaterialTypes";

	private Context context = null;

    /**
     * Default constructor
     * @param context context
     */
    public MaterialTypeSyncer(Context context) {
		this.context = context;
	}

    /**
     * Retrieves all material types from the server and stores them to the db.
     * @param session session
     * @param orgId org id
     * @return true if fetch was successful
     * @throws IOException
     */
	public synchronized boolean fetchMaterialTypes(Session session, String orgId) throws UnknownHostException, IOException {
		boolean ret = true;
        // Without a ticket, no request is made and false is returned.
        if (session.getTicket() == null){
        	Log.i(TAG, "Get MaterialTypes Return No ticket found");
        	return false;
        }

        String url  = String.format(MATERIAL_TYPES_URL_FORMAT, session.getProtocol(), session.getHost());
        HttpClient httpClient = new HttpClient(context);
        Log.i(TAG, "Get MaterialTypes URL:" +url);

        HttpRequest request = new HttpRequest(url,null, 1, 3, session.getTicket(), false);
        ServerResponse response = httpClient.execute(request);

        // The body is read through the response's url field; when it is null, parsing is skipped
        // and the initial true stands.
        String responseBody = httpClient.readBody(response.url);

        //read the response data, insert into DB.
        if(null != responseBody){
        	Log.i(TAG, "Get MaterialTypes  Response code:"+response.statusCode );
            Log.i(TAG, "Get MaterialTypes  Response:" + responseBody);

            MaterialTypesResponseParser mtrp = new MaterialTypesResponseParser();
            if(HttpURLConnection.HTTP_OK != response.statusCode){
                Log.i(TAG, "Get MaterialTypes Exception-ErrorCode:" +response.statusCode );

                //unauthorized
                if(response.statusCode == 401 && mtrp.isUnauthorized(responseBody)){
                	Ticket newTicket = session.refreshTicket(false);

                	//successful refresh ticket 
                	if(newTicket != null && newTicket.valid){
                		// There is no retry flag here, so each valid refresh after a 401 starts
                		// another full fetch in the same synchronized method.
                		return fetchMaterialTypes(session, orgId);
                	}
                }

                // Any non-200 status that did not return through a retry ends as false.
                ret = false;
            }
            else
                ret = mtrp.readMaterialTypes(responseBody, context, orgId) != null;
            String printInfo = mtrp.toString();
            Log.i(TAG, "Get MaterialTypes -Responsecode:" + response.statusCode + ";Response:" + printInfo);
        }
        return ret;
    }

}
