package com.welvavex.ag.nabu.field.sync;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.field.parse.FarmParser;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.ag.nabu.transport.Ticket;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * Class providing the Farm Web Service fields and constants.
 *
 */
public class FarmService {

    private static final String logTag = "ACDC";
    private Context context = null;
    
    // farms?includeRetired=true
    
    private static final String farmsListUrlFormat = "%s://%s/FarmResources/v1/Farms?includeRetired=true";

    /** The url format for a single farm. */
    private static final String farmUrlFormat = "%s://%s/FarmResources/v1/Farms/%s";

    /** The url format for farms. */
    private static final String farmsUrlFormat = "%s://%s/FarmResources/v1/Farms";

    /**
     * Farm service constructor.
     * 
     * @param context - Android context
     */
    public FarmService(final Context context) {
        this.context = context;
    }
    
    /**
     * Fetches Farms from the Server and stores them - both established and new.
     * <p/>
     * If the server rejects the ticket it requests a new ticket and retries.
     *
     * @param session Session
     * @param currentLanguage String language code
     */
    public synchronized boolean getFarms(Session session,String currentLanguage) throws UnknownHostException, IOException {
        // Follows the same flow as ClientService.getClients, but parsing runs only on a 200;
        // isValidResponse is not consulted. Returns true on a parse or a null body, and false when
        // there is no ticket or the server refuses. Synchronized per instance.
        boolean result = false;
        //Check for ticket
        Ticket ticket = session.getTicket();
        if ( ticket == null ) {
            Log.i(logTag,"Get Farms Return No ticket found" );
        } else {
            // Retired farms are included in the list.
            String farmsurl = String.format(farmsListUrlFormat,
                    session.getScheme(),
                    session.getHost()
            );
            HttpClient client = new HttpClient(this.context);
            Log.i(logTag,"Get Farms URL:" + farmsurl);
            HttpRequest request = new HttpRequest(farmsurl,null,1,3,ticket, false);
    
            ServerResponse serverResponse = client.execute(request);
            String jsonStrFarms = client.fetchString(serverResponse.url);
    
            if (jsonStrFarms != null){
                Log.i(logTag,"Get Farms  Response code:" + serverResponse.statusCode);
                Log.i(logTag,"Get Farms  Response:" + jsonStrFarms);
                FarmParser parser = new FarmParser();
                if ( ( HttpStatus.SC_OK == serverResponse.statusCode)) {
                    parser.parseFarms(jsonStrFarms, this.context,currentLanguage);
                    result = true;
                } else {
                    Log.i(logTag,"Get Farms Exception-ErrorCode:" + serverResponse.statusCode);
                    if ( serverResponse.statusCode == HttpStatus.SC_UNAUTHORIZED) {
                        // check for proper error message
                        if (parser.isAuthError(jsonStrFarms)) {
                            // A retry happens only for a 401 that the parser reports as an auth
                            // error, and only when the re-read ticket is valid.
                            ticket = session.getTicket(false);
                            if (ticket!= null && ticket.valid) {
                                // retry with the refreshed ticket
                                result = getFarms(session, currentLanguage);
                            }
                        }
                    }
                } // end if
                String loggedInfo =  parser.toString();
                Log.i(logTag,"Get Farms -Responsecode:"+ serverResponse.statusCode  +";Response:" +  loggedInfo );
            } else {
                // A null body counts as success.
                result = true;
            } // end if of null response 
        }
        return result;
    } // end of method getFarms
    /**
     * 
     * @param farmRequest - farm request
     * @param currentSession - session for issuing request
     * @throws ClientProtocolException - protocol exception
     * @throws SocketException - networkexception
     * @throws IOException - IO exception 
     * @throws JSONException 
     */
    public boolean addFarm(FarmRequest farmRequest, Session currentSession) throws ClientProtocolException,
            SocketException, IOException, JSONException {
       // Returns false for a null request or a missing ticket.
       boolean result = false;
        if ( farmRequest == null) { 
            return false;
        }
        Ticket ticket = currentSession.getTicket();
        if ( ticket == null ) {
            Log.i(logTag," addNewFarm Return No ticket found" );
        } else {
            String addFarmURL = String.format(farmsUrlFormat, currentSession.getScheme(),
                    currentSession.getHost());
            HttpClient client = new HttpClient(this.context);
            Log.i(logTag, "addNewFarmURL:" + addFarmURL);
            // toJson may first create the owning client on the server through the session. This
            // call can therefore issue a second request before the farm is posted.
            long clientLocalId = farmRequest.getLocalId();
            String farmJsonString = farmRequest.toJson(this.context, currentSession);
            Log.i(logTag, "addNewFarm - JsonString = " + farmJsonString);
            HttpRequest request = new HttpRequest(addFarmURL, farmJsonString, 0,
                    1, ticket, false);

            ServerResponse serverResponse = client.execute(request);
            String jsonStrFarm = client.fetchString(serverResponse.url);
    
            if (jsonStrFarm != null) {
                 Log.i(logTag, "addNewFarm  Response code:" + serverResponse.statusCode);
                 Log.i(logTag, "addNewFarm  Response:" + jsonStrFarm);
                 FarmParser parser = new FarmParser();
                 // The farm is saved when the status is 201 or the parser accepts the body. The
                 // error branch runs only when both checks fail.
                 if ((HttpStatus.SC_CREATED != serverResponse.statusCode) & !parser.isValidResponse(jsonStrFarm)){
                     Log.i(logTag, "addNewFarm Exception-ErrorCode:" + serverResponse.statusCode);
                     if ( serverResponse.statusCode == HttpStatus.SC_UNAUTHORIZED) {
                         // check for proper error message
                         if (parser.isAuthError(jsonStrFarm)) {
                             ticket = currentSession.getTicket(false);
                             if (ticket!= null && ticket.valid) {
                                 // retry with the refreshed ticket; toJson replaced the client's
                                 // local id with its contact id, so the local id is put back first
                                 farmRequest.setLocalId(clientLocalId);
                                 result = addFarm(farmRequest, currentSession);
                             }
                         }
                     }
                 } else {
                     // Saving uses session.getContext(), while deleteFarm uses this service's
                     // context.
                     parser.saveFarm(jsonStrFarm, currentSession.getContext(),farmRequest );
                     result = true;
                 } // end if
                 String loggedInfo =  parser.toString();
                 Log.i(logTag,"addNewFarm -Responsecode:"+ serverResponse.statusCode  +";Response:" +  loggedInfo );
            } else {
                result = true;
            } // end if of null response         
        }
        return result;
    }

