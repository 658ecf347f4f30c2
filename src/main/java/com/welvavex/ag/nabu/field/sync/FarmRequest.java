package com.welvavex.ag.nabu.field.sync;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.entity.Client;
import com.welvavex.ag.nabu.entity.Farm;
import com.welvavex.ag.nabu.wrapper.DataManager;

import java.io.IOException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FarmRequest method for generating a request object for
 * using in the Farm web service.
 *
 *
 */
public class FarmRequest {
    private String externalId = null;
    private String name = null;
    /**
     * On entry localId is the owning client's local id. toJson overwrites it with that client's
     * contact id, so later reads, including toEntity, see the contact id.
     */
    private long localId = -1;
    private long ownerId = -1;
    private int status = 0;
    private long remoteId = -1;
	private static final String logTag = "ACDC";
    
    /** 
     * Create a Farm Request for deleting a Farm.
     * <p/>
     * This is used for knowing what record is being deleted 
     * until the deletion is carried out by the web 
     * service.
     * <p/>
     *
     */
    public FarmRequest(long ownerIdObj, int status) {
       // This constructor sets only ownerId and status; localId, externalId and name keep their
       // defaults.
       this.ownerId = ownerIdObj;
       this.status = status;
    }

    /** 
     * Create a Farm Request for creating or updating a Farm.
     * <p/>
     * Creates the method ready for use during sync with the farm web service.
     * 
     *
     * @param externalId external id
     * @param name Farm name
     * @param localId local id of the client the farm belongs to
     * @param ownerId owner id
     * @param status  status
     */
   
    public FarmRequest(String externalId, String name, long localId, long ownerId, int status) {
        this.externalId = externalId;            //  typecode in local db
        this.name = name;                        //  name in local db
        this.localId = localId;                  //  id in local db
        this.ownerId = ownerId;                  // id of farm owner in local db  
        this.status = status;
    }
    
    /** Return JSON representing the farm.
     * 
     * @param currentCtx context
     * @param currentSession current session
     * @return String representation this request
     * @throws UnknownHostException - unknown host exception
     * @throws IOException - IO exception
     */
    public String toJson(Context currentCtx,Session currentSession) throws UnknownHostException, IOException {
    	JSONObject jsonObj = new JSONObject();
    	try { 
            // Looks up the client row by localId. A client whose contact id is -2, or one that is
            // inactive, is not pushed. Any other client is added on the server first and then
            // reloaded so that its contact id is current.
            DataManager dataManager = DataManager.getInstance(currentCtx);
            Client client = dataManager.getClientById(this.localId);
            Client entity = client;
            if ( client != null) {
                if (( entity.getContactId().longValue() == -2)||!entity.isActive()){
                    // if entity is retired don't save it
                    this.localId = entity.getContactId();
                } else {
                    // add the client on the server first and reload it
                    if (currentSession.addClient(new ClientRequest(this.externalId,entity.getName(),
                    		entity.getId().longValue(), entity.getTier().intValue()))) {
                        entity = dataManager.getClientById(this.localId);                    
                    }
                }
                this.localId = entity.getContactId();
            } else {
                // no local client row, so there is no contact id to send
                this.localId = -1;
            }
            // Contact ids -1 and -2 are left out of the body; any other id is sent. For example,
            // contact id 57 gives {"clientID":57,"name":...}.
            if (( this.localId != -1)&&( this.localId != -2)) {            
                jsonObj.put("clientID", this.localId);
            } // end if
    		jsonObj.put("name", this.name);
    	} catch (JSONException e) {
			Log.e(logTag, "paser error", e);
		}
        return jsonObj.toString();
    }

    /**
	 * Translates this request to a farm entity.
	 * 
	 * @return farm
	 */
	public Farm toEntity() {
		Farm farm = new Farm();
		farm.setName(this.name);
		// The farm's owner comes from localId, not ownerId. After toJson has run, this is the
		// client's contact id.
		farm.setOwnerId(Long.valueOf(this.localId));
		// externalId is carried as the farm's type code.
		farm.setTypeCode(this.externalId);
		farm.setArchived(Boolean.FALSE);
		return farm;
	}

    /**
     * get the name.
     * @return the name
     */
    public String getName() {
        return this.name;
    }

    /**
     *  get the external Id.
     * @return the externalId
     */
    public String getExternalId() {
        return this.externalId;
    }


    /**
     * set the external Id.
     * @param externalId the externalId to set
     */
    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    /**
     * get the localId.
     * @return the localId
     */
    public long getLocalId() {
        return this.localId;
    }

    /**
     * set the local id.
     * @param localId the localId to set
     */
    public void setLocalId(long localId) {
        this.localId = localId;
    }

    /**
     * get the owner id.
     * @return the ownerId
     */
    public long getOwnerId() {
        return this.ownerId;
    }

    /** set the owner id.
     * @param ownerId the ownerId to set
     */
    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * set the remote id.
     * @param remoteIdObj the remoteId to set
     */
    public void setRemoteId(long remoteIdObj) {
       this.remoteId = remoteIdObj;
        
    }
    
    /**
     * get the remote id.
     * @return the remoteId
     */
    public long getRemoteId() {
        return this.remoteId;
    }

    /** 
     * get the status.
     * @return the status
     */
    public int getStatus() {
        return this.status;
    }

    /** 
     * set the status.
     * @param status the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /** 
     * set the name.
     * @param name - name for farm
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * set the org the farm is stored under; it travels as externalId (the row's ORG_ID).
     * @param orgId - org id
     */
    public void setOrgId(String orgId) {
        this.externalId = orgId;
    }

    public String getOrgId() {
        return this.externalId;
    }

}
