/*
 * Builds the single session object of a task. Start and end times, duration, area and notes come
 * from the task's own attributes, followed by one sub-object per template category attached to the
 * task's definition. Hidden categories are skipped, and the rest dispatch on their category type
 * to build assets and implements, operators, materials, harvest data or picklist values. Picklist
 * categories share one conditions object: each call merges its values into the string form of the
 * result so far, and the merged object is written once after the loop.
 */
package com.welvavex.ag.nabu.export.json;

import android.content.Context;

import com.welvavex.ag.nabu.entity.CropSeason;
import com.welvavex.ag.nabu.entity.Material;
import com.welvavex.ag.nabu.entity.Operator;
import com.welvavex.ag.nabu.entity.Record2;
import com.welvavex.ag.nabu.entity.RecordAttribute;
import com.welvavex.ag.nabu.entity.TemplateCategory;
import com.welvavex.ag.nabu.entity.Commodity;
import com.welvavex.ag.nabu.entity.Asset;
import com.welvavex.ag.nabu.entity.Product;
import com.welvavex.ag.nabu.record.view.PicklistResult;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Iterates a task's template items and, for each non-hidden category, builds the matching sub-object
 * (assets/implements, operators, materials, harvest, conditions) via the category-specific builder.
 */
public class SessionJsonBuilder extends BaseExporter {

    public static final String sessions = "sessions";
    public static final String assets = "assets";
    public static final String implementKey = "implements";
    public static final String operators = "operators";
    public static final String materials = "materials";
    public static final String tankMixes = "tankMixes";
    public static final String conditions = "conditions";
    public static final String harvest = "harvest";
    public static final String startUtc = "startUTC";
    public static final String endUtc = "endUTC";
    public static final String duration = "duration";
    public static final String area = "area";
    public static final String notes = "notes";

    private static final String logTag = SessionJsonBuilder.class.getSimpleName();

    public SessionJsonBuilder(Context context) {
        super(context);
    }

    /**
     * Builds the session array of a task. A task yields at most one session.
     *
     * @return json array of map objects, one map object per session
     * @throws Exception
     */
    public JSONArray buildSessionArray(Record2 task, CropSeason cropSeason) throws Exception {
        JSONArray jsonArray = new JSONArray();

        if (task == null) {
            return jsonArray;
        }

        JSONObject sessionObj = new JSONObject();

        String startDate = AndroidUtils.formatUtc(task.getModifiedDate());
        String endDate = AndroidUtils.formatUtc(task.getCreatedDate());

        sessionObj.put(startUtc, startDate);
        sessionObj.put(endUtc, endDate);
        long recordId = task.getKey();

        double durationVal = 0d;
        // Duration comes from the first attribute of type 12 and is written unconverted. Blank or
        // missing values give 0, and non-numeric ones throw NumberFormatException.
        RecordAttribute durationAttribute = findFirstByType(recordId, 12);
        if (durationAttribute != null) {
            String durationStr = durationAttribute.getValue();
            if (durationStr != null && durationStr.trim().length() != 0) {
                durationVal = Double.parseDouble(durationStr);
            }
        }

        // Total area.
        double areaVal = 0d;
        // The area uses the same 0.0001 scaling as MaterialJsonBuilder, so 25000 becomes 2.5.
        RecordAttribute areaAttribute = findFirstByType(recordId, 13);
        if (areaAttribute != null) {
            String areaStr = areaAttribute.getValue();
            if (areaStr != null && areaStr.trim().length() != 0) {
                areaVal = Double.parseDouble(areaStr);
                areaVal = areaVal * 0.0001;
            }
        }

        // Notes.
        String notesStr = null;
        RecordAttribute notesAttribute = findFirstByType(recordId, 43);
        if (notesAttribute != null) {
            notesStr = notesAttribute.getValue();
            // Blank notes become null, and JSONObject.put with a null value removes the key, so
            // the notes field is left out rather than written empty.
            if (notesStr != null && notesStr.trim().length() == 0) {
                notesStr = null;
            }
        }

        sessionObj.put(area, areaVal);
        sessionObj.put(duration, durationVal);
        sessionObj.put(notes, notesStr);

        String organizationCode = task.getOrganizationCode();
        long categoryId = task.getDefinitionKey();
        // Categories come from the template of the task's definition key within its organization.
        // Their order decides the order in which picklist values are merged into conditions.
        List<TemplateCategory> templateCategories = database.getTemplateCategoryForOrg(categoryId, organizationCode);
        // jsonObj accumulates the conditions picklists across categories and stays null until the
        // first picklist category runs.
        JSONObject jsonObj = null;

        for (TemplateCategory category : templateCategories) {
            long categoryType = category.getCategory().getId();
            long categoryTypeId = category.getId();
            // Hidden state is checked by the template category's own id, not by its category type.
            if (recordManager.isRecordHidden(categoryTypeId)) {
                continue;
            }
            switch ((int) categoryType) {
                case 5:
                    // The current conditions object is passed as a string, null on the first call,
                    // and is replaced by the merged result, so values from earlier categories are
                    // carried forward.
                    jsonObj = buildConditionPicklist(recordId, toJsonString(jsonObj));
                    break;
                case 8:
                    // buildHarvestWeather returns null without a usable crop season, and a null
                    // value removes any harvest key.
                    sessionObj.put(harvest, buildHarvestWeather(recordId, organizationCode, cropSeason));
                    break;
                case 2:
                    sessionObj.put(assets, buildAssetArray(recordId, organizationCode));
                    sessionObj.put(implementKey, buildImplementArray(recordId, organizationCode));
                    break;
                case 4:
                    sessionObj.put(operators, buildOperatorArray(recordId, organizationCode));
                    break;
                // Material categories add the materials array and also merge the harvest picklist
                // values into conditions.
                case 3:
                    sessionObj.put(materials, buildMaterialArray(recordId, organizationCode));
                    jsonObj = buildHarvestPicklist(recordId, toJsonString(jsonObj));
                    break;
                case 6:
                    jsonObj = buildHarvestPicklist(recordId, toJsonString(jsonObj));
                    break;
                default:
                    break;
            }
        }
        // If no picklist category ran, the value here is null and the conditions key is left out.
        sessionObj.put(conditions, jsonObj);
        jsonArray.put(sessionObj);

        return jsonArray;
    }