    /**
     * Deletes a farm record via the farm web interface.
     * <p/>
     *
     * @param farmRequest - farm request object
     * @param currentSession - active session
     * @throws JSONException 
     */
    public boolean deleteFarm(FarmRequest farmRequest , Session currentSession) throws ClientProtocolException,
            SocketException, IOException, JSONException {
        boolean result = false;
        if ( farmRequest == null) { 
            return false;
        }
        Ticket ticket = currentSession.getTicket();
        if ( ticket == null ) {
            Log.i(logTag," deleteFarm Return No ticket found" );
        } else {
            
            // The single-farm URL ends with the remote id, which stays -1 unless setRemoteId was
            // called.
            String deleteFarmFormat = String.format(farmUrlFormat, currentSession
                    .getScheme(), currentSession.getHost(), farmRequest.getRemoteId());
            HttpClient client = new HttpClient(this.context);
            Log.i(logTag, "deleteFarm URL:" + deleteFarmFormat);
            HttpRequest request = new HttpRequest(deleteFarmFormat, null, 3,
                    3, ticket, false);

            ServerResponse serverResponse = client.execute(request);
            String jsonStrFarm = client.fetchString(serverResponse.url);
            if (jsonStrFarm != null) {
                Log.i(logTag, "deleteFarm  Response code:" + serverResponse.statusCode);
                Log.i(logTag, "deleteFarm  Response:" + jsonStrFarm);
                FarmParser parser = new FarmParser();
                // Only a 200 counts as a completed delete, and its body goes to saveFarm together
                // with the request.
                if (HttpStatus.SC_OK == serverResponse.statusCode) {
                    parser.saveFarm(jsonStrFarm, this.context, farmRequest);
                    result = true;
                }else {
                    Log.i(logTag, "deleteFarm Exception-ErrorCode:" + serverResponse.statusCode);
                    if ( serverResponse.statusCode == HttpStatus.SC_UNAUTHORIZED) {
                        // check for proper error message
                        if (parser.isAuthError(jsonStrFarm)) {
                            // After a 401 auth error with a valid re-read ticket, the retry's
                            // result becomes this call's result.
                            ticket = currentSession.getTicket(false);
                            if (ticket!= null && ticket.valid) {
                                // retry with the refreshed ticket
                                result = deleteFarm(farmRequest, currentSession);
                            }
                        }
                    } // end if
                }// end if for success or failure   
                String loggedInfo =  parser.toString();
                Log.i(logTag,"deleteFarm -Responsecode:"+ serverResponse.statusCode  +";Response:" +  loggedInfo );
            } else {
                // A null body counts as a completed delete.
                result = true;
            } // end if of null json response 
        } // end of looking if the ticket is there
        return result;
    } // end of method deleteFarm

  
}
