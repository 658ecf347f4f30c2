package com.welvavex.ag.nabu.crops.request;

import android.content.Context;

import com.welvavex.ag.nabu.entity.Record;
import com.welvavex.ag.nabu.wrapper.DataManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds the crop ids of an organization. An association between a crop and an organization is stored as a record
 * whose parent id is the crop id.
 * 
 */
public class OrgCropData {

    private String userName = null;
    /**
     * transient keeps cropIds and context out of Java serialization, so only userName is carried.
     */
    private transient List<Long> cropIds = null;
    private transient Context context = null;

    /**
     * Construct the organization crop data.
     * 
     * @param cropIds
     *            the crop ids
     * @param userName
     *            the user name.
     * @param context
     *            the context
     */
    public OrgCropData(List<Long> cropIds, String userName, Context context) {
        this.userName = userName;
        this.cropIds = cropIds;
        this.context = context;
    }

    /**
     * Add the crop ids of the stored org crop records to the crop ids and convert them to a json array.
     * 
     * @return json array of the crop ids
     */
    public String toJsonArray() {
        // Appends to the list given to the constructor, so the caller's list grows too. It must be
        // non-null and modifiable, and each call appends the stored ids again.
        List<Record> records = DataManager.getInstance(context).getOrgCropRecords(userName);
        for (Record r : records) {
            cropIds.add(r.getParentId());
        }
        JSONArray ids = new JSONArray();
        try {
            int idx = 0;
            // Duplicates are kept: a list holding 7 plus a stored record with parent 7 gives
            // [7,7]. A null element throws at longValue().
            for (Long cropId : cropIds) {
                ids.put(idx++, cropId.longValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ids.toString();
    }

    /**
     * Get the user name for this object.
     * 
     * @return the user name.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Get the crops for this object.
     * 
     * @return the crops.
     */
    public List<Long> getCropIds() {
        return cropIds;
    }
}
