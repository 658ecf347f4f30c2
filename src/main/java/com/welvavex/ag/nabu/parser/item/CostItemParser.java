/*
 * Parses cost items from server JSON into Product records with type id 3 and stores them through
 * DataManager. importList treats the array as the full set for an org: it reuses local ids matched
 * by group id, deletes local cost items not in the new list, then upserts the rest. importItem
 * handles one server reply for a locally created CostItem, copying the server group id back into
 * it while keeping its local org, id, name and cost.
 */
package com.welvavex.ag.nabu.parser.item;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.model.item.CostItem;
import com.welvavex.ag.nabu.entity.Product;
import com.welvavex.ag.nabu.wrapper.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CostItemParser extends BaseParser{
	private static final String TAG = "ACDC";
	public String duplicateName = "DuplicateName";
	/**
	 * Does nothing without a session user name. Entries that fail to parse are skipped, so they
	 * are also absent from the list used for deletion.
	 */
	public void importList(String responsestring, Context context, String orgId) {

		if (responsestring == null || responsestring.length() == 0) {
			Log.i(TAG, "readAllImplement json string is null");
		} else {
			try {

				Session session = Session.getInstance(context);
				if (session.getUserName() == null) {
					Log.e(TAG,
							"readAllImplement of JobTitlesResponse no user name found");
					return;
				}
				DataManager dataManager = DataManager.getInstance(context);

				JsonArrayWrapper jsonArray = new JsonArrayWrapper(responsestring);
				int length = jsonArray.length();
				List<Product> list = new ArrayList<Product>(length);
				Product record = null;
				for (int cursor = 0; cursor < length; cursor++) {
					record = parseItem(jsonArray.getString(cursor));
					if(record != null){
						Product dbRecord = dataManager.getExistingItem(record.getGroupId(), orgId);
						if(dbRecord != null){
							record.setId(dbRecord.getId());
						}
						list.add(record);
					}
				}
				// Deletion runs against the full parsed list before the upsert, and both use the
				// ids copied from matching local rows above.
				dataManager.deleteCostItemsNotInList(list, orgId);
				dataManager.insertOrUpdateCostItems(list);
			} catch (JSONException e) {
				Log.e(TAG, "paser error", e);
			}
		}
	}

	public void importItem(String responsestring, Context context,
			CostItem costItem) {
			Product record = parseItem(responsestring);
			if (record != null) {
				DataManager dataManager = DataManager.getInstance(context);
				// The server-assigned group id flows back into the caller's CostItem, while the
				// local values override the parsed ones; a unit cost of -1, the unset marker,
				// becomes 0.
				costItem.setGroupId(record.getGroupId());
				record.setOrgId(costItem.getOrgId());
				record.setId(costItem.getId());
				record.setName(costItem.getName());
				double unitPrice = costItem.getUnitCost();
				if(unitPrice == -1){
					unitPrice = 0;
				}
				record.setUnitCost(unitPrice);
				record.setTypeId(3);
				// An existing row with the same group id and org overrides the CostItem's own id,
				// so the upsert targets that row's id.
				Product dbRecord = dataManager.getExistingItem(record.getGroupId(), costItem.getOrgId());
				if(dbRecord != null){
					record.setId(dbRecord.getId());
				}
				dataManager.insertOrUpdateCostItem(record);
			}
	}

	public Product parseItem(String jsonFormatString) {
		Product record = null;
		// The literal text "null" is treated like an empty string and gives a null result.
		if (jsonFormatString == null || jsonFormatString.length() == 0 || jsonFormatString.equals("null")) {
			Log.i(TAG, "readImplement json string is null");
		} else {
			record = new Product();
			try {
					JsonObjectWrapper data = new JsonObjectWrapper(
							jsonFormatString);
					// registrationId is used when isStored() holds; otherwise the id comes from the
					// "iD" key.
					record.setGroupId(isStored() ? registrationId : data
							.getLong(ID_KEY));
					String tempOrgId = data.getString(ORG_ID_KEY);
					record.setOrgId(tempOrgId);
					String name = data.getString(NAME_KEY);
					record.setName(name);
					double unitCost = data.getDouble(UNIT_COST_KEY);
					if(unitCost == -1){
						unitCost = 0;
					}
					record.setUnitCost(unitCost);
					record.setTypeId(3);
					boolean isRetired = data
							.getBoolean(IS_RETIRED_KEY);
					record.setRetired(isRetired);
			} catch (JSONException e) {
				Log.e(TAG, "paser error", e);
				// Any JSONException discards the partly filled record and returns null.
				record = null;
			}
		}
		return record;
	}

	public static final String ID_KEY = "iD";
	public static final String ORG_ID_KEY = "orgID";
	public static final String NAME_KEY = "name";
	public static final String UNIT_COST_KEY = "unitCost";
	public static final String IS_RETIRED_KEY = "isRetired";
}
