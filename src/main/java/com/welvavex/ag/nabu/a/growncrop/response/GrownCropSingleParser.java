/*
 * Stores a grown crop that was just created on the server. The constructor copies field, crop
 * season, area and label from the request. parseResponse then adds the id and saves the crop
 * through DataManager. The id comes from BaseParser's registrationId when isStored() holds, and
 * from the reply's iD key otherwise.
 */
package com.welvavex.ag.nabu.a.growncrop.response;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.a.growncrop.request.GrownCropRequest;
import com.welvavex.ag.nabu.entity.GrownCrop;
import com.welvavex.ag.nabu.wrapper.DataManager;

import org.json.JSONException;

public class GrownCropSingleParser extends BaseParser {

	private static final String TAG = GrownCropSingleParser.class.getSimpleName();
	protected String alreadyExistsMessage = "GrownCropAlreadyExists";
	private static final String ID_KEY = "iD";

	private long fieldId = -1;
	private long cropSeasonId = -1;
	private double area = -1.0;
	private String label = null;

	public GrownCropSingleParser(GrownCropRequest request) {
		this.cropSeasonId = request.getCropSeasonId();
		this.fieldId = request.getFieldId();
		this.area = request.getArea();
		this.label = request.getLabel();
	}

	public void parseResponse(String response, Context context) {

		DataManager dbAdapter = DataManager.getInstance(context);
		// trim() makes a body of only whitespace count as empty, so nothing is saved for it.
		if (response == null || response.trim().length() == 0) {
			Log.i(TAG, "readGrownCropResponse receive empty or null string");
			return;
		}

		try {
			JsonObjectWrapper data = new JsonObjectWrapper(response);
			// When BaseParser holds the id of an already stored crop, that registrationId is used and iD is
			// not read.
			long serverID = isStored() ? registrationId : data.getLong(ID_KEY);

			// Only the id, crop season, field, area and label are set here; plant and harvest
			// dates, yield goal and the retired flag are not.
			GrownCrop grownCrop = new GrownCrop(serverID);
			grownCrop.setCropSeasonId(cropSeasonId);
			grownCrop.setFieldId(fieldId);
			grownCrop.setArea(area);
			grownCrop.setLabel(label);

			dbAdapter.insertOrUpdateGrownCrop(grownCrop);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
}
