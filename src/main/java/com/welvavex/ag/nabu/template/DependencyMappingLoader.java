/*
 * Reads the dependency mapping JSON from the resource store and compares its version with the one
 * recorded on the Resource row with fixed id 14. When the versions differ, it rebuilds the mapping
 * rows through DataManager, turning each entry of the mapping list into a Setting. The Resource
 * version record is written only after the settings are saved. If a JSONException is thrown inside
 * the list, the old version stays recorded and a later call parses the file again.
 */
package com.welvavex.ag.nabu.template;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.api.ResourceStore;
import com.welvavex.ag.nabu.entity.Resource;
import com.welvavex.ag.nabu.entity.Setting;
import com.welvavex.ag.nabu.wrapper.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DependencyMappingLoader {
	private static final String VERSION_KEY = "version";
	private static final String MAPPING_LIST_KEY = "mappinglist";
	private static final String MAPPING_ID_KEY = "mapping_id";
	private static final String DEPENDENCY_FIELDS_KEY = "dependency_fields";
	private static final String SELECTION_GROUP_ID_KEY = "selectionGroupId";
	private static final String SELECTION_PICKLIST_ID_LIST_KEY = "selectionPicklistIdList";
	private static final String REG_EX_CONDITION_KEY = "regExCondition";
	private static final String NEXT_MAPPING_ID_KEY = "nextMappingId";
	private static final String DEPENDENCY_MAPPING_FILE = "dependencyMapping.json";
	private static final String TEMPLATE_PATH_FORMAT = "template/%s";
	private static final long DEPENDENCY_MAPPING_RESOURCE_ID = 14L;

	private static final String TAG = TemplateItemLoader.class.getSimpleName();

	/**
	 * Builds "template/dependencyMapping.json" from the format. A missing file is only logged, and
	 * any JSONException is logged and swallowed, so the caller gets no signal that loading failed.
	 */
	public void loadDependencyMapping(Context context) {
		try{
			ResourceStore resourceStore = ResourceStore.getInstance(context);
			String filePath = String.format(TEMPLATE_PATH_FORMAT,
					DEPENDENCY_MAPPING_FILE);
			if (resourceStore.exists(filePath)) {
				// The resource's url field holds the file contents here, not a location, and it is
				// parsed directly as JSON.
				String json = resourceStore.getResource(200, filePath).url;
				JsonObjectWrapper jsonObject = new JsonObjectWrapper(json);
				// The version is stored as a string and parsed with Integer.parseInt. A
				// non-integer value throws NumberFormatException, which the JSONException handler
				// does not catch, so it reaches the caller.
				int version = Integer.parseInt(jsonObject
						.getString(VERSION_KEY));
				DataManager manager = DataManager.getInstance(context);
				Resource res = manager
						.getResourceById(DEPENDENCY_MAPPING_RESOURCE_ID);
				// The Resource with this fixed id keeps the last loaded version in its sort order.
				// A differing version falls through, reloads the mappings and then records itself.
				boolean isNewResource = res == null;
				if (res != null) {
					if (res.getSortOrder() == version) {
						Log.i(TAG, " same resource version");
						return;
					}
					res.setSortOrder(version);
				} else {
					res = new Resource();
					res.setSortOrder(version);
					res.setId(DEPENDENCY_MAPPING_RESOURCE_ID);
					res.setDescription(DEPENDENCY_MAPPING_FILE);
				}
				JsonArrayWrapper mappingArray = jsonObject
						.getJsonArray(MAPPING_LIST_KEY);
				int mappingCount = mappingArray.length();
				List<Setting> settings = new ArrayList<Setting>(mappingCount);
				for (int i = 0; i < mappingCount; i++) {
					JsonObjectWrapper jb = mappingArray.getJsonObject(i);
					Setting setting = new Setting();
					// Mapping fields go into reused Setting columns: mapping_id in position,
					// nextMappingId in count, regExCondition in note, selectionGroupId in unit,
					// the picklist id list in code and dependency_fields in label.
					setting.setPosition(jb.getInt(MAPPING_ID_KEY));
					setting.setCount(jb.getInt(NEXT_MAPPING_ID_KEY));
					String condition = jb.getString(REG_EX_CONDITION_KEY);
					// A blank or whitespace-only string becomes null, so "  " and a missing value
					// are stored alike. Non-blank values are kept untrimmed, so " a " stays " a ".
					setting.setNote(condition == null ? null : condition
							.trim().length() == 0 ? null : condition);
					setting.setUnit(jb.getString(SELECTION_GROUP_ID_KEY));
					String list = jb.getString(SELECTION_PICKLIST_ID_LIST_KEY);
					setting.setCode(list == null ? null : list.trim()
							.length() == 0 ? null : list);
					setting.setLabel(jb.getString(DEPENDENCY_FIELDS_KEY));
					settings.add(setting);
				}
				// The mappings are saved before the version record, so the stored version only
				// advances once the new mappings are written.
				manager.saveDependencyMappings(settings);
				if (isNewResource) {
					manager.insertResource(res);
				} else {
					manager.saveResource(res);
				}
			}else{
				Log.e("ACDC", "file not found in asset:" + filePath);
			}
		}catch(JSONException e){
			Log.e("ACDC", e.getMessage(), e);
		}
	}
}
