/*
 * Turns a server's JSON answer for a new category into a Category entity and stores it through
 * DataManager. Flag values are combined into one bit mask. Each listed input field is parsed from
 * a resource fetched via ResourceStore and linked to the category. Links are saved before the
 * category, and a JSONException only gets logged.
 */
package com.welvavex.ag.nabu.category;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.api.ResourceStore;
import com.welvavex.ag.nabu.parser.inputfield.InputFieldParser;
import com.welvavex.ag.nabu.entity.Category;
import com.welvavex.ag.nabu.entity.CategoryInputField;
import com.welvavex.ag.nabu.wrapper.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CategoryParser extends BaseParser {
    
    /**
     * The %s is filled with one input field id, so id 12 gives
     * template/category/input_Field/input_field_12.json.
     */
    public static final String inputFieldTemplate = "template/category/input_Field/input_field_%s.json";
    private static final String logTag = "ACDC";
    public static final String categoryIdKey = "categoryId";
    private static final String serverIdKey = "serverId";
    private static final String categoryNameKey = "categoryNameKey";
    private static final String descHintKey = "descHint";
    private static final String versionKey = "version";
    private static final String iconLocationKey = "iconLocation";
    private static final String sortOrderKey = "sortOrder";
    public static final String flagKey = "flag";
    private static final String inputListKey = "input_List";

    /**
     * Reads server response of new category request and saves it in database
     * 
     * @param jsonStr server response
     * @param ctx application context
     * @param categoryId categoryId 
     * @param language preferred locale
     * @param parentCategoryId parent category id passed on to the input field parser
     */
    public void readCategoryResponse(final String jsonStr, final Context ctx, final long categoryId,
            final String language, long parentCategoryId) {

        // Null or empty input returns before any database access, so nothing is saved.
        if (jsonStr == null || jsonStr.length() == 0) {
            Log.i(logTag, "readCategoryResponse json string is null");
            return;
        }
        try {
            JsonObjectWrapper jsonobj = new JsonObjectWrapper(jsonStr);
            DataManager dbMgr = DataManager.getInstance(ctx);

            String categoryIdRemote = jsonobj.getString(categoryIdKey);
            String serverId = jsonobj.getString(serverIdKey);
            String categoryNameTxt = jsonobj.getString(categoryNameKey);
            String descHintTxt = jsonobj.getString(descHintKey);
            String iconUrl = jsonobj.getOptionalString(iconLocationKey);
            String version = jsonobj.getString(versionKey);
            int sortOrder = jsonobj.getInt(sortOrderKey);

            // The parsed categoryId becomes the entity's id, while the links built below use the
            // categoryId parameter instead.
            long categoryIdLocal = Long.parseLong(categoryIdRemote);

            Category category = new Category();
            category.setId(categoryIdLocal);
            category.setCategoryName(categoryNameTxt);
            category.setServerId(Long.parseLong(serverId));
            category.setDescHint(descHintTxt);
            category.setVersion(version);
            category.setIconLocation(iconUrl);
            category.setSortOrder(sortOrder);

            // The flag string is split on a literal pipe, escaped because split takes a regex, and
            // its parts are ORed together. For example, "1|4|8" gives 1|4|8 = 13. A null or blank
            // flag leaves the category's flag unset.
            String parsedFlag = jsonobj.getString(flagKey);
            if(parsedFlag != null && (parsedFlag.trim()).length() != 0){
                String[] flagArray = parsedFlag.split("\\|");
                int flag = 0;
                for (String flagValue : flagArray) {
                    flag = flag | Integer.parseInt(flagValue);
                }
                Integer intObj = Integer.valueOf(flag);
                category.setFlag(intObj);
             }

            InputFieldParser inputFieldParser = new InputFieldParser();
            ResourceStore store = ResourceStore.getInstance(ctx);

            // The input list arrives as a string and is parsed again as an array. If it is null,
            // no fields are parsed and only the category is saved.
            String jsonStrCatInputField = jsonobj.getString(inputListKey);
            List<CategoryInputField> links = new ArrayList<CategoryInputField>();
            if (jsonStrCatInputField != null) {
                JsonArrayWrapper jsonArrayCatInputField = new JsonArrayWrapper(
                        jsonStrCatInputField);
                int len = jsonArrayCatInputField.length();
                for (int i = 0; i < len; i++) {
                    String fieldId = jsonArrayCatInputField.getString(i);
                    // blank ids cannot be parsed into an input field id
                    if ((fieldId == null) || ((fieldId.trim()).length() == 0)){
                    	// The id is skipped before the resource fetch, so neither a parse nor a
                    	// link happens for it.
                    	continue;
                    }
                    // Each field is parsed from the url of the fetched template resource, with the
                    // parent category id and language passed through. This happens before its link
                    // is recorded, so a JSONException here leaves earlier fields parsed but no
                    // links saved.
                    inputFieldParser
                            .parseInputField(
                                    store.fetchResource(
                                            200, String
                                                    .format(inputFieldTemplate, fieldId)).url,
                                    ctx, language, parentCategoryId);
                    CategoryInputField categoryInputField = new CategoryInputField();
                    categoryInputField.setCategoryId(categoryId);
                    // Field ids must be numeric, or Long.parseLong throws NumberFormatException,
                    // which this method does not catch.
                    categoryInputField.setInputFieldId(Long.parseLong(fieldId));
                    links.add(categoryInputField);
                }
            }

            // The links and the category are saved only after every input field is processed, so
            // a JSONException inside the loop saves neither.
            for (CategoryInputField link : links) {
                dbMgr.saveCategoryInputField(link);
            }
            // The category is stored after all its links.
            dbMgr.saveCategory(category);

        } catch (JSONException e) {
            // The error is only logged, and the caller gets no signal that nothing was saved.
            Log.e(logTag, "paser error", e);
        }
    }

}
