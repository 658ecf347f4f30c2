/*
 * Imports a versioned JSON list of picklist items for one file category. The import is skipped
 * when the Resource row with the category's id already holds the same version. Items of category
 * 34 are inserted one by one, so each new picklist key can be linked to its abbreviation and angle
 * attribute rows. Items of every other category are collected and saved in one batch, and the
 * Resource version record is written last.
 */
package com.welvavex.ag.nabu.template;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.entity.Picklist;
import com.welvavex.ag.nabu.entity.PicklistAttribute;
import com.welvavex.ag.nabu.entity.PicklistAttributeInfo;
import com.welvavex.ag.nabu.entity.Resource;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.NabuApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TemplateItemLoader {
	private static final String VERSION_KEY = "version";
	private static final String ITEMS_KEY = "items";
	private static final String ID_KEY = "id";
	private static final String NAME_KEY = "name";
	public static final String ABBREVIATION_KEY = "abbreviation";
	public static final String ANGLE_KEY = "angle";
	private static final String GROUP_ID_KEY = "group_id";

	private static final String TAG = TemplateItemLoader.class.getSimpleName();

	/**
	 * fileCategoryId serves both as the Resource id that records the version and as the category
	 * key of every picklist. jsonFileName is used only as the description of a newly created
	 * Resource.
	 */
	public void importItems(String json, Context context, long fileCategoryId,
                            String jsonFileName) {
		JsonObjectWrapper jsonObject;
		try {
			jsonObject = new JsonObjectWrapper(json);
			int version = Integer.parseInt(jsonObject.getString(VERSION_KEY));
			// -1 means not resolved yet. For categories other than 34 these stay -1 and are never
			// used.
			long abbreviationAttributeInfoId = -1;
			long angleAttributeInfoId = -1;

			DataManager manager = DataManager.getInstance(context);
			Resource res = manager.getResourceById(fileCategoryId);
			boolean newResource = res == null;
			if(res != null) {
				if(res.getSortOrder() == version) {
					Log.i(TAG, " same resource version:" + fileCategoryId);
					return;
				}
				res.setSortOrder(version);
			} else {
				res =  new Resource();
				res.setSortOrder(version);
				res.setId(fileCategoryId);
				res.setDescription(jsonFileName); // store the json file name

			}
			// Attribute type keys are resolved on every import of this category.
			if (isAttributeTemplate(fileCategoryId)) {
				if (abbreviationAttributeInfoId == -1)
					abbreviationAttributeInfoId = getOrCreateAttributeType(
							manager, fileCategoryId, ABBREVIATION_KEY);
				if (angleAttributeInfoId == -1)
					angleAttributeInfoId = getOrCreateAttributeType(
							manager, fileCategoryId, ANGLE_KEY);
			}

			JsonArrayWrapper items = jsonObject.getJsonArray(ITEMS_KEY);

			int len = items.length();
			// The context must be the NabuApplication instance itself; any other Context makes
			// this cast throw ClassCastException.
			NabuApplication app = (NabuApplication) context;
			List<Picklist> picklisItems = new ArrayList<Picklist>(len);
			for(int i = 0; i < len; i++){
				JsonObjectWrapper jb = items.getJsonObject(i);
				String iString = jb.getString(ID_KEY);
				String name = jb.getString(NAME_KEY);
				long id = -1;
				// A missing or blank id gives -1. A non-numeric id throws NumberFormatException,
				// which the JSONException handler does not catch.
				if(iString != null && iString.trim().length() != 0){
					id = Long.parseLong(iString);
				}
				Picklist pb = new Picklist();
				// The item's id is kept in the picklist's version field, while the name becomes
				// the label and the key for the localized description.
				pb.setVersion(id);
				pb.setCategoryKey(fileCategoryId);
				pb.setLabel(name);
				pb.setDescription(app.getStringByName(name));
				// grabbing group_id from json and plugging it in the sequence column
				if (fileCategoryId == 39)
					pb.setSequence(jb.getLong(GROUP_ID_KEY));

				if (isAttributeTemplate(fileCategoryId)) {
					// The insert returns the new row key, which the two attribute rows must
					// reference, so these items cannot wait for the batch save. For this category,
					// picklisItems therefore stays empty.
					long picklist_key = manager.insertPicklist(pb);
					saveAttribute(picklist_key, abbreviationAttributeInfoId,
							jb.getString(ABBREVIATION_KEY), manager);
					saveAttribute(picklist_key, angleAttributeInfoId,
							jb.getString(ANGLE_KEY), manager);
				} else {
					picklisItems.add(pb);
				}
			}

			// Called even when the list is empty, which is the case for category 34.
			manager.savePicklists(picklisItems);
			if (newResource)
				manager.insertResource(res);
			else
				manager.saveResource(res);
		} catch (JSONException e) {
			Log.e("ACDC", e.getMessage(), e);
		}
	}

	/**
	 * Returns the key of the attribute type with this label for the category, inserting it
	 * first when it does not exist yet.
	 */
	private long getOrCreateAttributeType(DataManager manager,
			long fileCategoryId, String label) {
		// For a new type, the key is read from the same object that was passed to
		// insertAttributeType.
		long attributeKey = -1;
		PicklistAttributeInfo aifo = manager.getAttributeType(fileCategoryId,
				label);
		if (aifo == null) {
			aifo = new PicklistAttributeInfo();
			aifo.setAttributeTypeKey(fileCategoryId);
			aifo.setLabel(label);
			aifo.setPosition(1);
			manager.insertAttributeType(aifo);
		}
		attributeKey = aifo.getKey();
		return attributeKey;
	}

	private boolean isAttributeTemplate(long fileCategoryId) {
		return fileCategoryId == 34;
	}

	private void saveAttribute(long picklist_key, long attributeInfoKey,
			String value, DataManager manager) {
		// Writes one row per attribute value; the value comes straight from the item and may be
		// null.
		PicklistAttribute attribute = new PicklistAttribute();
		attribute.setAttributeInfoKey(attributeInfoKey);
		attribute.setPicklistKey(picklist_key);
		attribute.setValue(value);
		manager.insertPicklistAttribute(attribute);
	}
}
