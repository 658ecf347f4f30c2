/*
 * Carries one crop season between the app, the CropSeasons endpoint and local storage.
 * CropSeasonSync.addCropSeason sends toJson as the request body. CropSeasonParser.parseCropSeason
 * then copies the dates, crop id and year back onto the stored season, writes localId as its id
 * and sets cropSeasonId from the reply. Every numeric field starts at -1 and userName at null
 * until it is set.
 */
package com.welvavex.ag.nabu.crops.request;

import com.welvavex.ag.nabu.entity.CropSeason;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CropSeasonData {

    private long masterCropId = -1;

    private long startUtc = -1;

    private long endUtc = -1;

    private int harvestYear = -1;

    /**
     * Local row id. The constructor sets it and parseCropSeason writes it as the stored season's
     * id, but toJson leaves it out.
     */
    private long localId = -1;

    private String userName = null;

    /**
     * The constructor does not set it, so it stays -1 until setCropSeasonId, which parseCropSeason
     * calls with the id from the server's reply.
     */
    private long cropSeasonId = -1;

    public CropSeasonData(long masterCropId, long startUtc, long endUtc, int harvestYear, long localId, String userName) {
        this.masterCropId = masterCropId;
        this.startUtc = startUtc;
        this.endUtc = endUtc;
        this.harvestYear = harvestYear;
        this.localId = localId;
        this.userName = userName;
    }

    /**
     * Builds the JSON with masterCropID, harvestYear, startUTC and endUTC.
     * 
     * @return the JSON string
     */
    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("masterCropID", masterCropId);
            obj.put("harvestYear", harvestYear);
            // startUtc and endUtc are read as milliseconds since the epoch, so an unset value of
            // -1 formats as one millisecond before the epoch.
            obj.put("startUTC", AndroidUtils.formatDate(new Date(startUtc)));
            obj.put("endUTC", AndroidUtils.formatDate(new Date(endUtc)));
        } catch (JSONException je) {
            // A failed put is only printed, and the object built so far is still returned.
            je.printStackTrace();
        }
        return obj.toString();
    }

    public int getHarvestYear() {
        return this.harvestYear;
    }

    public long getMasterCropId() {
        return this.masterCropId;
    }

    public long getStartUtc() {
        return this.startUtc;
    }

    public long getEndUtc() {
        return this.endUtc;
    }

    public void setMasterCropId(long id) {
        this.masterCropId = id;
    }

    public void setHarvestYear(int Year) {
        this.harvestYear = Year;
    }

    public void setStartUtc(long startUtc) {
        this.startUtc = startUtc;
    }

    public void setEndUtc(long endUtc) {
        this.endUtc = endUtc;
    }

    /**
     * Only the year, both dates and the crop id are copied; id, farm id, label and status are not
     * set here.
     */
    public CropSeason toCropSeasonEntity() {
        CropSeason season = new CropSeason();
        season.setYear(harvestYear);
        season.setEndDate(new Date(endUtc));
        season.setStartDate(new Date(startUtc));
        season.setCropId(masterCropId);

        return season;
    }

    /**
     * @return the localId
     */
    public long getLocalId() {
        return localId;
    }

    /**
     * @param localId
     *            the localId to set
     */
    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public void setCropSeasonId(long id) {
        this.cropSeasonId = id;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    public long getCropSeasonId() {
        return this.cropSeasonId;
    }

    /**
     * @param userName
     *            the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }
}
