/*
 * Keeps the organization's crops as Record rows. The parent id is the crop id, name and color go
 * into name and code, the user name goes into label, and the sort order is 3. parseOrgCropList
 * rebuilds the stored set from a server array. saveOrgCrops marks the records for ids the server
 * accepted by writing them back with sort order 3. Both stop without writing when the session has
 * no cached user.
 */
package com.welvavex.ag.nabu.crops.response;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.entity.Record;
import com.welvavex.ag.nabu.entity.User;
import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.crops.request.OrgCropData;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class OrgCropParser extends BaseParser {

    private static final String TAG = "ACDC";

    private static final String KEY_ID = "iD";

    private static final String KEY_NAME = "name";

    private static final String KEY_COLOR = "color";

    public void parseOrgCropList(String jsonStr, Context context, String userName) {
        if (jsonStr == null || jsonStr.length() == 0) {
            Log.i(TAG, "readCropResponse json string is null");
            return;
        }
        try {
            JsonArrayWrapper cropList = new JsonArrayWrapper(jsonStr);
            List<Record> orgCrops = new ArrayList<Record>(cropList.length());
            DataManager manager = DataManager.getInstance(context);
            int length = cropList.length();
            JsonObjectWrapper obj;
            Session session = Session.getInstance(context);
            User cachedUser = session.getUser();
            for (int i = 0; i < length; i++) {
                // Unlike CropParser, this returns instead of breaking, so neither the delete nor
                // the insert runs. An empty array skips the loop and reaches both calls with an
                // empty list.
                if (cachedUser == null) {
                    Log.e(TAG, " No username are stored in readCropResponse");
                    return;
                }
                obj = cropList.getObject(i);
                orgCrops.add(toOrgCrop(obj, userName, context));
            }
            // Records missing from this reply are deleted before the reply is written. The call
            // runs with every record collected from the reply.
            manager.deleteOrgCropsNotInList(orgCrops, userName);
            manager.insertOrUpdateOrgCrops(orgCrops);
        } catch (JSONException jex) {
            Log.e(TAG, "paser error", jex);
        }
    }

    private Record toOrgCrop(JsonObjectWrapper obj, String userName, Context context) throws JSONException {
        long id = obj.getLong(KEY_ID);
        String cropName = obj.getString(KEY_NAME);
        String color = obj.getString(KEY_COLOR);

        Record record = new Record();
        record.setParentId(id);
        // Sort order 3 is the same value saveOrgCrops sets on accepted records.
        record.setSortOrder(3);
        record.setName(cropName);
        record.setLabel(userName);
        record.setCode(color);

        // if the org crop already exist.
        DataManager manager = DataManager.getInstance(context);
        // When a stored record exists for this crop id and user, its record id is carried over so
        // the write targets that row.
        Record exist = manager.getOrgCropRecord(id, userName);
        if (exist != null) {
            record.setRecordId(exist.getRecordId());
        }
        return record;
    }

    /**
     * Save the org crops to the DB after the server has accepted them.
     * 
     * @param context
     *            the context
     * @param orgCrop
     *            the organization crop
     * @throws JSONException
     */
    public void saveOrgCrops(Context context, OrgCropData orgCrop) throws JSONException {

        Session session = Session.getInstance(context);

        User cachedUser = session.getUser();
        if (null == cachedUser) {
            Log.e(TAG, " No username are stored in readSingleCropSeason");
            return;
        }
        orgCrop.getUserName();
        DataManager manager = DataManager.getInstance(context);
        List<Long> ids = orgCrop.getCropIds();
        // A null or empty id list writes nothing.
        if (ids != null && ids.size() > 0) {
            List<Record> orgCrops = new ArrayList<Record>(ids.size());
            for (Long cropId : ids) {
                // orgCrop's user name is the org id; SyncTask stored a record for each chosen crop.
                Record r = manager.getOrgCropRecord(cropId, orgCrop.getUserName());
                // Each id needs a stored record for this user name, because r is used without a
                // null check.
                r.setSortOrder(3);
                orgCrops.add(r);
            }
            // Writes back the fetched records with only their sort order changed.
            manager.insertOrUpdateOrgCrops(orgCrops);
        }
    }
}
