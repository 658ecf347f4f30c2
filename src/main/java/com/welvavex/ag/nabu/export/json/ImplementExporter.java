/*
 * Builds the export JSON array for implements, one object per product, holding the product's
 * server key and an area in hectares. Unsynced products are created on the server as CostItem
 * records through a SyncTask, using the same wait-for-background-thread pattern as the other
 * exporters. Throughout, the product's quantity is passed to isSynced as the status.
 */
package com.welvavex.ag.nabu.export.json;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.model.item.CostItem;
import com.welvavex.ag.nabu.entity.Product;
import com.welvavex.ag.nabu.entity.RecordAttribute;
import com.welvavex.ag.nabu.sync.SyncTask;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImplementExporter extends BaseExporter {
	private static final String TAG = ImplementExporter.class.getSimpleName();
	public static final String IMPLEMENT_ID = "implementID";
	public static final String AREA = "area";
	
	public ImplementExporter(Context c) {
		super(c);
	}

	/**
	 * After the join, the product is reloaded by id, and it is created only if the reloaded key
	 * and quantity still fail isSynced.
	 */
	private long syncImplement(Product product, String token) throws Exception {
		long implementKey = product.getKey();
		if (AndroidUtils.isThreadRunning("Implement sync thread")) {
			Log.i(TAG, "Implement sync thread running");
			AndroidUtils.getThread("Implement sync thread").join();
			Product product2 = database.getProductById(product.getId());
			implementKey = product2.getKey();
			if (!isSynced(implementKey, product2.getQuantity())) {
				implementKey = createImplement(product2, token);
			} else {
				Log.i(TAG, "Implement synced in background thread");
			}
		} else {
			implementKey = createImplement(product, token);
		}
		return implementKey;
	}
	
	/**
	 * The group id of the CostItem after a successful sync is used as the implement key, and -1 is
	 * used on failure.
	 */
	private long createImplement(Product product, String token) throws Exception {
		long implementKey;
		CostItem record = new CostItem(product.getId(),
				product.getUnit(), product.getPrice(), 1,
				product.isActive(), product.getName());
		SyncTask task = new SyncTask(syncManager, record, token);
		boolean isRecordSynced = task.start(false);
		if (isRecordSynced) {
			implementKey = record.getGroupId();
		} else {
			implementKey = -1;
			Log.e(TAG, "getImplementJSONRequest - " + product.getName()
					+ " implement not synced");
		}
		return implementKey;
	}
	
	/**
	 * Products and inputcosts are paired by index, so inputcosts needs at least as many entries as
	 * currentCostList. A null or empty product list returns an empty array.
	 */
	public JSONArray buildJsonArray(List<Product> currentCostList, List<RecordAttribute> inputcosts, String token) throws Exception {
		JSONArray list =  new JSONArray();
		if (currentCostList != null && currentCostList.size() != 0) {
			int costCount = 0;
			for (Product product : currentCostList) {
				JSONObject json = new JSONObject();
				long implementID = product.getKey();
				if (!isSynced(implementID, product.getQuantity())) {
					implementID = syncImplement(product, token);
				}
				json.put(IMPLEMENT_ID, implementID);
				double implementArea = 0;
				// The last child with entry key 18 is used. For example, "15000" square metres
				// gives an area of 1.5, and a missing attribute or blank text leaves 0.
				RecordAttribute area = findLastByType(
						inputcosts.get(costCount),
						18);
				if (area != null) {
					String modelValue = area.getValue();
					if (modelValue != null
							&& modelValue.trim().length() != 0) {
						// square metres to hectares
						implementArea = Double.parseDouble(modelValue)
								* 0.0001;
					}
				}
				json.put(AREA, implementArea);
				list.put(json);
				costCount++;
			}
		}
		return list;
	}
}
