/*
 * Parses the server's template list and writes templates, their category links, category
 * customizations and the template version into local storage. It also compares a server version
 * with the saved one. parseTemplateResponse walks each template, links each listed category
 * through a TemplateCategory row, reads that category's file from the ResourceStore and passes it
 * to CategoryParser. It then saves the templates, runs the dependency mapping and unit loaders,
 * and records the version in the default SharedPreferences. isTemplateUpdated reads that same
 * preference, so the version saved by a full parse is what later checks compare against.
 */
package com.welvavex.ag.nabu.template;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.api.ResourceStore;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.category.CategoryParser;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.ag.nabu.calculator.UnitListLoader;
import com.welvavex.ag.nabu.entity.Category;
import com.welvavex.ag.nabu.entity.Template;
import com.welvavex.ag.nabu.entity.TemplateCategory;
import com.welvavex.ag.nabu.entity.TemplateCategoryCustomization;
import com.welvavex.ag.nabu.fragment.TemplateCustomizationFragment;
import com.welvavex.ag.nabu.wrapper.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TemplateResponseParser extends BaseParser  {
	private static final String LOG_TAG = "ACDC";
	private static final String CATEGORY_PATH_FORMAT = "template/category/category_%s.json";

	public static final String TEMPLATE_ID_KEY = "iD";
	public static final String NAME_KEY = "name";
	public static final String ICON_URL_KEY = "iconURL";

	private static final String TEMPLATE_LIST_KEY = "templateList";
	private static final String SERVER_ID_KEY = "serverId";
	private static final String DESC_HINT_KEY = "descHint";
	private static final String VERSION_KEY="version";
	private static final String FLAG_KEY="flag";
	private static final String SORT_ORDER_KEY="sortOrder";
	private static final String CATEGORY_LIST_KEY ="categoryList";
	private static final String TEMPLATE_VERSION_PREF_KEY = "template_version";
	public static final float DEFAULT_TEMPLATE_VERSION = 0;


	/**
	 * Returns with nothing written on null or empty json, or when the session has no user. A
	 * JSONException part-way is logged, keeps the link rows already inserted, and skips
	 * saveTemplates and the version save, so a later isTemplateUpdated still reports an update.
	 */
	public void parseTemplateResponse(String json, Context context, String orgId, boolean includeUnsupported) {
		JsonObjectWrapper jsonObject;
		if(json == null || json.length() == 0){
			Log.i(LOG_TAG, "json string is null");
			return;
		}

		try {
			if(Session.getInstance(context).getUser() == null){
				Log.e(LOG_TAG, "user is null in readTemplateResponse");
				return;
			}
			jsonObject = new JsonObjectWrapper(json);
			// templateList holds a string, which is parsed a second time as a JSON array.
			JsonArrayWrapper templateArray = new JsonArrayWrapper(jsonObject
					.getString(TEMPLATE_LIST_KEY));
			// Read as a double and narrowed to float to match the float preference it is saved
			// into.
			float version = (float)jsonObject.getDouble(VERSION_KEY);
			List<Template> list = new ArrayList<Template>(templateArray.length());
			DataManager manager = DataManager.getInstance(context);
			int len = templateArray.length();
			ResourceStore resourceStore = ResourceStore.getInstance(context);
			CategoryParser categoryParser = null;
			for (int i = 0; i < len; i++) {
				JsonObjectWrapper jb = templateArray.getJsonObject(i);
				long id = Long.parseLong(jb.getString(TEMPLATE_ID_KEY));
				// Templates whose id has no local template type are skipped, unless
				// includeUnsupported is set.
				if(!includeUnsupported && manager.getTemplateType(id) == null){
					Log.i(LOG_TAG, "not support template type id:" + id);
					continue;
				}
				String key = jb.getString(NAME_KEY);
				String serverKey = jb.getString(SERVER_ID_KEY);
				String name = jb.getString(DESC_HINT_KEY);
				String url = jb.getString(ICON_URL_KEY);
				String tempCode = jb.getString(VERSION_KEY);
				int sortOrder = jb.getInt(SORT_ORDER_KEY);
				Template pb = new Template();
				pb.setId(id);
				pb.setKey(key);
				// The template id doubles as its template type id. serverId must be numeric, since
				// it is parsed as a long into the parent id.
				pb.setTemplateTypeId(id);
				pb.setParentId(Long.parseLong(serverKey));
				pb.setName(name);
				pb.setCode(tempCode);
				pb.setDescription(url);
				pb.setSortOrder(sortOrder);
				String flags = jb.getString(FLAG_KEY);
				if(flags != null && flags.trim().length() != 0){
					// The pipe is escaped because split takes a regex; for example, "1|4|8" gives
					// 1|4|8 = 13, stored in the version field. A blank flag string leaves the
					// version unset.
					String[] flagStrings = flags.split("\\|");
					int flagCode = 0; //decimal code which is bitwise OR of different tempate flags
					for(String flag:flagStrings){
						flagCode = flagCode | Integer.parseInt(flag);
					}
					pb.setVersion(flagCode);
				}

				String categories = jb.getString(CATEGORY_LIST_KEY);
				// A template without a category list gets no links. The CategoryParser is created
				// once, on first need, and reused for later templates.
				if(categories != null){
					if(categoryParser == null){
						categoryParser = new CategoryParser();
					}
					JsonArrayWrapper categoryArray = new JsonArrayWrapper(
							categories);
					for(int j = 0; j < categoryArray.length();j++){
						 // Each array element is read as a string and parsed again as an object.
						 JsonObjectWrapper jobject = new JsonObjectWrapper(
								categoryArray.getString(j));
						String categoryId= jobject.getString("categoryId");
						// get catetogry optional fields
						String flag = jobject.getOptString("flag");
						String fileName = String.format(
								CATEGORY_PATH_FORMAT, categoryId);
						long longCategoryId = Long.parseLong(categoryId);
						TemplateCategory tc = new TemplateCategory();
						tc.setCategoryId(longCategoryId);
						tc.setTemplateId(id);
						tc.setOrgId(orgId);
						// The link row is inserted before the category file is read, and its id,
						// read afterwards, is the key the category rows and the customization
						// attach to. A missing file still leaves this link row.
						manager.insertTemplateCategory(tc);
						long tempCatId = tc.getId();
						if (resourceStore.exists(fileName)) {
							ServerResponse response = resourceStore.getResource(
									200, fileName);
							String fileContent = response.url;
							categoryParser.readCategoryResponse(fileContent,
									context, tempCatId, orgId, id);
							// A customization is stored only when the category file exists and the
							// entry carries a flag.
							if(flag != null){
								storeOptionalCategory(tempCatId, manager, longCategoryId, flag);
							}
						}else{
							Log.e(LOG_TAG, "file not found in asset:" + fileName);
						}
					}
				}
				list.add(pb);
			}
			manager.saveTemplates(list);
			new DependencyMappingLoader().loadDependencyMapping(context);
			new UnitListLoader().loadUnits(context);
			// Save version
			saveTemplateVersion(context, version);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "paser error", e);
		}
	}

	/**
	 * Applies the comma separated flags ("^n" xor, "|n" or) to the
	 * category's sort order and stores the result as the template
	 * category customization.
	 */
	private void storeOptionalCategory(long templateCategoryId,
			DataManager manager, long longCategoryId, String flag) {
		Category category = manager.getCategoryById(longCategoryId);
		if(category==null){
			Log.i(LOG_TAG, "storeOptionalCategoryInCustomation category is null");
			return;
		}
		// An existing customization for this template category and property is reused, but its
		// value is recomputed from the category's sort order, not from the old value.
		TemplateCategoryCustomization customization = manager.getTemplateCategoryCustomization(templateCategoryId, TemplateCustomizationFragment.categoryProperty);
		if(customization == null){
			customization = new TemplateCategoryCustomization();
			customization.setTemplateCategoryKey(templateCategoryId);
			customization.setProperty(TemplateCustomizationFragment.categoryProperty);
		}
		int code = category.getSortOrder();
		String[] flags = flag.split(",");
		if(flags != null){
			for(int i = 0; i < flags.length; i++){
				String f = flags[i];
				// Each token is one sign character followed by a number. For example, sort order 5
				// with "^1,|8" gives 5^1 = 4, then 4|8 = 12, stored as "12". A token with another
				// first character is parsed but ignored, and a non-numeric rest throws
				// NumberFormatException.
				int position = Integer.parseInt(f.substring(1));
				if(f.startsWith("^")){
					code ^= position;
				}else if(f.startsWith("|")){
					code |= position;
				}
			}
		}
		customization.setValue(String.valueOf(code));
		// Insert is called for both new and reused customizations.
		manager.insertTemplateCategoryCustomization(customization);
	}

	/**
	 * @return boolean true if there is any update, false if there is no update
	 */
	public boolean isTemplateUpdated(String json, Context context, String orgId) {
		// Returns true only when the server version is strictly greater than the saved one. Equal
		// or lower versions, blank input, a missing user and JSON errors all give false. With
		// nothing saved, the default 0 makes any positive version an update.
		JsonObjectWrapper jsonObject;
		if(json == null || json.length() == 0){
			Log.i(LOG_TAG, "json string is null");
			return false;
		}

		try {
			if(Session.getInstance(context).getUser() == null){
				Log.e(LOG_TAG, "user is null in readTemplateResponse");
				return false;
			}
			jsonObject = new JsonObjectWrapper(json);
			float version = (float)jsonObject.getDouble(VERSION_KEY);
			float oldVersion = getSavedTemplateVersion(context);
			Log.i(LOG_TAG,"readTemplateResponse old version:" + oldVersion+",Current Version:" + version );
			// For example, saved 2.0 against server 2.0 gives false, while server 2.5 gives true.
			if(version <= oldVersion){
				Log.i(LOG_TAG,"readTemplateResponse template not updated");
			} else{
				Log.i(LOG_TAG,"readTemplateResponse template is updated");
				return true;
			}
		}catch (JSONException e) {
			Log.e(LOG_TAG, "paser error", e);
		}
		return false;
	}

	public static int getFormatVersion(){
		return 1;
	}

	private float getSavedTemplateVersion(Context context){
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Falls back to 0 when no version has been saved yet.
		return preferences.getFloat(TEMPLATE_VERSION_PREF_KEY, DEFAULT_TEMPLATE_VERSION);
	}

	public static void saveTemplateVersion(Context context, float version){
		// A null context skips saving without any error.
		if (context == null) {
			return;
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		editor.putFloat(TEMPLATE_VERSION_PREF_KEY, version);
		// commit writes synchronously, so the version is stored before parseTemplateResponse
		// returns.
		editor.commit();
	}
}
