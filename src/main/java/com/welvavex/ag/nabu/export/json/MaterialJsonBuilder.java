/*
 * Turns a task's materials into JSON objects that carry a server-side id plus quantity, target
 * rate and area, either as plain material entries or as tank-mix entries with a computed total.
 * Each material's server id is used as stored or, when not yet synced, obtained after waiting for
 * a running background sync thread, and otherwise by syncing the material directly. The material's
 * type selects a parent attribute through mapParentToCode, and that parent is removed from the
 * shared attribute list. Its child values are then found with codes from the other type-to-code
 * maps. Raw values are multiplied by unit conversion factors from NabuSettingsActivity before they
 * are written, so callers must pass a mutable attribute list that gets consumed as materials are
 * processed.
 */
package com.welvavex.ag.nabu.export.json;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.activity.NabuSettingsActivity;
import com.welvavex.ag.nabu.sync.model.MaterialRecord;
import com.welvavex.ag.nabu.entity.Material;
import com.welvavex.ag.nabu.entity.RecordAttribute;
import com.welvavex.ag.nabu.entity.TankMix;
import com.welvavex.ag.nabu.entity.Units;
import com.welvavex.ag.nabu.sync.SyncTask;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds "materials" and "tankMixes" JSON arrays for a task session.
 */
public class MaterialJsonBuilder extends BaseExporter {

    /**
     * JSON key for the server-side id on each material entry; tank-mix entries use tankMixId
     * instead.
     */
    public static final String materialId = "materialID";

    /**
     * Keys of the numeric fields on material and tank-mix objects; carrier holds a tank-mix name
     * and is written on material entries only.
     */
    public static final String qty = "qty";
    public static final String area = "area";
    public static final String targetRate = "targetRate";
    public static final String parentId = "parentID";
    public static final String tankMixId = "tankMixID";
    public static final String total = "total";
    public static final String carrier = "carrier";

    private static final String logTag = MaterialJsonBuilder.class.getSimpleName();

    public MaterialJsonBuilder(Context context) {
        super(context);
    }

    /**
     * Resolves the server-side material id, waiting for a running background sync first.
     */
    private long resolveMaterialId(Material material, String organizationCode) throws Exception {
        // Every path below replaces this value, either with the id reread after the background
        // thread ends or with the result of a direct sync.
        long serverId = material.getServerId();
        if (AndroidUtils.isThreadAlive("Material sync thread")) {
            Log.i(logTag, "Material sync thread running");
            Thread materialSyncThread = AndroidUtils.getThread("Material sync thread");
            // join blocks the export until the background sync ends, so the database read below
            // sees whatever id that thread stored.
            materialSyncThread.join();
            // The passed-in object is stale after the join, so the material is reloaded by its
            // local id before its sync state is checked again.
            material = database.getMaterialById(material.getId());
            serverId = material.getServerId();
            if (!isSynced(serverId, material.getSyncStatus())) {
                // Only when the background run left this material unsynced is it sent directly.
                serverId = syncMaterial(material, organizationCode);
            } else {
                Log.i(logTag, "Material synced in background thread");
            }
        } else {
            // With no sync thread running, the material is synced right away.
            serverId = syncMaterial(material, organizationCode);
        }
        return serverId;
    }

    /**
     * Builds a MaterialRecord from the material's name, units, conversion factor, target rate,
     * type and local id, then runs a SyncTask on it. On success the record id is returned. On
     * failure -1 is returned, and callers write it into the JSON unchanged.
     */
    private long syncMaterial(Material material, String organizationCode) throws Exception {
        MaterialRecord materialRecord = new MaterialRecord(organizationCode,
                material.getName(), material.getFormId(), material.getPurchaseUofmId(),
                material.getAppliedUofmId(), material.getConversionFactor(), material.getTargetRate(),
                material.getTypeId(), material.getId(), 1);
        materialRecord.setCategory(1);
        if (new SyncTask(syncManager, materialRecord, organizationCode).start(false)) {
            return materialRecord.getRecordId();
        }
        Log.e(logTag, "getMaterialJSONRequest - " + material.getName() + " material not synced");
        return -1L;
    }