    /**
     * Gives the merge step null instead of a string when nothing has been collected yet.
     */
    private String toJsonString(JSONObject outerJsonObj) {
        String result = null;

        if(outerJsonObj != null) {
            result = outerJsonObj.toString();
        }

        return result;
    }

    /**
     * Each type-15 attribute holds an asset record key. The parsed keys load the assets, and both
     * the assets and the attributes are handed to AssetExporter.
     */
    private JSONArray buildAssetArray(long recordId, String organizationCode) throws Exception {
        List<RecordAttribute> attributeList = queryByType(recordId, 15);
        List<Long> assetIds = new ArrayList<>(attributeList.size());
        for (RecordAttribute attribute : attributeList) {
            assetIds.add(recordManager.parseRecordKey(attribute.getValue()));
        }
        List<Asset> assetList = database.getAssetsByIds(assetIds);
        AssetExporter assetExporter = new AssetExporter(context);
        JSONArray assetJsonArray = assetExporter.buildJsonArray(assetList, attributeList, organizationCode);

        return assetJsonArray;
    }

    /**
     * Follows the same pattern as buildAssetArray, using type-17 attributes and products loaded as
     * implements.
     */
    private JSONArray buildImplementArray(long recordId, String organizationCode) throws Exception {
        List<RecordAttribute> attributeList = queryByType(recordId, 17);
        List<Long> implementIds = new ArrayList<>(attributeList.size());
        for (RecordAttribute attribute : attributeList) {
            implementIds.add(recordManager.parseRecordKey(attribute.getValue()));
        }
        List<Product> implements_ = database.getProductsByIds(implementIds);
        ImplementExporter implementExporter = new ImplementExporter(context);
        JSONArray implementJsonArray = implementExporter.buildJsonArray(implements_, attributeList,
                organizationCode);

        return implementJsonArray;
    }

