/*
 * Builds one JSON object for a commodity. It holds the commodity id and, unless it is -1, the
 * value of getCost() under the moisture key. It also holds the area in hectares and the quantity,
 * both taken from the attributes with entry keys 50 and 52.
 */
package com.welvavex.ag.nabu.export.json;

import android.content.Context;

import com.welvavex.ag.nabu.entity.Commodity;
import com.welvavex.ag.nabu.entity.RecordAttribute;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommodityExporter extends BaseExporter {
	private static final String TAG = CommodityExporter.class.getSimpleName();
	public static final String AREA = "area";
	public static final String COMMODITY_ID = "commodityID";
	public static final String QTY = "qty";
	public static final String MOISTURE = "moisture";

	public CommodityExporter(Context c) {
		super(c);
	}
	
	public JSONObject buildCommodityJson(Commodity commodity, List<RecordAttribute> attributedata)
			throws JSONException {
		JSONObject json = new JSONObject();
		if (commodity != null) {
			json.put(COMMODITY_ID, commodity.getId());
			double moisture = commodity.getCost();
			if (moisture != -1) {
				json.put(MOISTURE, moisture);
			}
		}
		// Both values default to 0, and a later attribute with the same key overwrites an earlier
		// one. attributedata must be non-null, and non-numeric text throws NumberFormatException.
		double areaInHa = 0;
		double totalQty = 0;
		for (RecordAttribute data : attributedata) {
			String rawValue = data.getValue();
			if (rawValue != null && rawValue.trim().length() != 0) {
				double value = Double.parseDouble(rawValue);
				// For example, 25000 under key 50 gives an area of 2.5. Other keys are parsed but
				// otherwise ignored.
				switch ((int) data.getEntryKey().longValue()) {
				case 50:
					// square metres to hectares
					areaInHa = value * 0.0001;
					break;
				case 52:
					totalQty = value;
					break;
				}
			}
		}
		// Since both values default to 0, area and qty are left out only when the computed value
		// is exactly -1.
		if (areaInHa != -1) {
			json.put(AREA, areaInHa);
		}
		if (totalQty != -1) {
			json.put(QTY, totalQty);
		}
		return json;
	}
}
