package com.welvavex.ag.nabu.field.sync;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.field.parse.ClientParser;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.ag.nabu.transport.Ticket;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * Class providing the Client Web Service fields and constants.
 *
 */
public class ClientService {

    private static final String logTag = "ACDC";
    private Context context = null;
    
    // clients -?includeRetired=true
    
    private static final String clientsListUrlFormat = "%s://%s/FarmResources/v1/Clients?includeRetired=true";

    /** The url format for a single client. */
    private static final String clientUrlFormat = "%s://%s/FarmResources/v1/Clients/%s";

    /** The url format for clients. */
    private static final String clientsUrlFormat = "%s://%s/FarmResources/v1/Clients";

    /**
     * Field Clients - Constructor.
     * 
     * @param context - Android context
     */
    public ClientService(final Context context) {
        this.context = context;
    }
    
    /**
     * Fetches Clients from the Server and stores them - both established and new.
     * <p/>
     * If the server rejects the ticket it requests a new ticket and retries.
     *
     * @param session Session
     * @param currentLanguage String language code
     */
    public synchronized boolean getClients(Session session,String currentLanguage) throws UnknownHostException, IOException {
        // Returns true when the list was parsed or the response body is null. Returns false when
        // there is no ticket or the server refuses. The method is synchronized, so two list
        // fetches on the same instance never overlap.
        boolean result = false;
        //Check for ticket
        Ticket ticket = session.getTicket();
        if ( ticket == null ) {
            Log.i(logTag,"Get Clients Return No ticket found" );
        } else {
            
            // The list URL asks for retired clients too, so parseClients receives both active and
            // retired records.
            String clienturl = String.format(clientsListUrlFormat,
                    session.getScheme(),
                    session.getHost()
            );
            HttpClient client = new HttpClient(this.context);
            Log.i(logTag,"Get Clients URL:" + clienturl);
            HttpRequest request = new HttpRequest(clienturl,null,1,3,ticket, false);
    
            ServerResponse serverResponse = client.execute(request);
            // The body is read from the location carried in the server response. A null body is
            // treated as success further down.
            String jsonStrClient = client.fetchString(serverResponse.url);
    
            if (jsonStrClient != null){
                Log.i(logTag,"Get Clients  Response code:" + serverResponse.statusCode);
                Log.i(logTag,"Get Clients  Response:" + jsonStrClient);
                ClientParser parser = new ClientParser();
                // Parsing runs on a 200, or on any status whose body the parser accepts as valid.
                if ( ( HttpStatus.SC_OK == serverResponse.statusCode)|| parser.isValidResponse(jsonStrClient) ) {
                    parser.parseClients(jsonStrClient, this.context,currentLanguage);
                    result = true;
                } else {
                    Log.i(logTag,"Get Clients Exception-ErrorCode:" + serverResponse.statusCode);
                    if ( serverResponse.statusCode == HttpStatus.SC_UNAUTHORIZED) {
                        // check for proper error message
                        if (parser.isAuthError(jsonStrClient)) {
                            // A retry happens only for a 401 whose body the parser recognises as
                            // an auth error, and only when the ticket re-read with
                            // getTicket(false) is valid.
                            ticket = session.getTicket(false);
                            if (ticket!= null && ticket.valid) {
                                // retry with the refreshed ticket
                                result = getClients(session, currentLanguage);
                            }
                        }
                    }
                } // end if
                String loggedInfo =  parser.toString();
                Log.i(logTag,"Get Clients -Responsecode:"+ serverResponse.statusCode  +";Response:" +  loggedInfo );
            } else {
                // A null body counts as success here, as it does in addClient and deleteClient.
                result = true;
            } // end if of null response 
        }
        return result;
    } // end of method getClients
    /**
     * 
     * @param clientRequest - client request
     * @param session - session for issuing request
     * @throws ClientProtocolException - protocol exception
     * @throws SocketException - networkexception
     * @throws IOException - IO exception 
     * @throws JSONException 
     */
    public boolean addClient(ClientRequest clientRequest, Session session) throws ClientProtocolException,
            SocketException, IOException, JSONException {
        // Returns false for a null request or a missing ticket. Only a 201 Created response is
        // saved, and it uses session.getContext() rather than this service's context.
        boolean result = false;
        if ( clientRequest == null) { 
            return false;
        }
        Ticket ticket = session.getTicket();
        if ( ticket == null ) {
            Log.i(logTag," addNewClient Return No ticket found" );
        } else {
            
            String addClientURL = String.format(clientsUrlFormat, session.getScheme(), session
                    .getHost());
            HttpClient client = new HttpClient(this.context);
            
            Log.i(logTag, "addNewClientURL:" + addClientURL);
            // The request body holds only the client name; see ClientRequest.toJson.
            String clientJsonString = clientRequest.toJson(context, session);
            Log.i(logTag, "addNewClient - JsonString = " + clientJsonString);
            HttpRequest request = new HttpRequest(addClientURL, clientJsonString,
                    0, 1, ticket, false);

            ServerResponse serverResponse = client.execute(request);
            String jsonStrClient = client.fetchString(serverResponse.url);
    
            if (jsonStrClient != null) {
                Log.i(logTag, "addNewClient  Response code:" + serverResponse.statusCode);
                Log.i(logTag, "addNewClient  Response:" + jsonStrClient);
                ClientParser parser = new ClientParser();
                if (HttpStatus.SC_CREATED == serverResponse.statusCode) {
                    parser.saveClient(jsonStrClient, session.getContext(),clientRequest);
                    result = true;
                } else {
                    Log.i(logTag, "addNewClient Exception-ErrorCode:" + serverResponse.statusCode);
                    if ( serverResponse.statusCode == HttpStatus.SC_UNAUTHORIZED) {
                        // check for proper error message
                        if (parser.isAuthError(jsonStrClient)) {
                            ticket = session.getTicket(false);
                            if (ticket!= null && ticket.valid) {
                                // retry with the refreshed ticket
                                result = addClient(clientRequest, session);
                            }
                        }
                    }
                } // end if
                String loggedInfo =  parser.toString();
                Log.i(logTag,"addNewClient -Responsecode:"+ serverResponse.statusCode  +";Response:" +  loggedInfo );
            } else {
                result = true;
            } // end if of null response 
        }
        return result;
    } // end of method addClient

