/*
 * Holds either the fields of a grown crop to create or just the id of one to delete, and writes
 * the create body as JSON; because it extends BaseParser, it can also check a reply for an
 * unauthorized ticket.
 */
package com.welvavex.ag.nabu.a.growncrop.request;

import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class GrownCropRequest extends BaseParser {

	private static final String CROP_SEASON_ID_KEY = "cropSeasonID";
	private static final String TAG = GrownCropRequest.class.getSimpleName();
	private static final String FIELD_ID_KEY = "fieldID";
	private static final String AREA_KEY = "area";
	private long fieldId = -1;
	private long cropSeasonId = -1;
	private double area = -1.0;
	private String label = null;
	private long grownCropId = -1;

	public GrownCropRequest(long grownCropId) {
		this.grownCropId = grownCropId;
	}

	public GrownCropRequest(long fieldId, long cropSeasonId, double area, String label) {
		this.fieldId = fieldId;
		this.cropSeasonId = cropSeasonId;
		this.area = area;
		this.label = label;
	}

	/**
	 * fieldID is always written, even when it is -1, while cropSeasonID is left out when it is -1,
	 * and label is never sent; put throws only for a NaN or infinite area, and then the object
	 * built so far is returned.
	 */
	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(FIELD_ID_KEY, fieldId);
			if (-1 != cropSeasonId)
				json.put(CROP_SEASON_ID_KEY, cropSeasonId);

			// An unset area is sent as 0
			if (area == -1.0) {
				// The field itself is overwritten, so any later getArea call returns 0 instead of
				// -1.
				area = 0;
			}
			json.put(AREA_KEY, area);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return json.toString();
	}

	public long getCropSeasonId() {
		return cropSeasonId;
	}

	public double getArea() {
		return area;
	}

	public long getFieldId() {
		return fieldId;
	}

	public long getGrownCropId() {
		return grownCropId;
	}

	public String getLabel() {
		return this.label;
	}
}
