/*
 * Holds one operator's details on the client and turns them into the JSON bodies sent to the
 * server (toJson for a create, toIdJson for a delete) or into a local Operator entity. Ids start
 * at -1 as an unset marker. ownerId links to the local row, and remoteId stays -1 until the
 * server's id is written back through setRemoteId after a create. toJson reads the stored job
 * titles through DataManager, so a title is sent only if it names one already saved for the same
 * orgId.
 */
package com.welvavex.ag.nabu.cloud.operator.model;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.a.m.model.JobTitleData;
import com.welvavex.ag.nabu.entity.JobTitle;
import com.welvavex.ag.nabu.entity.Operator;
import com.welvavex.ag.nabu.wrapper.DataManager;

import java.io.IOException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is defined for holding the operator records.
 */
public class OperatorRecord {
    private static final String TAG = "ACDC";

    private String orgId = null;

    private String operatorLogin = null;

    private String firstName = null;

    private String lastName = null;

    private boolean active = false;

    private String epaNum = null;

    private String title = null;


    /**
     * Only setLocalId changes this. Both constructors store their localId argument in ownerId
     * instead, and toEntity copies this value into the entity's organization id.
     */
    private long localId = -1;

    private long ownerId = -1;

    private int sourceType = -1;

    private long remoteId = -1;


    /**
     * -1 marks a cost that was never given. The parser turns -1 into a rate of 0 before saving.
     */
    private double unitCost = -1;


    /**
     * Sets only the two ids; every other field keeps its default until the setters are called.
     */
    public OperatorRecord(long localId, int sourceType) {
        this.ownerId = localId;
        this.sourceType = sourceType;
    }

    public OperatorRecord(String orgId, String operatorLogin,
                          String firstName, String lastName, boolean active, String epaNum,
                          String title, long localId, int sourceType, double unitCost) {

        this.orgId = orgId;
        this.operatorLogin = operatorLogin;
        this.firstName = firstName;
        this.lastName = lastName;
        this.active = active;
        this.epaNum = epaNum;
        this.title = title;
        this.ownerId = localId;
        this.sourceType = sourceType;
        this.unitCost = unitCost;
    }


    /**
     * Produces {"ID": remoteId}, which reads -1 until setRemoteId has run.
     */
    public String toIdJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("ID", this.remoteId);
        return obj.toString();
    }

    /**
     *
     * This is a helper function
     * This function returns the JSON object of the operator.
     * Using this JSON value the operator details are transferred
     * to remote server as JSON data.
     */
    public String toJson(Context context, Session session) throws UnknownHostException, IOException{

        // put(String, double) throws JSONException for a NaN or infinite unitCost. The catch below
        // only logs it, so the returned string holds whatever keys were added before the failure.
        JSONObject obj = new JSONObject();
        try {
            boolean hasTitle = false;

            obj.put("firstName", this.firstName);
            obj.put("lastName", this.lastName);
            obj.put("isActive", this.active);
            obj.put("ePANum", this.epaNum);
            obj.put("unitCost", this.unitCost);
            obj.put("operatorLogin", this.operatorLogin);

            // A null, empty or blank title skips the lookup and leaves no title.
            if (this.title != null && this.title.trim().length() != 0)
            {

                JobTitle jobTitle = null;

                DataManager mgr = DataManager.getInstance(context);

                // The match is by title text within this record's orgId. A name with no stored job
                // title is treated like no title.
                jobTitle = mgr.getJobTitleByName(this.title, this.orgId);

                if (jobTitle != null)
                {
                        hasTitle = true;
                        // The nested title object is built from the stored job title's server id,
                        // org id and text, not from this record's own title string.
                        obj.put("title", new JobTitleData(jobTitle.getServerId(), jobTitle.getOrgId(), jobTitle.getTitle(), 1).toJson());
                }
            }

            if (!hasTitle)
            {
                // With org.json, putting a null value removes the key, so the body then carries no
                // title entry at all.
                obj.put("title",null);
            }


        } catch (NumberFormatException e) {
            Log.e(TAG, "paser error", e);
        } catch (JSONException e) {
            Log.e(TAG, "paser error", e);
        }

        return obj.toString();
    }


    public String getEpaNum() {
        return epaNum;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getOperatorLogin() {
        return operatorLogin;
    }


    public String getOrgId() {
        return orgId;
    }

    public String getTitle(){
        return title;
    }

    public boolean getActive() {
        return active;
    }




    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    /**
     * Converts the contents of the current operator to local entity
     */
    public Operator toEntity() {
        // Uses the same slot layout as OperatorResponseParser.parseOperator: first name in email,
        // last name in phone, login in lastName, EPA number in language, org id in firstName. Keep
        // both sides in step, or entities from the two paths will hold the same value in different
        // fields.
        Operator operator = new Operator();
        operator.setLanguage(this.epaNum);
        operator.setEmail(this.firstName);
        operator.setPhone(this.lastName);
        operator.setLastName(this.operatorLogin);
        operator.setFirstName(this.orgId);
        operator.setActive(this.active);
        operator.setOrganizationId(localId);
        operator.setRate(unitCost);

        return operator;
    }


    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public long getOwnerId() {
        return ownerId;
    }



    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }


    public void setActive(boolean active) {
        this.active = active;
    }

    public void setEpaNum(String epaNum) {
        this.epaNum = epaNum;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }


    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setOperatorLogin(String operatorLogin) {
        this.operatorLogin = operatorLogin;
    }


    public void setUnitCost(double unitCost) {
        this.unitCost = unitCost;
    }

    public double getUnitCost() {
        return unitCost;
    }

    public long getRemoteId() {
        return remoteId;
    }


    public void setTitle(String title) {
        this.title = title;
    }
}
