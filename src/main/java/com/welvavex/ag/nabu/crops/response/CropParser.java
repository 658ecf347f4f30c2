/*
 * Turns the crop list body into Crop entities and stores them through
 * DataManager.insertOrUpdateCrops. Each array element gives an id from iD and a name, and the
 * userName argument goes into the crop's notes. A JSON error is logged and nothing is stored,
 * because the write comes after the loop.
 */
package com.welvavex.ag.nabu.crops.response;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.entity.Crop;
import com.welvavex.ag.nabu.entity.User;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.wrapper.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CropParser extends com.welvavex.ag.nabu.api.BaseParser {

    private static final String TAG = "ACDC";

    private static final String KEY_CROP_LIST = "cropList";

    private static final String KEY_ID = "iD";

    private static final String KEY_NAME = "name";

    private static final int CROP_ID_8 = 8;
    private static final int CROP_ID_38 = 38;
    private static final int CROP_ID_46 = 46;
    private static final int CROP_ID_50 = 50;
    private static final int CROP_ID_51 = 51;

    public void parseCropResponse(String jsonStr, Context context, String userName) {
        if (jsonStr == null || jsonStr.length() == 0) {
            Log.i(TAG, "readCropResponse json string is null");
            return;
        }
        try {
            // The whole body is parsed as a top-level array.
            JsonArrayWrapper cropList = new JsonArrayWrapper(jsonStr);
            List<Crop> crops = new ArrayList<Crop>(cropList.length());
            DataManager manager = DataManager.getInstance(context);
            int length = cropList.length();
            JsonObjectWrapper obj;
            long id;
            String name;

            Session session = Session.getInstance(context);
            User cachedUser = session.getUser();

            for (int i = 0; i < length; i++) {
                // With no cached user the loop stops on the first element, and the empty list is
                // still passed to insertOrUpdateCrops. An empty array reaches that same call
                // without ever making this check.
                if (cachedUser == null) {
                    Log.e(TAG, " No username are stored in readCropResponse");
                    break;
                }
                obj = cropList.getObject(i);
                id = obj.getLong(KEY_ID);
                name = obj.getString(KEY_NAME);
                Crop crop = new Crop();
                crop.setId(id);
                crop.setName(name);
                crop.setNotes(userName);
                crops.add(crop);
            }
            // Called once, with every crop collected before the loop ended.
            manager.insertOrUpdateCrops(crops);
        } catch (JSONException jex) {
            Log.e(TAG, "paser error", jex);
        }
    }
}