    /**
     * Returns an empty array for a null or empty list. Each material yields one object whose
     * attributes come from recordAttributeList, which loses one parent entry per material, so two
     * materials of the same type take successive parent entries in list order.
     */
    public JSONArray buildMaterialArray(List<Material> materialList, List<RecordAttribute> recordAttributeList,
            String organizationCode) throws Exception {

        JSONArray jsonArray = new JSONArray();
        if (materialList == null || materialList.size() == 0) {
            return jsonArray;
        }

        for (Material material : materialList) {
            JSONObject jsonObj = new JSONObject();
            long serverId = material.getServerId();
            // Only unsynced materials go through resolveMaterialId, which may block while waiting
            // for the sync thread.
            if (!isSynced(serverId, material.getSyncStatus())) {
                serverId = resolveMaterialId(material, organizationCode);
            }
            jsonObj.put(materialId, serverId);

            double metricQty = 0d;
            double metricArea = 0d;
            double metricTargetRate = 0d;

            long materialTypeId = material.getTypeId();
            // When no parent entry matches the material's type this is null, and the child lookups
            // below are passed null.
            RecordAttribute workAttribute = takeAttributeById(recordAttributeList, materialTypeId);
            Units purchaseUom = database.getUnitsById(material.getPurchaseUofmId(), organizationCode);
            Units appliedUom = database.getUnitsById(material.getAppliedUofmId(), organizationCode);

            // Qty.
            int qtyKey = mapAreaToCode((int)materialTypeId);
            // Each value comes from the parent's last child of the given code, and a blank or
            // missing value leaves the field at 0. Example: a value of "10" with a conversion
            // factor of 0.5 gives a qty of 5.0.
            RecordAttribute qtyAttribute = findLastByType(workAttribute, qtyKey);
            if (qtyAttribute != null) {
                String qtyStr = qtyAttribute.getValue();
                if (qtyStr != null && qtyStr.trim().length() != 0) {
                    // A non-numeric string makes parseDouble throw NumberFormatException, which
                    // ends the whole export.
                    double qtyVal = Double.parseDouble(qtyStr);
                    double qtyConv = NabuSettingsActivity.computeYieldValue(material, purchaseUom, appliedUom);
                    metricQty = qtyVal * qtyConv;
                }
            }

            // Target rate.
            int targetRateKey = mapQtyToCode((int)materialTypeId);
            RecordAttribute targetRateAttribute = findLastByType(workAttribute, targetRateKey);
            if (targetRateAttribute != null) {
                String tRateStr = targetRateAttribute.getValue();
                if (tRateStr != null && tRateStr.trim().length() != 0) {
                    double tRateVal = Double.parseDouble(tRateStr);
                    // The target rate uses a different factor than qty, computed from the material
                    // and its applied unit only.
                    double tRateConv = NabuSettingsActivity.computeTotalWeight(material, appliedUom);
                    metricTargetRate = tRateVal * tRateConv;
                }
            }

            // Area.
            int areaKey = mapTargetRateToCode((int)materialTypeId);
            RecordAttribute areaAttribute = findLastByType(workAttribute, areaKey);
            if (areaAttribute != null) {
                String areaStr = areaAttribute.getValue();
                if (areaStr != null && areaStr.trim().length() != 0) {
                    double areaVal = Double.parseDouble(areaStr);
                    // The raw area is scaled by 0.0001, so 25000 becomes 2.5.
                    metricArea = areaVal * 0.0001;
                }
            }

            // If some of the values are NaN, then set each field to zero.
            if (Double.isNaN(metricTargetRate)) {
                metricTargetRate = 0d;
            }
            if (Double.isNaN(metricQty)) {
                metricQty = 0d;
            }

            jsonObj.put(targetRate, metricTargetRate);
            // The tank mix is looked up by the material's local id. When one exists its name is
            // written as carrier; otherwise the key is left out.
            TankMix tankMix = database.getTankMixById(material.getId());
            if (tankMix != null) {
                String carrierLabel = tankMix.getName();
                jsonObj.put(carrier, carrierLabel);
            }
            jsonObj.put(qty, metricQty);
            jsonObj.put(area, metricArea);
            jsonArray.put(jsonObj);
        }

        return jsonArray;
    }