    /**
     * Delete a client record via the client web interface.
     * <p/>
     * Called when a client is deleted.
     * <p/>
     *
     * @param clientRequest - request object
     * @param currentSession - active session     
     * @throws JSONException 
     */
    public boolean deleteClient(ClientRequest clientRequest , Session currentSession) throws ClientProtocolException,
            SocketException, IOException, JSONException {
        // Returns false for a null request or a missing ticket. Only a 200 counts as a completed
        // delete, and its body goes to saveClient together with the request.
        boolean result = false;
        if ( clientRequest == null) { 
            return false;
        }
        Ticket ticket = currentSession.getTicket();
        if ( ticket == null ) {
            Log.i(logTag," deleteClient Return No ticket found" );
        } else {
            // The single-client URL ends with the request's remote id, which stays -1 unless
            // setRemoteId was called.
            String deleteClientURL = String.format(clientUrlFormat, currentSession
                    .getScheme(), currentSession.getHost(), clientRequest.getRemoteId());
            HttpClient client = new HttpClient(this.context);

            Log.i(logTag, "deleteClient URL:" + deleteClientURL);
            HttpRequest request = new HttpRequest(deleteClientURL, null, 3,
                    3, ticket, false);

            ServerResponse serverResponse = client.execute(request);
            String jsonStrClient = client.fetchString(serverResponse.url);
            
            if ( jsonStrClient != null ) {
                Log.i(logTag,"deleteClient  Response code:" + serverResponse.statusCode);
                Log.i(logTag,"deleteClient  Response:" + jsonStrClient);
                ClientParser parser = new ClientParser();
                if ( HttpStatus.SC_OK == serverResponse.statusCode)  {
                    parser.saveClient(jsonStrClient, this.context,clientRequest);
                    result = true;
                } else {
                    Log.i(logTag,"deleteClient Exception-ErrorCode:" + serverResponse.statusCode);
                    if ( serverResponse.statusCode == HttpStatus.SC_UNAUTHORIZED) {
                        // check for proper error message
                        if (parser.isAuthError(jsonStrClient)) {
                            // After a 401 auth error with a valid re-read ticket, the retry's
                            // result becomes this call's result.
                            ticket = currentSession.getTicket(false);
                            if (ticket!= null && ticket.valid) {
                                // retry with the refreshed ticket
                                result = deleteClient(clientRequest, currentSession);
                            }
                        }
                    } // end if
                }// end if
                String loggedInfo =  parser.toString();
                Log.i(logTag,"deleteClient -Responsecode:"+ serverResponse.statusCode  +";Response:" +  loggedInfo );
            } else {
                // A null body counts as a completed delete.
                result = true;
            } // end if null response 
        } // end of looking if the ticket exists or not
        return result;
    } // end of method deleteClient


   
}
