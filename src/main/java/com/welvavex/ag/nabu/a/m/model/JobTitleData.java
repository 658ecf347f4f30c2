/*
 * Holds a job title's id, organization, title, source and modified time on the client and converts
 * it either to the JSON object sent to the server or to a JobTitle entity. toJson writes ID only
 * when the id is not -1, so an unset id is left out of the body.
 */
package com.welvavex.ag.nabu.a.m.model;

import android.util.Log;

import com.welvavex.ag.nabu.entity.JobTitle;

import org.json.JSONException;
import org.json.JSONObject;

public class JobTitleData {
    private static final String TAG = "ACDC";

    /**
     * -1 means no id; toJson omits ID while it holds this value.
     */
    private long id = -1;
    private String orgId = null;
    private String title = null;
    private int source = -1;
    /**
     * -1 until set; neither toJson nor toEntity writes it.
     */
    private long modifiedTime=-1;

    public JobTitleData(long id, int source) {
        this.id = id;
        this.source = source;
    }

    public JobTitleData(long id, String orgId, String title, int source) {
        this.id = id;
        this.orgId = orgId;
        this.title = title;
        this.source = source;
    }

    public String toJsonString() {

        return toJson().toString();
    }

    public JSONObject toJson() {
        JSONObject s = new JSONObject();
        try {
            if (id != -1)
                s.put("ID", id);
            // orgId is sent as a number, so "42" becomes 42. A null or non-numeric value throws
            // NumberFormatException, which this JSONException catch does not handle.
            s.put("OrgID", Long.parseLong(orgId));
            s.put("Title", title);

        } catch (JSONException e) {
            Log.e(TAG, "parser error", e);
        }
        return s;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSource() {
        return source;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * Only org id and title are copied; id, source and modified time stay at the entity's own
     * defaults.
     */
    public JobTitle toEntity() {
        JobTitle entity = new JobTitle();
        entity.setOrgId(orgId);
        entity.setTitle(title);
        return entity;
    }

}// end of class