    /**
     * OperatorJsonBuilder pairs operators and attributes by position, so getOperatorsByIds has to
     * return operators in the order of workerIds.
     */
    private JSONArray buildOperatorArray(long recordId, String organizationCode) throws Exception {
        List<RecordAttribute> attributeList = queryByType(recordId, 19);
        List<Long> workerIds = new ArrayList<>(attributeList.size());
        for (RecordAttribute attribute : attributeList) {
            workerIds.add(recordManager.parseRecordKey(attribute.getValue()));
        }
        List<Operator> operatorList = database.getOperatorsByIds(workerIds);
        JSONArray jsonArray = new OperatorJsonBuilder(context).buildOperatorArray(operatorList, attributeList,
                organizationCode);

        return jsonArray;
    }

    private JSONArray buildMaterialArray(long recordId, String organizationCode) throws Exception {
        // The five types queried are the parent codes mapParentToCode returns for material types 0
        // to 4, so MaterialJsonBuilder can take one parent attribute per material. The combined
        // list is a fresh ArrayList because that builder removes entries from it.
        List<RecordAttribute> insecticideAttributes = queryByType(recordId, 22);
        List<RecordAttribute> herbicideAttributes = queryByType(recordId, 23);
        List<RecordAttribute> fertilizerAttributes = queryByType(recordId, 24);
        List<RecordAttribute> seedAttributes = queryByType(recordId, 25);
        List<RecordAttribute> allAttributes = queryByType(recordId, 69);
        List<RecordAttribute> attributeList = new ArrayList<>();
        attributeList.addAll(insecticideAttributes);
        attributeList.addAll(herbicideAttributes);
        attributeList.addAll(fertilizerAttributes);
        attributeList.addAll(seedAttributes);
        attributeList.addAll(allAttributes);
        List<Long> materialIds = new ArrayList<>(attributeList.size());
        for (RecordAttribute attribute : attributeList) {
            materialIds.add(recordManager.parseRecordKey(attribute.getValue()));
        }
        List<Material> materials = database.getMaterialsByIds(materialIds);
        MaterialJsonBuilder builder = new MaterialJsonBuilder(context);
        JSONArray jsonArray = builder.buildMaterialArray(materials, attributeList, organizationCode);

        return jsonArray;
    }

    private JSONObject buildHarvestPicklist(long recordId, String outerJsonStr) throws JSONException {
        // The attribute type ids listed here and in buildConditionPicklist go to buildPicklist.
        // WeatherExporter then merges the result into the conditions JSON, which it receives as a
        // string.
        List<Integer> attrIdList = Arrays.asList(34, 32, 33, 35, 36, 37, 30);
        PicklistResult pickResult = buildPicklist(recordId, attrIdList);
        WeatherExporter exporter = new WeatherExporter(context);
        JSONObject resultObj = exporter.mergeIntoJson(pickResult, outerJsonStr, context);

        return resultObj;
    }

    private JSONObject buildConditionPicklist(long recordId, String outerJsonStr) throws JSONException {
        List<Integer> attrIdList = Arrays.asList(40, 41, 39, 42);
        PicklistResult pickResult = buildPicklist(recordId, attrIdList);
        WeatherExporter exporter = new WeatherExporter(context);
        JSONObject resultObj = exporter.mergeIntoJson(pickResult, outerJsonStr, context);

        return resultObj;
    }

    /**
     * Returns null unless a crop season with a crop id other than -1 is given. Otherwise the
     * commodity of that crop and the task's type-50 and type-52 attributes go to
     * CommodityExporter.
     */
    private JSONObject buildHarvestWeather(long recordId, String organizationCode, CropSeason cropSeason) throws JSONException {
        Commodity commodity = null;
        JSONObject commodityJson = null;

        if (cropSeason != null && cropSeason.getCropId() != -1L) {
            List<RecordAttribute> attributeList;
            List<Integer> attrIdList = Arrays.asList(50, 52);
            attributeList = queryByIds(recordId, attrIdList);
            if (cropSeason != null) {
                long commodityId = cropSeason.getCropId();
                commodity = database.getCommodityById(commodityId, organizationCode);
            }
            CommodityExporter exporter = new CommodityExporter(context);
            commodityJson = exporter.buildCommodityJson(commodity, attributeList);
        }

        return commodityJson;
    }
}
