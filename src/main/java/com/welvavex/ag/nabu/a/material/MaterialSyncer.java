/*
 * Keeps materials and tank mixes in step with the server's FarmResources service. It downloads the
 * full materials list and the tank mix list, posts a new material, and deletes a material by
 * record id. Each method first needs a session ticket and builds its URL from the session's
 * protocol and host. Downloads give a 200 body to MaterialsResponseParser, passing true for tank
 * mixes and false for materials, while add and delete give the reply and the local record to
 * updateMaterial. After a 401 the parser reads as unauthorized, each method refreshes the ticket
 * and, if the new ticket is valid, runs itself again from the start.
 */
package com.welvavex.ag.nabu.a.material;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.sync.model.MaterialRecord;
import com.welvavex.ag.nabu.farm.response.MaterialsResponseParser;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.ag.nabu.transport.Ticket;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class MaterialSyncer {
	private static final String TAG = "ACDC";
	private static final String MATERIALS_URL_FORMAT = "%s://%s/FarmResources/v1/Materials";
	private static final String TANK_MIX_URL_FORMAT = "%s://%s/FarmResources/v1/TankMix";
	private static final String MATERIAL_URL_FORMAT = "%s://%s/FarmResources/v1/Materials/%s";

	private Context context = null;

    /**
     * Default constructor
     * @param context context
     */
    public MaterialSyncer(Context context) {
		this.context = context;
	}

    /**
     * Retrieves all materials from the server and stores them to the db.
     * @param session session
     * @param orgId org id
     * @return true if fetch was successful
     * @throws IOException
     */
	public synchronized boolean fetchMaterials(Session session, String orgId) throws UnknownHostException, IOException {
		// Starts true, so a request whose body reads as null still reports success.
		boolean ret = true;
        if (session.getTicket() == null){
        	Log.i(TAG, "Get Materials Return No ticket found");
        	return false;
        }

        String url  = String.format(MATERIALS_URL_FORMAT, session.getProtocol(), session.getHost());
        HttpClient httpClient = new HttpClient(context);
        Log.i(TAG, "Get Materials URL:" +url);

        HttpRequest request = new HttpRequest(url,null, 1, 3, session.getTicket(), false);
        ServerResponse response = httpClient.execute(request);

        // The body is read through the response's url field, as in the other fetchers.
        String responseBody = httpClient.readBody(response.url);

        //read the response data, insert into DB.
        if(null != responseBody){
        	Log.i(TAG, "Get Materials  Response code:"+response.statusCode );
            Log.i(TAG, "Get Materials  Response:" + responseBody);

            MaterialsResponseParser mrp = new MaterialsResponseParser();
            if(HttpURLConnection.HTTP_OK != response.statusCode){
                Log.i(TAG, "Get Materials Exception-ErrorCode:" +response.statusCode );

                //unauthorized
                if(response.statusCode == 401 && mrp.isUnauthorized(responseBody)){
                	// There is no retry flag here: after a valid refresh, the public method starts
                	// over with the same arguments and re-enters its own lock.
                	Ticket newTicket = session.refreshTicket(false);

                	//successful refresh ticket 
                	if(newTicket != null && newTicket.valid){
                		return fetchMaterials(session, orgId);
                	}
                }
                // Any non-200 status ends as false unless a retry returned first.
                ret = false;
            }
            else
                ret = mrp.readMaterialsResponse(responseBody, context, orgId, false) != null;

            String printInfo = mrp.toString();
            Log.i(TAG, "Get Materials -Responsecode:" + response.statusCode + ";Response:" + printInfo);
        }

        return ret;
    }


    /**
     * Adds a new material to the server.
     * @param mat material to be added
     * @param session session
     * @return true if the operation was successful
     * @throws ClientProtocolException
     * @throws SocketException
     * @throws IOException
     * @throws JSONException
     */
    public boolean addMaterial(MaterialRecord mat, Session session) throws ClientProtocolException, SocketException, IOException, JSONException{
        // Starts false, so a null record or a missing ticket returns false without any request.
        boolean ret = false;
        if(mat != null){
            if (session.getTicket() == null){
                Log.i(TAG, " addNewMaterial Return No ticket found");
                return ret;
            }

            String url  = String.format(MATERIALS_URL_FORMAT, session.getProtocol(), session.getHost());

            HttpClient httpClient = new HttpClient(context);
            Log.i(TAG, "addNewMaterial URL:" +url);

            // The body is the record as serialised by toJson with the context and session; the
            // numeric arguments 0, 1 differ from the downloads' 1, 3.
            HttpRequest request = new HttpRequest(url, mat.toJson(context, session), 0, 1, session.getTicket(), false);
            ServerResponse response = httpClient.execute(request);

            String responseBody = httpClient.readBody(response.url);

            //read the response data, insert into DB.
            if(null != responseBody){
                Log.i(TAG, "addNewMaterial  Response code:"+response.statusCode );
                Log.i(TAG, "addNewMaterial  Response:" + responseBody);

                MaterialsResponseParser mrp = new MaterialsResponseParser();
                // Success is a 201 or any body the parser accepts as valid, so a reply with
                // another status can still count. updateMaterial then receives the reply, the
                // session's context and the local record.
                if(HttpURLConnection.HTTP_CREATED == response.statusCode || mrp.isValidResponse(responseBody)){
					ret = true;
					mrp.updateMaterial(responseBody, session.getContext(), mat);
				}
                else {
					Log.i(TAG, "addNewMaterial Exception-ErrorCode:" + response.statusCode);
					//unauthorized
					if (response.statusCode == 401 && mrp.isUnauthorized(responseBody)) {
						Ticket newTicket = session.refreshTicket(false);

						//successful refresh ticket
						if (newTicket != null && newTicket.valid) {
							// The retried call's result becomes this call's result; if the refresh
							// yields no valid ticket, ret stays false.
							ret = addMaterial(mat, session);
						}
					}
				}
                String printInfo = mrp.toString();
                Log.i(TAG, "addNewMaterial -Responsecode:" + response.statusCode + ";Response:" + printInfo);
            }else{
                // When no body was read, the add is reported as successful even though ret started
                // false.
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Deletes the material with the given id.
     * @param mr material to be deleted
     * @param session session
     * @return true if the operation was successful
     * @throws ClientProtocolException
     * @throws SocketException
     * @throws IOException
     * @throws JSONException
     */
    public boolean deleteMaterial(MaterialRecord mr, Session session) throws ClientProtocolException, SocketException, IOException, JSONException{
        // Starts false, so a null record or a missing ticket returns false without any request.
        boolean ret = false;
        if(mr != null){
            if (session.getTicket() == null){
                Log.i(TAG, " deleteMaterial Return No ticket found");
                return ret;
            }

            // The URL ends with the record id, as in the MATERIAL_URL_FORMAT example.
            String url  = String.format(MATERIAL_URL_FORMAT, session.getProtocol(), session.getHost(), mr.getRecordId());

            HttpClient httpClient = new HttpClient(context);
            Log.i(TAG, "deleteMaterial URL:" +url);

            // Sends the record's id JSON as the body, with request arguments 3, 3.
            HttpRequest request = new HttpRequest(url, mr.toIdJson(), 3, 3, session.getTicket(), false);
            ServerResponse response = httpClient.execute(request);

            String responseBody = httpClient.readBody(response.url);

            //read the response data, insert into DB.
            if(null != responseBody){
                Log.i(TAG, "deleteMaterial  Response code:"+response.statusCode );
                Log.i(TAG, "deleteMaterial  Response:" + responseBody);

                MaterialsResponseParser mrp = new MaterialsResponseParser();
                // Only a 204 counts as success; updateMaterial still runs with whatever body was
                // read and the local record.
                if(HttpURLConnection.HTTP_NO_CONTENT == response.statusCode){
					mrp.updateMaterial(responseBody, session.getContext(), mr);
					ret = true;
				}
                else {
					Log.i(TAG, "deleteMaterial Exception-ErrorCode:" + response.statusCode);
					//unauthorized
					if (response.statusCode == 401 && mrp.isUnauthorized(responseBody)) {
						Ticket newTicket = session.refreshTicket(false);

						//successful refresh ticket
						if (newTicket != null && newTicket.valid) {
							// The result of the retry becomes this call's result; a failed refresh
							// leaves ret false.
							ret = deleteMaterial(mr, session);
						}
					}
				}
                String printInfo = mrp.toString();
                Log.i(TAG, "deleteMaterial -Responsecode:" + response.statusCode + ";Response:" + printInfo);
            }else{
                // As in addMaterial, a delete with no body read is reported as successful.
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Retrieves all tank mixes from the server and stores them to the db.
     * @param session session
     * @param orgId org id
     * @return true if fetch was successful
     * @throws IOException
     */
	public synchronized boolean fetchTankMix(Session session, String orgId) throws UnknownHostException, IOException {
		// The same ticket check as fetchMaterials; a missing ticket returns false before any
		// request.
		boolean ret = true;
        if (session.getTicket() == null){
        	Log.i(TAG, "Get Materials Return No ticket found");
        	return false;
        }

        String url  = String.format(TANK_MIX_URL_FORMAT, session.getProtocol(), session.getHost());
        HttpClient httpClient = new HttpClient(context);
        Log.i(TAG, "Get TankMix URL:" +url);

        HttpRequest request = new HttpRequest(url,null, 1, 3, session.getTicket(), false);
        ServerResponse response = httpClient.execute(request);

        String responseBody = httpClient.readBody(response.url);

        //read the response data, insert into DB.
        if(null != responseBody){
        	Log.i(TAG, "Get TankMix  Response code:"+response.statusCode );
            Log.i(TAG, "Get TankMix  Response:" + responseBody);

            MaterialsResponseParser mrp = new MaterialsResponseParser();
            // A 200 body goes to readMaterialsResponse with true, the only difference from the
            // parser call in fetchMaterials; a non-null result means success.
            if(HttpURLConnection.HTTP_OK != response.statusCode){
                Log.i(TAG, "Get TankMix Exception-ErrorCode:" +response.statusCode );

                //unauthorized
                if(response.statusCode == 401 && mrp.isUnauthorized(responseBody)){
                	Ticket newTicket = session.refreshTicket(false);

                	//successful refresh ticket 
                	if(newTicket != null && newTicket.valid){
                		// After a valid refresh, the whole tank mix fetch runs again from the
                		// start.
                		return fetchTankMix(session, orgId);
                	}
                }

                ret = false;
            }
            else
                ret = mrp.readMaterialsResponse(responseBody, context, orgId, true) != null;
            String printInfo = mrp.toString();
            Log.i(TAG, "Get TankMix -Responsecode:" + response.statusCode + ";Response:" + printInfo);
        }
        return ret;
    }

}
