/*
 * Turns one input field's JSON into an InputField, saves it through DataManager, and then walks
 * its children. Along the way it records a non-blank default value for the given template, and for
 * a static data source it imports the picklist file from the bundled resources through
 * TemplateItemLoader. Children are listed by id; each child's JSON is loaded from a resource path,
 * parsed by a recursive call with the same template, linked to this record as parent and saved
 * again. A JSONException stops the parse, and whatever record was built so far is returned,
 * possibly not yet saved.
 */
package com.welvavex.ag.nabu.parser.inputfield;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.api.ResourceStore;
import com.welvavex.ag.nabu.template.TemplateItemLoader;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.ag.nabu.entity.InputField;
import com.welvavex.ag.nabu.wrapper.DataManager;

import org.json.JSONException;

public class InputFieldParser  extends BaseParser{
	private static final String TAG = "ACDC";
	//BEGIN: Variable for Operations_InputField Info Json.
	private static final String CHILDREN_KEY = "children_List";
	private static final String INPUT_FIELD_ID_KEY = "inputFieldId";
	private static final String SERVER_ID_KEY = "serverId";
	private static final String INPUT_NAME_KEY = "inputNameKey";
	private static final String DESC_HINT_KEY = "descHint";
	private static final String VERSION_KEY = "version";

	private static final String FLAG_KEY = "flag";
	private static final String SORT_ORDER_KEY = "sortOrder";

	private static final String MAX_ALLOWED_CHAR_KEY = "maxAllowedChar";
	private static final String MAX_VALUE_KEY = "maxValue";
	private static final String MIN_VALUE_KEY = "minValue";
	private static final String DEFAULT_VALUE_KEY = "defalutValue";
	private static final String DATASOURCE_TYPE_KEY = "datasource_type";
	private static final String DATASOURCE_KEY = "datasource";
	private static final String DATA_TYPE_KEY = "data_type";
	private static final String UNIT_TYPE_KEY = "unitType";

	private static final String DEPENDENT_RELATION_KEY = "dependentRelation";
	private static final String RELATION_FIELDS_KEY = "relationFields";
	private static final String DEPENDENCY_MAPPING_ID_KEY = "dependencyMappingId";
	
	
	
	
	/**
	 * Datasource type value that marks a picklist bundled as a file under
	 * STATIC_PICKLIST_PATH_FORMAT.
	 */
	private static final String TYPE_STATIC = "0";
	
	public static final String STATIC_PICKLIST_PATH_FORMAT = "template/Static_Picklist_Jsons/%s";

	

