package com.welvavex.ag.nabu.crops.response;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.entity.CropSeason;
import com.welvavex.ag.nabu.entity.User;
import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.crops.request.CropSeasonData;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Turns server crop season replies into CropSeason rows and writes them through DataManager.
 */
public class CropSeasonParser extends BaseParser {

    private static final String TAG = "ACDC";

    private static final String KEY_CROP_SEASONS_LIST = "cropSeasonsList";

    private static final String KEY_ID = "iD";

    public static final String KEY_MASTER_CROP_ID = "masterCropID";

    public static final String KEY_HARVEST_YEAR = "harvestYear";

    public static final String KEY_START_UTC = "startUTC";

    public static final String KEY_END_UTC = "endUTC";

    /**
     * The Json message contains the following elements.
     * <ul>
     * <li>iD - the server id of the crop season</li>
     * <li>masterCropID - the id of the crop</li>
     * <li>harvestYear - the year of the harvest</li>
     * <li>startUTC - the start of the crop season</li>
     * <li>endUTC - the end of the crop season</li>
     * </ul>
     * 
     * @param jsonStr
     *            the json array of crop seasons
     * @param context
     *            the context
     * @param userName
     *            the user name
     */
    public void parseCropSeasonList(String jsonStr, Context context, String userName) {
        // Null or empty input returns without touching stored seasons.
        if (jsonStr == null || jsonStr.length() == 0) {
            Log.i(TAG, "readAllCropSeasonResponse json string is null");
            return;
        }

        try {
            // The reply is a bare JSON array; no "cropSeasonsList" wrapper is read.
            JsonArrayWrapper cropSeasons = new JsonArrayWrapper(jsonStr);
            int len = cropSeasons.length();
            List<CropSeason> seasons = new ArrayList<CropSeason>(len);

            DataManager manager = DataManager.getInstance(context);

            Session session = Session.getInstance(context);
            User cachedUser = session.getUser();

            for (int i = 0; i < len; i++) {
                JsonObjectWrapper obj = cropSeasons.getObject(i);
                // With no cached user the loop stops before adding anything. The write below then
                // runs with an empty list.
                if (cachedUser == null) {
                    Log.e(TAG, " No username are stored in readAllCropSeasonResponse");
                    break;
                }
                seasons.add(this.toCropSeason(obj, userName, context));
            }
            // All seasons are written in one call after the loop. A JSONException on any element
            // means none are written.
            manager.insertOrUpdateCropSeasons(seasons);
        } catch (JSONException jex) {
            Log.e(TAG, "paser error", jex);
        }
    }

    /**
     * Parse a single crop season message and store it into the data base.
     * 
     * @param jsonString
     *            the crop season
     * @param context
     *            the context
     * @param cropSeasonData
     *            the crop season data
     * 
     * @throws JSONException
     */
    public void parseCropSeason(String jsonString, Context context, CropSeasonData cropSeasonData) throws JSONException {
        // Null or empty input returns without setting cropSeasonId. Unlike the list parse, a
        // JSONException reaches the caller here.
        if (jsonString == null || jsonString.length() == 0) {
            Log.i(TAG, "readSingleCropSeason json string is null");
            return;
        }
        JsonObjectWrapper obj = new JsonObjectWrapper(jsonString);
        Session session = Session.getInstance(context);
        User cachedUser = session.getUser();
        if (null == cachedUser) {
            Log.e(TAG, " No username are stored in readSingleCropSeason");
            return;
        }
        // Only the server id, status and label from this conversion survive. The lines below
        // overwrite id, dates, crop and year with the locally held values, so the local id wins
        // over any stored row's id.
        CropSeason season = this.toCropSeason(obj, cropSeasonData.getUserName(), context);
        cropSeasonData.setCropSeasonId(season.getFarmId());

        season.setId(cropSeasonData.getLocalId());
        season.setEndDate(new Date(cropSeasonData.getEndUtc()));
        season.setStartDate(new Date(cropSeasonData.getStartUtc()));
        season.setCropId(cropSeasonData.getMasterCropId());
        season.setYear(cropSeasonData.getHarvestYear());
        DataManager manager = DataManager.getInstance(context);
        manager.insertOrUpdateCropSeason(season);
    }

    /**
     * Convert the JSON to a crop season, keeping the local id of an already stored one.
     * 
     * @param obj
     *            the json object to convert from
     * @param userName
     *            the user name
     * @param context
     *            the context to access the data manager.
     * @return the crop season
     * @throws JSONException
     */
    private CropSeason toCropSeason(JsonObjectWrapper obj, String userName, Context context) throws JSONException {
        long id = obj.getLong(KEY_ID);
        long cropId = obj.getLong(KEY_MASTER_CROP_ID);
        int year = obj.getInt(KEY_HARVEST_YEAR);
        Date startTime = AndroidUtils.parseDate(obj.getString(KEY_START_UTC));
        Date endTime = AndroidUtils.parseDate(obj.getString(KEY_END_UTC));

        CropSeason season = new CropSeason();

        season.setFarmId(id);
        // Every season built from a server reply gets status 3.
        season.setStatus(3);
        season.setCropId(cropId);
        season.setYear(year);
        season.setStartDate(startTime);
        season.setEndDate(endTime);
        season.setLabel(userName);

        DataManager manager = DataManager.getInstance(context);
        // Reusing the stored row's local id keeps a later insertOrUpdate on that row instead of
        // adding a second one.
        CropSeason exist = manager.getCropSeason(id, userName);
        if (exist != null) {
            season.setId(exist.getId());
        }
        return season;
    }

}