    /**
     * Runs the same id, lookup and conversion steps as buildMaterialArray, but each object carries
     * tankMixID, target rate, area and a total.
     */
    public JSONArray buildTankMixArray(List<Material> materialList, List<RecordAttribute> recordAttributeList,
                                       String organizationCode) throws Exception {
        JSONArray jsonArray = new JSONArray();
        if (materialList == null || materialList.size() == 0) {
            return jsonArray;
        }

        for (Material material : materialList) {
            JSONObject jsonObj = new JSONObject();
            long serverId = material.getServerId();
            if (!isSynced(serverId, material.getSyncStatus())) {
                serverId = resolveMaterialId(material, organizationCode);
            }
            jsonObj.put(tankMixId, serverId);

            double metricQty = 0d;
            double metricArea = 0d;
            double totalAmt = 0d;
            double metricTargetRate = 0d;

            long materialTypeId = material.getTypeId();
            RecordAttribute workAttribute = takeAttributeById(recordAttributeList, materialTypeId);

            Units purchaseUom = database.getUnitsById(material.getPurchaseUofmId(), organizationCode);
            Units appliedUom = database.getUnitsById(material.getAppliedUofmId(), organizationCode);

            // Qty.
            int qtyKey = mapAreaToCode((int)materialTypeId);
            RecordAttribute qtyAttribute = findLastByType(workAttribute, qtyKey);
            if (qtyAttribute != null) {
                String qtyStr = qtyAttribute.getValue();
                if (qtyStr != null && qtyStr.trim().length() != 0) {
                    double qtyVal = Double.parseDouble(qtyStr);
                    double qtyConv = NabuSettingsActivity.computeYieldValue(material, purchaseUom, appliedUom);
                    metricQty = qtyVal * qtyConv;
                }
            }

            // Target rate.
            int targetRateKey = mapQtyToCode((int)materialTypeId);
            RecordAttribute targetRateAttribute = findLastByType(workAttribute, targetRateKey);

            if (targetRateAttribute != null) {
                String tRateStr = targetRateAttribute.getValue();
                if (tRateStr != null && tRateStr.trim().length() != 0) {
                    double tRateVal = Double.parseDouble(tRateStr);
                    double tRateConv = NabuSettingsActivity.computeTotalWeight(material, appliedUom);
                    metricTargetRate = tRateVal * tRateConv;
                }
            }

            // Area.
            int areaKey = mapTargetRateToCode((int)materialTypeId);
            RecordAttribute areaAttribute = findLastByType(workAttribute, areaKey);

            if (areaAttribute != null) {
                String areaStr = areaAttribute.getValue();
                if (areaStr != null && areaStr.trim().length() != 0) {
                    double areaVal = Double.parseDouble(areaStr);
                    metricArea = areaVal * 0.0001;
                }
            }

            if (Double.isNaN(metricTargetRate)) {
                metricTargetRate = 0d;
            }

            jsonObj.put(targetRate, metricTargetRate);
            jsonObj.put(this.area, metricArea);
            // total is the rate times the area after NaN handling, e.g. a rate of 4.0 and an area
            // of 2.5 give 10.0.
            totalAmt = metricTargetRate * metricArea;
            jsonObj.put(total, totalAmt);

            jsonArray.put(jsonObj);
        }

        return jsonArray;
    }

    /**
     * Maps material types 1 to 4 to attribute codes; type 0 and any other value give -1.
     */
    public static int mapRateTypeToCode(int materialType) {
        int code = -1;
        switch (materialType) {
            case 1:
                code = 67;
                break;
            case 2:
                code = 65;
                break;
            case 3:
                code = 66;
                break;
            case 4:
                code = 64;
                break;
            default:
                break;
        }
        return code;
    }

    /**
     * mapAreaToCode, mapQtyToCode and mapTargetRateToCode each map material types 0 to 4 to one
     * child attribute code and return -1 for any other type. Both builders use mapAreaToCode's
     * code for the qty field, mapQtyToCode's for the target rate and mapTargetRateToCode's for the
     * area.
     */
    public static int mapAreaToCode(int materialType) {
        int code = -1;
        switch (materialType) {
            case 0:
                code = 71;
                break;
            case 1:
                code = 60;
                break;
            case 2:
                code = 54;
                break;
            case 3:
                code = 57;
                break;
            case 4:
                code = 27;
                break;
            default:
                break;
        }
        return code;
    }

    public static int mapQtyToCode(int materialType) {
        int code = -1;
        switch (materialType) {
            case 0:
                code = 70;
                break;
            case 1:
                code = 59;
                break;
            case 2:
                code = 53;
                break;
            case 3:
                code = 56;
                break;
            case 4:
                code = 26;
                break;
            default:
                break;
        }
        return code;
    }

    public static int mapTargetRateToCode(int materialType) {
        int code = -1;
        switch (materialType) {
            case 0:
                code = 72;
                break;
            case 1:
                code = 61;
                break;
            case 2:
                code = 55;
                break;
            case 3:
                code = 58;
                break;
            case 4:
                code = 28;
                break;
            default:
                break;
        }
        return code;
    }

    /**
     * Removes and returns the first attribute whose entry key matches the material type's parent code.
     */
    private RecordAttribute takeAttributeById(List<RecordAttribute> recordAttributeList, long materialTypeId) {
        RecordAttribute out = null;
        int materialParentId = mapParentToCode((int)materialTypeId);
        // For type 2 the parent code is 23, so the first attribute with entry key 23 is taken.
        // Breaking right after remove keeps the for-each loop from using its iterator again, which
        // would throw ConcurrentModificationException.
        for (RecordAttribute attribute : recordAttributeList) {
            if (attribute.getEntryKey() == materialParentId) {
                out = attribute;
                recordAttributeList.remove(attribute);
                break;
            }
        }
        // The result is null when no entry matches, which includes types outside 0 to 4, whose
        // code -1 is compared against each entry key.
        return out;
    }

    /**
     * Maps internal material type to parent attribute column id.
     */
    public static int mapParentToCode(int type) {
        // These five codes are the attribute types SessionJsonBuilder queries before building
        // materials, so each material type has a parent entry to take.
        int code = -1;
        switch (type) {
            case 0:
                code = 69;
                break;
            case 1:
                code = 25;
                break;
            case 2:
                code = 23;
                break;
            case 3:
                code = 24;
                break;
            case 4:
                code = 22;
                break;
            default:
                break;
        }
        return code;
    }
}