	//END: Variable for Operations_InputField Info Json
	public InputField parseInputField(String responsestring, Context context,
			String tempTemplateName, long templateId) {
		InputField record = null;
		if (responsestring == null || responsestring.length() == 0) {
			Log.i(TAG, "readInputFieldResponse json string is null");
		} else {

			String inputNameKey, unitType, serverId, descHint, version, maxAllowedChar, dependentRelation ="", relationFields = "", maxValue, minValue, defalutValue, dataSourceType = null, dataSource = null,  datatype = null;
			long inputFieldId;
			int sortOrder, flag =0, dependencyMappingId;
			try {
				JsonObjectWrapper data = new JsonObjectWrapper(responsestring);
						DataManager dataManager = DataManager.getInstance(context);
						maxAllowedChar = data.getString(MAX_ALLOWED_CHAR_KEY);
						maxValue = data.getString(MAX_VALUE_KEY);
						minValue = data.getString(MIN_VALUE_KEY);
						defalutValue = data.getString(DEFAULT_VALUE_KEY);
						//Fetching the datatype value from the json file
						datatype = data.getStringOrNull(DATA_TYPE_KEY);
						String flagList = data.getString(FLAG_KEY);
						dependentRelation = data.getStringOrNull(DEPENDENT_RELATION_KEY);
						relationFields = data.getStringOrNull(RELATION_FIELDS_KEY);
						// Absent optional keys leave these values null, which the code below
						// treats as not set.
						if(data.hasKey(UNIT_TYPE_KEY))
							unitType = data.getStringOrNull(UNIT_TYPE_KEY);
						else
							unitType = null;
						if(data.hasKey(DATASOURCE_KEY))
							dataSource = data.getStringOrNull(DATASOURCE_KEY);
						else
							dataSource = null;
						

						if(data.hasKey(DATASOURCE_TYPE_KEY))
							dataSourceType = data.getStringOrNull(DATASOURCE_TYPE_KEY);
						else
							dataSourceType = null;
						
						// Id and server id arrive as strings and are parsed to longs; a
						// non-numeric value throws NumberFormatException, which is not caught
						// here.
						inputFieldId = Long.parseLong(data
								.getString(INPUT_FIELD_ID_KEY));
						serverId = data.getString(SERVER_ID_KEY);
						inputNameKey = data.getString(INPUT_NAME_KEY);
						descHint = data.getString(DESC_HINT_KEY);
						version = data.getString(VERSION_KEY);
						sortOrder  = data.getInt(SORT_ORDER_KEY);
						record = new InputField();
						record.setId(inputFieldId);
						record.setInputName(inputNameKey);
						record.setServerId(Long.parseLong(serverId));
						record.setDescHint(descHint);
						record.setVersion(version);
						// A missing unit type is stored as -1.
						if (unitType != null) {
							record.setUnitType(Integer.parseInt(unitType));
						}else{
							record.setUnitType(-1);
						}


						record.setSortOrder(sortOrder);
						// Flags arrive as a pipe-separated list of integers combined with bitwise
						// OR; for example "1|4" gives 1 | 4 = 5. A blank list leaves the record's
						// flag unset.
						if(flagList != null && flagList.trim().length() != 0){
							String[] flagStrings = flagList.split("\\|");
							for(String b : flagStrings){
								flag= flag | Integer.parseInt(b);
							}
							record.setFlag(flag);
						}
						
						if (isNotBlank(maxAllowedChar)) {
							record.setMaxAllowedChar(maxAllowedChar);
						}
						// only input field 14 carries a dependency mapping id
						if (inputFieldId == 14L) {
							dependencyMappingId = data.getInt(DEPENDENCY_MAPPING_ID_KEY);
							record.setDependencyMappingId(dependencyMappingId);
						}
						
						record.setMaxValue(maxValue);
						record.setMinValue(minValue);
					
						record.setDefaultValue(defalutValue);
						// Only a non-blank default is written as a template-specific default
						// value; the raw value is set on the record either way.
						if(defalutValue != null && defalutValue.trim().length() != 0){
							saveDefaultValue(dataManager, tempTemplateName, templateId, inputFieldId, defalutValue);
						}
						
						record.setDataType(datatype);
						
						record.setDependentRelation(dependentRelation);
						
						record.setRelationFields(relationFields);
						ResourceStore resourceStore = ResourceStore.getInstance(context);
						// Runs only when the type is TYPE_STATIC and a datasource name is given;
						// the bundled file's body, read through load(...).url, is imported against
						// this field id. A missing file is only logged.
						if(dataSource!= null && dataSourceType!= null && dataSourceType.equals(TYPE_STATIC)){
							String filePath = String.format(STATIC_PICKLIST_PATH_FORMAT, dataSource);
							if(resourceStore.exists(filePath)){
							ServerResponse s = resourceStore.load(200,filePath);
							new TemplateItemLoader().importItems(s.url, context, inputFieldId, dataSource);
							}else{
								Log.e(TAG,"FilePath no:"+filePath +" lInputFieldId:"+inputFieldId);
							}
						}
						dataManager.insertOrUpdateInputField(record);
						// The parent is already stored at this point. Each child is saved inside
						// the recursive call and saved again here once its parent id is set;
						// children whose file is missing are skipped without a log.
						String cList = data.getString(CHILDREN_KEY);
						if (cList != null) {
							JsonArrayWrapper childList = new JsonArrayWrapper(cList);
							for (int cIndex = 0; cIndex < childList.length(); cIndex++) {
							
								String lChildId = childList.getString(cIndex);
								String filePath = String.format("template/category/input_Field/input_field_%s.json", lChildId);
								if(resourceStore.exists(filePath) ){
									String responseString = resourceStore.load(200,filePath).url;
									InputField lChildRecord = parseInputField(responseString, context, tempTemplateName, templateId);
									
									lChildRecord.setParentId(record.getId());
									dataManager.insertOrUpdateInputField(lChildRecord);
								}

							}
						
						}
						
			} catch (JSONException e) {
				Log.e(TAG, "paser error", e);
			}
		}
		return record;
	}

	/**
	 * True when the string has at least one non-whitespace character.
	 */
	private boolean isNotBlank(String str) {
		if (str != null && str.trim().length() != 0) {

			return true;
		}

		return false;
	}

	/**
	 * Passes template id, field id, value and template name to DataManager with a fixed true flag.
	 */
	private void saveDefaultValue(DataManager dataManager,
			String templateName, long templateId, long inputFileldId,
			String defaultValue) {
			dataManager.insertOrUpdateDefaultValue(templateId, inputFileldId, defaultValue, templateName, true);
	}
}
