package com.welvavex.ag.nabu.field.sync;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.entity.Client;

import java.io.IOException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client Request method for generating a request object to be issued to the client web service.
 *
 */
public class ClientRequest {
    /**
     * localId and remoteId start at -1 until they are set. remoteId changes only through
     * setRemoteId.
     */
    private String externalId = null;
    private String name = null;
    private long localId = -1;
    private int status = 0;
    private long remoteId = -1;
	private static final String logTag = "ACDC";
    
    /** 
     * Create an Client Request for deleting a client.
     * <p/>
     * This is used for knowing what record is being deleted 
     * until the deletion is carried out by the web 
     * service.
     * </p>
     *  @param localId - client local id
     *  @param status - client status
     */
    public ClientRequest(long localId, int status) {
       // The delete constructor leaves externalId and name null.
       this.localId = localId;
       this.status = status;
    }

    /** 
     * Create an Client Request for creating or updating a client.
     * <p/>
     * Creates the method ready for use during sync with the client web service.
     * 
     *
     * @param externalId  - external id
     * @param name - client name
     * @param localId - local id of the client
     * @param status - status
     */
   
    public ClientRequest(String externalId, String name, long localId, int status) {
        // Delegates to the delete constructor so that localId and status are assigned in one
        // place.
        this(localId,status);
        this.externalId = externalId;
        this.name = name;
    }
    
    /** Return JSON representing the client.
     * 
     * @param currentCtx context
     * @param currentSession Session
     * @return String representation 
     * @throws UnknownHostException - unknown host
     * @throws IOException - IO exceptions
     */
    public String toJson(Context currentCtx,Session currentSession) throws UnknownHostException, IOException {
    	// Only the name is serialised; externalId, status and the ids are not sent. A null name
    	// leaves the key out, because JSONObject.put removes the key when the value is null.
    	JSONObject jsonObj = new JSONObject();
    	try {
			jsonObj.put("name", this.name);
		} catch (JSONException e) {
			Log.e(logTag, "paser error", e);
		}

        return jsonObj.toString();

    }
    
    /**
	 * Translates this request to a client entity.
	 * 
	 * @return client
	 */
	public Client toEntity() {
		Client client = new Client();
		client.setName(this.name);
		client.setExternalId(this.externalId);
		// The request status becomes the client's tier.
		client.setTier(Integer.valueOf(this.status));
		client.setEnabled(Boolean.FALSE);
		return client;
	}

    /**
     * @return the name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @return the externalId
     */
    public String getExternalId() {
        return this.externalId;
    }


    /**
     * @param externalId the externalId to set
     */
    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    /**
     * @return the localId
     */
    public long getLocalId() {
        return this.localId;
    }

    /**
     * @param localId the localId to set
     */
    public void setLocalId(long localId) {
        this.localId = localId;
    }

    /** get the status.
     * 
     * @return the status
     */
    public int getStatus() {
        return this.status;
    }

    /** Setting Remote Id.
     * 
     * @param remoteIdObj - remot id  
     */
    public void setRemoteId(Long remoteIdObj) {
       // Unboxing a null Long here throws NullPointerException.
       this.remoteId = remoteIdObj.longValue();
        
    }
    
    /**
     * get the remote id.
     * 
     * @return the remoteId
     */
    public long getRemoteId() {
        return this.remoteId;
    }

    /** 
     * set the status.
     * 
     * @param status the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Set the name.
     * 
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Set the org the client is stored under; it travels as externalId (the row's ORG_ID).
     *
     * @param orgId the org id
     */
    public void setOrgId(String orgId) {
        this.externalId = orgId;
    }

    public String getOrgId() {
        return this.externalId;
    }

}
