/*
 * Turns a JSON object that maps entity names to date strings into LastModified records for one
 * organization, then inserts them through DataManager in one batch. Each key becomes one record:
 * its entity name is the key and its time is the parsed value. The loop stores whatever keys
 * arrive and does not match them against the key constants declared in this class.
 */
package com.welvavex.ag.nabu.a.lastmodified;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.entity.LastModified;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.util.AndroidUtils;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class LastModifiedParser extends BaseParser {

    private static final String TAG = "ACDC";

    /**
     * Entity-name keys as strings; parseLastModified does not read them, since it takes its names
     * straight from the response keys.
     */
    public  final static String ASSETS_KEY = "assets";
	public  final static String ASSET_GROUPS_KEY = "assetGroups";
	public  final static String CLIENTS_KEY = "clients";
	public  final static String FARMS_KEY = "farms";
	public  final static String FIELDS_KEY = "fields";
	public  final static String CROP_SEASONS_KEY = "cropSeasons";
	public  final static String ORG_CROPS_KEY = "orgCrops";
	public  final static String GROWN_CROPS_KEY = "grownCrops";

	public  final static String IMPLEMENTS_KEY = "implements";
	public  final static String MATERIALS_KEY = "materials";
	public  final static String TASKS_KEY = "tasks";
	public  final static String OPERATORS_KEY = "operators";
	public  final static String OPERATOR_GROUPS_KEY = "operatorGroups";

	public  final static String FIELD_FEATURES_KEY = "fieldFeatures";
    public  final static String FIELD_BOUNDARIES_KEY = "fieldBoundaries";
	
	public  final static String ASSET_MAKES_KEY = "assetMakes";
	public  final static String ASSET_TYPES_KEY = "assetTypes";
	public  final static String ASSET_STATUSES_KEY = "assetStatuses";
	public  final static String JOB_TITLES_KEY = "jobTitles";
	public  final static String MATERIAL_TYPES_KEY = "materialTypes";
	public  final static String MATERIAL_FORMS_KEY = "materialForms";
	public  final static String NUTRIENTS_KEY = "nutrients";
	public  final static String CROPS_KEY = "crops";
	public  final static String COMMODITIES_KEY = "commodities";
	public  final static String UNITS_KEY = "units";


    /**
     * Default constructor.
     */
    public LastModifiedParser() {}

    /**
     * Inserts into the database last modified times for the given org.
     * @param jsonString jsonString
     * @param context context
     * @param orgId org id
     * @return list of last modified entities
     */
    public List<LastModified> parseLastModified(String jsonString, Context context, String orgId) {
        // Stays null on the early returns, so callers get null rather than an empty list for null
        // or empty input, for a missing username, or for a JSON error raised before the list is
        // created.
        List<LastModified> arrayOfLastModified = null;
        if (jsonString == null || jsonString.length() == 0) {
            Log.i(TAG, "readLastModifiedResponse json string is null");
            return arrayOfLastModified;
        }

        try {
            // The username only gates parsing: when it is null, the method stops before anything
            // is built or stored.
            String userName = Session.getInstance(context).getUsername();
            if (userName == null) {
                Log.e(TAG, " No username are stored in readLastModifiedResponse");
                return arrayOfLastModified;
            }
            JsonObjectWrapper jsonObject = new JsonObjectWrapper(jsonString);
            int count = jsonObject.length();
            // Sized to the key count, because each key yields exactly one record.
            arrayOfLastModified = new ArrayList<LastModified>(count);

            DataManager dm = DataManager.getInstance(context);


            @SuppressWarnings("unchecked")
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Example: the pair "fields": "<date>" with orgId "5" becomes a record with org
                // "5", entity name "fields" and the date that parseDate returns for that string.
                LastModified lastModified = new LastModified();
                lastModified.setOrgId(orgId);
                lastModified.setEntityName(key);
                lastModified.setLastModified(AndroidUtils.parseDate(jsonObject.getString(key)));
                arrayOfLastModified.add(lastModified);
            }

            // insert into db
            dm.insertLastModified(arrayOfLastModified);


        } catch (JSONException e) {
            // A JSONException raised inside the loop skips the insert, so none of the batch is
            // stored, and the partly filled list is still returned.
            Log.e(TAG, "paser error", e);
        }

        return arrayOfLastModified;
    }

}// end of class
