/*
 * Turns a downloaded task's JSON into a local Record2 and fills that record's typed attributes
 * from the task's session data. parseTaskResponse reads the header fields and builds a Task for
 * each session entry, and currentSession keeps the last one. resolveServerIds and storeTaskRecord
 * both read that session and the header fields, so parseTaskResponse must run first. Server ids
 * from TaskRecord are mapped to local entity ids through DataManager and cached in transient
 * fields that the store methods share. Each attribute write only updates an attribute that already
 * exists on the record for a type code, and repeated entries write into clones of the first
 * entry's attribute tree.
 */
package com.welvavex.ag.nabu.task;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.activity.NabuSettingsActivity;
import com.welvavex.ag.nabu.entity.Asset;
import com.welvavex.ag.nabu.entity.Material;
import com.welvavex.ag.nabu.entity.Operator;
import com.welvavex.ag.nabu.entity.Picklist;
import com.welvavex.ag.nabu.entity.Record2;
import com.welvavex.ag.nabu.entity.RecordAttribute;
import com.welvavex.ag.nabu.entity.Template;
import com.welvavex.ag.nabu.entity.Units;
import com.welvavex.ag.nabu.entity.Client;
import com.welvavex.ag.nabu.entity.CropSeason;
import com.welvavex.ag.nabu.entity.Farm;
import com.welvavex.ag.nabu.entity.Field;
import com.welvavex.ag.nabu.entity.Product;
import com.welvavex.ag.nabu.record.RecordManager;
import com.welvavex.ag.nabu.record.RecordQueryJob;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.ag.nabu.export.json.MaterialJsonBuilder;
import com.welvavex.mobile.android.NabuApplication;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;

public class TaskRecordStore extends BaseParser {

    public static final String ID_KEY = "iD";
    private static final String EMPTY = "";
    private static final String TAG = TaskRecordStore.class.getSimpleName();
    public static final String TRUE_STRING = "true";
    private String taskId = null;
    private String taskName = null;
    private long operationTypeId = -1;
    private long grownCropId = -1;

    /**
     * Local getId() values of the task's field, farm, client and crop season. Each stays -1 until
     * resolveServerIds or storeGeneralCategoryAttributes finds a match, and is reused from then
     * on.
     */
    private transient long fieldServerId = -1;
    private transient long farmServerId = -1;
    private transient long clientServerId = -1;
    private transient long cropSeasonServerId = -1;

    /**
     * Replaced for each session entry in parseTaskResponse; every category writer and
     * resolveServerIds read from it.
     */
    private Task currentSession = null;
    private Context context = null;
    private DataManager dataStore = null;

    public TaskRecordStore(Context context) {
        this.context = context;
        dataStore = DataManager.getInstance(context);
    }

    /**
     * Null or blank input returns without touching any state. A JSONException is logged, and
     * fields assigned before the failing key keep their new values. The task argument is not read
     * here.
     */
    public void parseTaskResponse(String taskDetailJson, String userName, TaskRecord task) {
        if (taskDetailJson == null || taskDetailJson.trim().length() == 0) {
            Log.i(TAG, "readTaskResponse receive empty or null string");
            return;
        }
        JsonObjectWrapper jobj = null;
        try {
            jobj = new JsonObjectWrapper(taskDetailJson);
            taskId = jobj.getString(ID_KEY);
            taskName = jobj.getString("name");
            operationTypeId = jobj.getLong("operationTypeID");
            grownCropId = jobj.getLong("grownCropID");

            // Sessions come as a string that is parsed again as an array, and each element is
            // itself a JSON string handed to Task.
            String sessionText = jobj.getString("sessions");
            if (sessionText != null && sessionText.trim().length() != 0) {
                JsonArrayWrapper jarr = new JsonArrayWrapper(sessionText);
                int size = jarr.length();
                Log.i(TAG, "Session Data Size:" + size);
                // Each pass overwrites currentSession, so with three sessions only the third is
                // kept for the store methods.
                for (int i = 0; i < size; i++) {
                    String key = jarr.getString(i);
                    currentSession = new Task(context);
                    currentSession.parseTaskResponse(key, userName);
                }
            }
            else {
                Log.i(TAG, "readTaskResponse receive empty or null string in session for:" + taskId);
            }
        }
        catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns a bit mask where 0 means everything was found. 0x40 is set when a field, farm or
     * client id other than -1 has no local match, and 0x80 when the crop season is missing; the
     * session's own mask is ORed in. Example: a missing farm and a missing season give 0x40 | 0x80
     * = 0xC0 (192). Entities that are found cache their local ids for the store methods.
     */
    public int resolveServerIds(String userName, TaskRecord task) {
        int result = 0;
        Field field = dataStore.getFieldByServerId(task.getFieldId(), userName);
        if (field == null && task.getFieldId() != -1) {
            // field does not exist locally
            result = 64;
        }
        else if (field != null) {
            fieldServerId = field.getId();
        }

        long farmId = task.getFarmId();
        Farm f = dataStore.getFarmByServerId(farmId, userName);
        if (f == null && farmId != -1) {
            // The same bit as a missing field, so a caller cannot tell field, farm and client
            // apart from the mask.
            result |= 0x40;
        }
        else {
            if (f != null) {
                farmServerId = f.getId();
            }
        }
        long clientId = task.getClientId();
        Client client = dataStore.getClientByServerId(clientId, userName);
        if (client == null && clientId != -1) {
            result |= 0x40;
        }
        else if (client != null) {
            clientServerId = client.getId();
        }

        CropSeason season = dataStore.getCropSeasonByServerId(task.getCropSeasonId(), userName);
        if (season == null && task.getCropSeasonId() != -1) {
            // season does not exist locally
            result |= 0x80;
        }
        else if (season != null) {
            cropSeasonServerId = season.getId();
        }

        // currentSession must be non-null here, so parseTaskResponse must have parsed at least one
        // session.
        result |= currentSession.resolveMissingRecords(userName);
        return result;
    }

    /**
     * Returns false without saving anything when operationTypeId is 0, or -1 (its initial value).
     * Otherwise it reuses the record linked to the task id or creates one from the operation's
     * template. It saves the record with status 0, writes all attribute categories, then saves
     * again with status 11.
     */
    public boolean storeTaskRecord(String userName, TaskRecord task) {
        boolean result = false;
        if (operationTypeId == 0) {
            // Unknown Operation Type
            Log.i(TAG, " OperationType  is unknown:" + task.getTaskId());
        }
        else if (operationTypeId == -1) {
            Log.i(TAG, "Unknown OperationType :" + operationTypeId);
        }
        else {
            RecordQueryJob queryJob = new RecordQueryJob(userName, context.getApplicationContext());
            Record2 record = dataStore.getRecordByTaskId(task.getTaskId());
            // For a new record the id comes from createRecordFromTemplate, and a fresh Record2
            // only carries that id. Every attribute write below is addressed by recordId.
            long recordId = 0l;
            if (record == null) {
                // Record doesn't exist locally. Create a new one.
                recordId = queryJob.createRecordFromTemplate(operationTypeId, userName, 0, false);
                record = new Record2();
                record.setId(Long.valueOf(recordId));
            }
            else {
                recordId = record.getId();
            }
            record.setName(taskName);
            record.setTemplateId(Long.valueOf(operationTypeId));
            record.setUserName(userName);
            record.setTaskId(task.getTaskId());
            // Keeps the stored active flag and defaults it to true for a record that has none yet.
            record.setActive(Boolean.valueOf(record.getActive() == null ? true : record.getActive()));
            record.setDeleted(false);
            record.setStatus(Integer.valueOf(0));
            record.setReference(record.getReference() == null ? null : record.getReference());
            // The field lookup is dereferenced directly, so the task's field must exist locally by
            // this point.
            record.setFieldId(dataStore.getFieldByServerId(task.getFieldId(), userName).getId());
            record.setLongitude(task.getLongitude());
            record.setLatitude(task.getLatitude());
            record.setCompleted(Boolean.valueOf(task.isCompleted()));
            record.setStartDate(task.getStartDate());
            record.setEndDate(task.getEndDate());
            record.setMoisture(Double.valueOf(task.getMoisture()));
            dataStore.saveRecord(record);

            // storeTaskDetailAttributes returns true in every path, so the status moves to 11
            // whenever this branch runs.
            result = storeTaskDetailAttributes(currentSession, recordId, task, userName);
            if (result) {
                record.setStatus(Integer.valueOf(11));
                dataStore.saveRecord(record);
            }
        }

        return result;
    }

    /**
     * Runs the category writers in a fixed order, and a failing one is only logged, so later
     * categories are still written. storeYieldAttributes writes the weather condition values and
     * storeWeatherAttributes writes the harvest values.
     */
    private boolean storeTaskDetailAttributes(Task currentSession2, long mRecordId, TaskRecord task, String userName) {
        boolean result = true;
        String taskId = task.getTaskId();

        if (!storeGeneralCategoryAttributes(currentSession2, mRecordId, task, userName)) {
            Log.e(TAG, "storeGeneralCategoryRecordAttribute fails:" + taskId);
        }
        if (!storeEquipmentCategoryAttributes(currentSession2, mRecordId, task, userName)) {
            Log.e(TAG, "storeEquipmentCategoryRecordAttribute fails:" + taskId);
        }
        if (!storePeopleCategoryAttributes(currentSession2, mRecordId, task, userName)) {
            Log.e(TAG, "storePeopleCategoryRecordAttribute fails:" + taskId);
        }
        if (!storeMaterialCategoryAttributes(currentSession2, mRecordId, task, userName)) {
            Log.e(TAG, "storeMaterialCategoryRecordAttribute fails:" + taskId);
        }

        if (!storeTankMixCategoryAttributes(currentSession2, mRecordId, task, userName)) {
            Log.e(TAG, "storeTankMixCategoryRecordAttribute fails:" + taskId);
        }

        storeYieldAttributes(currentSession2, mRecordId, task);
        storeWeatherAttributes(currentSession2, mRecordId, task);

        storeRemarks(currentSession2, mRecordId, task, userName);
        return result;
    }

    /**
     * Remarks use type code 43, and null notes are written as an empty string.
     */
    private void storeRemarks(Task currentSession2, long mRecordId, TaskRecord task, String userName) {
        long spnRemarksTypeCode = 43;
        String sRemarksDesc = currentSession2.getNotes() == null ? EMPTY : currentSession2.getNotes();
        storeStringAttribute(spnRemarksTypeCode, mRecordId, sRemarksDesc);
    }

    /**
     * Writes the operation name, task name, a fixed "true" flag, the client, farm, field and
     * season ids, area, moisture and start/end times under codes 1, 2, 49, 6, 7, 8, 14, 13, 12, 9
     * and 10. Returns false when any of the four ids cannot be resolved, but still writes the
     * other values.
     */
    private boolean storeGeneralCategoryAttributes(Task currentSession2, long mRecordId, TaskRecord task, String userName) {

        // store the operation
        long operationTypeCode = 1;
        Template operationTemplate = dataStore.getTemplateById(operationTypeId);
        String operationTypeValue = null;
        if (operationTemplate != null) {
            String name = operationTemplate.getName();
            // The context given to the constructor must be a NabuApplication, or this cast throws
            // ClassCastException.
            NabuApplication app = (NabuApplication) context;
            // With no template the value stays null, and storeStringAttribute stores that null.
            operationTypeValue = app.getStringByName(name);
        }
        storeStringAttribute(operationTypeCode, mRecordId, operationTypeValue);

        long taskNumberTypeCode = 2;
        // Code 2 receives the task name, not the task id.
        String sTaskId = taskName;
        storeStringAttribute(taskNumberTypeCode, mRecordId, sTaskId);

        long applicationTypeCode = 49;
        storeStringAttribute(applicationTypeCode, mRecordId, TRUE_STRING);

        boolean result = true;
        // The id is looked up again if resolveServerIds was not called or found nothing for the
        // client.
        if (clientServerId == -1) {
            Client client = dataStore.getClientByServerId(task.getClientId(), userName);
            if (client != null) {
                clientServerId = client.getId();
            }
        }
        if (clientServerId != -1) {
            long clientTypeCode = 6;
            storeServerIdAttribute(clientTypeCode, mRecordId, clientServerId);
            result = true;
        }
        else {
            // storeServerIdAttribute returns at once for -1, so the existing client attribute is
            // left as it was.
            long clientTypeCode = 6;
            storeServerIdAttribute(clientTypeCode, mRecordId, clientServerId);
            Log.e(TAG, " Task Client server id not found:" + task.getClientId());
            result = false;
        }

        if (farmServerId == -1) {
            Farm farm = dataStore.getFarmByServerId(task.getFarmId(), userName);
            if (farm != null) {
                farmServerId = farm.getId();
            }
        }
        if (farmServerId != -1) {
            long farmTypeCode = 7;
            storeServerIdAttribute(farmTypeCode, mRecordId, farmServerId);
        }
        else {
            long farmTypeCode = 7;
            storeServerIdAttribute(farmTypeCode, mRecordId, farmServerId);
            Log.e(TAG, " Task Farm server id not found:" + task.getFarmId());
            result = false;
        }
        if (fieldServerId == -1) {
            Field f = dataStore.getFieldByServerId(task.getFieldId(), userName);
            if (f != null) {
                fieldServerId = f.getId();
            }
        }
        if (fieldServerId != -1) {
            long fieldTypeCode = 8;
            storeServerIdAttribute(fieldTypeCode, mRecordId, fieldServerId);
        }
        else {
            Log.e(TAG, " Task Field server id not found:" + task.getFieldId());
            result = false;
        }

        if (cropSeasonServerId == -1) {
            CropSeason season = dataStore.getCropSeasonByServerId(task.getCropSeasonId(), userName);
            if (season != null) {
                cropSeasonServerId = season.getId();
            }
        }
        if (cropSeasonServerId != -1) {
            long seasonTypeCode = 14;
            storeServerIdAttribute(seasonTypeCode, mRecordId, cropSeasonServerId);
        }
        else {
            Log.e(TAG, " Task Crop Season server id not found:" + task.getCropSeasonId());
            result = false;
        }

        // Hectares
        long hectaresTypeCode = 13;
        // Multiplies the area by 10000, so a total area of 2.5 is stored as "25000.0".
        storeDoubleAttribute(hectaresTypeCode, mRecordId, task.getTotalArea() * 10000.0);

        // Moisture content
        long moistureTypeCode = 12;
        // A moisture of -1 is stored as an empty string by storeDoubleAttribute.
        storeDoubleAttribute(moistureTypeCode, mRecordId, task.getMoisture());

        Date startDate = task.getStartDate();
        long startTypeCode = 9;
        // Times are stored as millisecond epoch strings, and a null date becomes an empty string.
        storeStringAttribute(startTypeCode, mRecordId, startDate != null ? String.valueOf(startDate.getTime()) : EMPTY);

        Date endDate = task.getEndDate();

        long endTypeCode = 10;
        storeStringAttribute(endTypeCode, mRecordId, endDate != null ? String.valueOf(endDate.getTime()) : EMPTY);
        return result;
    }

    /**
     * The first asset that resolves writes the vehicle (code 15) and its hours (code 16). Each
     * later asset clones the code-15 attribute tree without its data and sets the clone and its
     * code-16 child. Implements follow the same pattern with codes 17 and 18. Unresolved entries
     * set the result to false and are skipped.
     */
    private boolean storeEquipmentCategoryAttributes(Task currentSession2, long mRecordId, TaskRecord task, String userName) {
        boolean result = true;
        // vehicle

        RecordAttribute equipAttribute = null;

        Vector<TaskAreaEntry> assets = currentSession2.getAssets();
        if (assets != null) {
            int i = 0;
            for (TaskAreaEntry asset : assets) {
                // An asset whose local id was cached earlier skips the DataManager lookup.
                if (asset.getServerId() == -1) {
                    Asset a = dataStore.getAssetByServerId(asset.getId(), userName);
                    if (a == null) {
                        result = false;
                        Log.e(TAG, " Task Asset server id not found:" + asset.getId());
                        continue;
                    }
                    asset.setServerId(a.getId().longValue());
                }

                // i counts only resolved entries because continue skips the increment, so the
                // first resolved asset becomes the vehicle.
                if (i == 0) {
                    // save the vehicle here.
                    long vehicleTypeCode = 15;
                    equipAttribute = storeStringAttribute(vehicleTypeCode, mRecordId,
                            String.valueOf(asset.getServerId()));

                    // Hours for vehicle
                    long hoursTypeCode = 16;
                    storeDoubleAttribute(hoursTypeCode, mRecordId, asset.getDuration());
                }
                else {
                    // When the code-15 write found no single attribute, the first code-15
                    // attribute on the record is used instead. If that is also null, the clone and
                    // both writes do nothing.
                    if (null == equipAttribute) {
                        equipAttribute = findFirstAttribute(equipAttribute, mRecordId, 15);
                    }
                    RecordAttribute childClone = copyAttributeTree(equipAttribute, false);
                    setAttributeValue(String.valueOf(asset.getServerId()), childClone);

                    long hoursTypeCode = 16;
                    updateDoubleAttribute(hoursTypeCode, mRecordId, childClone, asset.getDuration());
                }
                i++;

            }
        }

        // implement
        Vector<Implement> implements1 = currentSession2.getImplements();
        if (implements1 != null) {
            int i = 0;
            for (Implement implementEntry : implements1) {
                if (implementEntry.getLocalId() == -1) {
                    Product p = dataStore.getProductByServerId(implementEntry.getImplementId(), userName);
                    if (p == null) {
                        result = false;
                        Log.e(TAG, " Task Implement server id not found:" + implementEntry.getImplementId());
                        continue;
                    }
                    implementEntry.setLocalId(p.getId().longValue());
                }
                if (i == 0) {
                    // Implement code
                    long implentTypeCode = 17;
                    equipAttribute = storeStringAttribute(implentTypeCode, mRecordId,
                            String.valueOf(implementEntry.getLocalId()));
                    // Implement width
                    long widthTypeCode = 18;
                    storeDoubleAttribute(widthTypeCode, mRecordId,
                            implementEntry.getArea() * 10000.0);

                }
                else {
                    // equipAttribute here is whatever the first implement's code-17 write
                    // returned. If that was null, copyAttributeTree returns null and this branch
                    // writes nothing.
                    RecordAttribute childClone = copyAttributeTree(equipAttribute, false);
                    setAttributeValue(String.valueOf(implementEntry.getLocalId()), childClone);

                    long widthTypeCode = 18;
                    // Width is the implement's area times 10000; for example 0.3 is stored as
                    // "3000.0".
                    updateDoubleAttribute(widthTypeCode, mRecordId, childClone,
                            implementEntry.getArea() * 10000.0);
                }
                i++;
            }

        }
        return result;
    }

    /**
     * Returns the given attribute unchanged when it is non-null. Otherwise it returns the first
     * attribute of type i on the record, or null when there is none.
     */
    private RecordAttribute findFirstAttribute(RecordAttribute equipAttribute, long mRecordId, int i) {
        if (null == equipAttribute) {
            List<RecordAttribute> list = dataStore.getAttributesByRecordAndType(mRecordId, i);
            if (list.size() != 0) {
                equipAttribute = list.get(0);
            }
        }
        return equipAttribute;
    }

    /**
     * Operators follow the equipment pattern with parent code 19 and duration child code 46. An
     * operator without a local match sets the result to false and is skipped without a log entry.
     */
    private boolean storePeopleCategoryAttributes(Task currentSession2, long mRecordId, TaskRecord task, String userName) {
        boolean result = true;
        // People.
        Vector<com.welvavex.ag.nabu.task.Operator> operators = currentSession2.getOperators();
        if (operators != null) {
            RecordAttribute peopleAttribute = null;
            if (operators != null) {
                int i = 0;
                for (com.welvavex.ag.nabu.task.Operator operator : operators) {
                    if (operator.getLocalId() == -1) {
                        Operator op = dataStore.getOperatorByServerId(operator.getOperatorId(), userName);
                        if (op == null) {
                            result = false;
                            continue;
                        }
                        operator.setLocalId(op.getId().longValue());
                    }
                    if (i == 0) {
                        long newParentTypeId = 19;
                        peopleAttribute = storeStringAttribute(newParentTypeId, mRecordId,
                                String.valueOf(operator.getLocalId()));
                        // operators
                        long newChildTypeId = 46;
                        storeDoubleAttribute(newChildTypeId, mRecordId, operator.getDuration());
                    }
                    else {
                        if (null == peopleAttribute) {
                            peopleAttribute = findFirstAttribute(peopleAttribute, mRecordId, 19);
                        }
                        RecordAttribute clone = copyAttributeTree(peopleAttribute, false);
                        setAttributeValue(String.valueOf(operator.getLocalId()), clone);
                        long newChildTypeId = 46;
                        updateDoubleAttribute(newChildTypeId, mRecordId, clone, operator.getDuration());
                    }
                    i++;
                }
            }
        }
        return result;
    }

    /**
     * Groups the task's materials by the category of their local Material, then handles each
     * category on its own. The first usable entry in a category writes the parent attribute with
     * the material's parent id as ref, and later entries write into clones of it. HashMap
     * iteration makes the order of categories unspecified.
     */
    private boolean storeMaterialCategoryAttributes(Task currentSession2, long mRecordId, TaskRecord task, String userName) {
        boolean result = true;
        // Materials

        Vector<com.welvavex.ag.nabu.task.Material> materials = currentSession2.getMaterials();
        if (materials != null) {
            if (materials != null) {
                // group the entries by material category
                HashMap<Long, Vector<com.welvavex.ag.nabu.task.Material>> mats = new HashMap<Long, Vector<com.welvavex.ag.nabu.task.Material>>(1);
                for (com.welvavex.ag.nabu.task.Material m : materials) {
                    Material savedMaterial = dataStore.getMaterialByServerId(m.getMaterialId(),
                            userName);
                    if (savedMaterial == null) {
                        Log.e(TAG, " Task Material server id not found in first:" + m.getMaterialId());
                        result = false;
                        continue;
                    }
                    // getOrDefault-style grouping: the vector is created on first sight of a
                    // category and put back each time, which is harmless for an existing key.
                    Vector<com.welvavex.ag.nabu.task.Material> vec = mats.get(savedMaterial.getCategoryId());
                    if (vec == null) {
                        vec = new Vector<com.welvavex.ag.nabu.task.Material>(1);
                    }

                    vec.add(m);
                    mats.put(savedMaterial.getCategoryId(), vec);
                }

                RecordAttribute materialATT = null;
                for (Long value : mats.keySet()) {
                    int i = 0;

                    Vector<com.welvavex.ag.nabu.task.Material> vec = mats.get(value);
                    if (vec == null) {
                        continue;
                    }

                    for (com.welvavex.ag.nabu.task.Material material : vec) {
                        int parentId = (int) value.longValue();
                        long materialId = material.getMaterialId();
                        Material om = dataStore.getMaterialByServerId(materialId,
                                userName);
                        if (om == null) {
                            Log.e(TAG, " Task Material server id not found in second:" + materialId);
                            continue;
                        }
                        // Equals the group key, because the same material id was used for
                        // grouping.
                        int childId = (int) (om.getCategoryId() + 0);

                        // The local id is set before the units check, so an entry skipped for
                        // missing units still gets it.
                        material.setLocalId(om.getId());

                        Units purchased = dataStore.getUnitsById(om.getPurchasedUnitId(), userName);
                        Units app = dataStore.getUnitsById(om.getAppliedUnitId(), userName);
                        // Entries with a missing unit are skipped without changing result or i, so
                        // the next entry in the category can still become the first.
                        if (app == null || purchased == null) {
                            Log.e(TAG, " Task Material unit not found:" + material.getMaterialId() + ",appliedUnit:"
                                    + app + ",purchasedUnit:" + purchased);
                            continue;
                        }

                        if (i == 0) {
                            long newParentTypeId = MaterialJsonBuilder.mapParentToCode(childId);
                            materialATT = storeStringAttributeWithRef(newParentTypeId, mRecordId,
                                    String.valueOf(material.getLocalId()), material.getParentId());

                            // Quantity is divided by the yield factor unless that factor is 0. The
                            // rate is targetRate times 10000, and area = quantity / (rate *
                            // conversion), or 0 if either factor is 0. Example: quantity 50, yield
                            // 2 gives 25; targetRate 0.5 gives 5000; conversion 0.001 gives 25 / 5
                            // = 5.
                            double quantity = material.getQuantity();
                            double yieldFactor = NabuSettingsActivity.computeYieldValue(om, purchased, app);
                            if (yieldFactor != 0) {
                                quantity = quantity / yieldFactor;
                            }
                            double dApplicationRate = material.getTargetRate() * 10000.0;
                            double dConversionFactor = RecordManager.computeMaterialYield(om, app, purchased);
                            double totalAreaForMaterial;
                            if (dApplicationRate == 0 || dConversionFactor == 0) {
                                totalAreaForMaterial = 0;
                            }
                            else {
                                totalAreaForMaterial = quantity
                                        / (dApplicationRate * dConversionFactor);
                            }

                            long newChildTypeId = MaterialJsonBuilder.mapAreaToCode(childId);
                            // The converted quantity goes under mapAreaToCode's code and the
                            // computed area under mapQtyToCode's.
                            storeDoubleAttribute(newChildTypeId, mRecordId, quantity);

                            newChildTypeId = MaterialJsonBuilder.mapQtyToCode(childId);
                            storeDoubleAttribute(newChildTypeId, mRecordId, totalAreaForMaterial);

                            newChildTypeId = MaterialJsonBuilder.mapTargetRateToCode(childId);
                            storeDoubleAttribute(newChildTypeId, mRecordId, dApplicationRate);
                        }
                        else {
                            if (null == materialATT) {
                                materialATT = findFirstAttribute(materialATT, mRecordId, childId);
                            }
                            // The clone keeps the parent's type code, so updateDoubleAttribute
                            // finds the clone's own children by type and parent id.
                            RecordAttribute clone = copyAttributeTree(materialATT, false);
                            setAttributeValueWithRef(String.valueOf(material.getLocalId()), clone,
                                    material.getParentId());

                            double quantity = material.getQuantity();
                            double yieldFactor = NabuSettingsActivity.computeYieldValue(om, purchased, app);
                            if (yieldFactor != 0) {
                                quantity = quantity / yieldFactor;
                            }
                            double dApplicationRate = material.getTargetRate() * 10000.0;
                            double dConversionFactor = RecordManager.computeMaterialYield(om, app, purchased);
                            double totalAreaForMaterial;
                            if (dApplicationRate == 0 || dConversionFactor == 0) {
                                totalAreaForMaterial = 0;
                            }
                            else {
                                totalAreaForMaterial = quantity
                                        / (dApplicationRate * dConversionFactor);
                            }

                            long newChildTypeId = MaterialJsonBuilder.mapAreaToCode(childId);
                            updateDoubleAttribute(newChildTypeId, mRecordId, clone, quantity);

                            newChildTypeId = MaterialJsonBuilder.mapQtyToCode(childId);
                            updateDoubleAttribute(newChildTypeId, mRecordId, clone,
                                    totalAreaForMaterial);

                            newChildTypeId = MaterialJsonBuilder.mapTargetRateToCode(childId);
                            updateDoubleAttribute(newChildTypeId, mRecordId, clone,
                                    dApplicationRate);
                        }
                        i++;
                    }
                }

            }
        }
        return result;
    }

    /**
     * Same grouping and first-entry/clone scheme as materials, keyed in a LongSparseArray, so
     * categories are visited in ascending key order. Parent attributes are written without a ref
     * id.
     */
    private boolean storeTankMixCategoryAttributes(Task currentSession2, long mRecordId, TaskRecord task, String userName) {
        boolean result = true;
        // TankMix.

        Vector<TankMix> mixes = currentSession2.getTankMixes();
        if (mixes != null) {
            if (mixes != null) {
                // group the entries by material category
                LongSparseArray<Vector<TankMix>> mats = new LongSparseArray<Vector<TankMix>>(1);
                for (TankMix m : mixes) {
                    Material savedMaterial = dataStore.getMaterialByServerId(m.getTankMixId(),
                            userName);
                    if (savedMaterial == null) {
                        Log.e(TAG, " Task TankMix server id not found in first:" + m.getTankMixId());
                        result = false;
                        continue;
                    }
                    Vector<TankMix> vec = mats.get(savedMaterial.getCategoryId());
                    if (vec == null) {
                        vec = new Vector<TankMix>(1);
                    }

                    vec.add(m);
                    mats.put(savedMaterial.getCategoryId(), vec);
                }

                RecordAttribute materialATT = null;
                for (int count = 0; count < mats.size(); count++) {
                    long value = mats.keyAt(count);
                    int i = 0;

                    Vector<TankMix> vec = mats.get(value);
                    if (vec == null) {
                        continue;
                    }

                    for (TankMix material : vec) {

                        int parentId = (int) value;
                        Material om = dataStore.getMaterialByServerId(material.getTankMixId(),
                                userName);
                        if (om == null) {
                            Log.e(TAG, " Task TankMix server id not found in second:" + material.getTankMixId());
                            continue;
                        }
                        int childId = (int) (om.getCategoryId() + 0);

                        material.setLocalId(om.getId());

                        Units purchased = dataStore.getUnitsById(om.getPurchasedUnitId(), userName);
                        Units app = dataStore.getUnitsById(om.getAppliedUnitId(), userName);
                        if (app == null || purchased == null) {
                            Log.e(TAG, " Task TankMix unit not found:" + material.getTankMixId()
                                    + ",appliedUnit:" + app + ",purchasedUnit:" + purchased);
                            continue;
                        }

                        if (i == 0) {
                            long newParentTypeId = MaterialJsonBuilder.mapParentToCode(childId);
                            materialATT = storeStringAttribute(newParentTypeId, mRecordId,
                                    String.valueOf(material.getLocalId()));

                            // herbicide = total / targetRate * 10000, taken before the yield
                            // division. Example: total 20 and targetRate 4 give 50000; yield 2
                            // makes quantity 10; conversion 0.0001 gives area 10 / 5 = 2. A
                            // targetRate of 0 makes herbicide infinite, or NaN when total is also
                            // 0, since double division does not throw.
                            double quantity = material.getTotal();
                            double yieldFactor = NabuSettingsActivity.computeYieldValue(om, purchased, app);
                            double dApplicationRate = material.getTargetRate();
                            double herbicide = quantity / dApplicationRate;
                            herbicide *= 10000.0;
                            if (yieldFactor != 0) {
                                quantity = quantity / yieldFactor;
                            }
                            double dConversionFactor = RecordManager.computeMaterialYield(om, app, purchased);
                            double totalAreaForMaterial;
                            // When herbicide or conversion is 0, the raw targetRate is stored as
                            // the area value.
                            if (herbicide == 0 || dConversionFactor == 0) {
                                totalAreaForMaterial = dApplicationRate;
                            }
                            else {
                                totalAreaForMaterial = quantity / (herbicide * dConversionFactor);
                            }

                            long newChildTypeId = MaterialJsonBuilder.mapAreaToCode(childId);
                            storeDoubleAttribute(newChildTypeId, mRecordId, quantity);

                            newChildTypeId = MaterialJsonBuilder.mapQtyToCode(childId);
                            storeDoubleAttribute(newChildTypeId, mRecordId, totalAreaForMaterial);

                            newChildTypeId = MaterialJsonBuilder.mapTargetRateToCode(childId);
                            // Stores herbicide under the target-rate code, not the raw targetRate.
                            storeDoubleAttribute(newChildTypeId, mRecordId, herbicide);
                        }
                        else {
                            if (null == materialATT) {
                                materialATT = findFirstAttribute(materialATT, mRecordId, childId);
                            }
                            RecordAttribute clone = copyAttributeTree(materialATT, false);
                            setAttributeValue(String.valueOf(material.getLocalId()), clone);

                            long newChildTypeId;
                            double quantity;
                            double yieldFactor;
                            quantity = material.getTotal();
                            yieldFactor = NabuSettingsActivity.computeYieldValue(om, purchased, app);
                            double dApplicationRate = material.getTargetRate();
                            double herbicide = quantity / dApplicationRate;
                            herbicide *= 10000.0;

                            if (yieldFactor != 0) {
                                quantity = quantity / yieldFactor;
                            }
                            double dConversionFactor = RecordManager.computeMaterialYield(om, app, purchased);
                            double totalAreaForMaterial;
                            if (herbicide == 0 || dConversionFactor == 0) {
                                totalAreaForMaterial = dApplicationRate;
                            }
                            else {
                                totalAreaForMaterial = quantity / (herbicide * dConversionFactor);
                            }

                            newChildTypeId = MaterialJsonBuilder.mapAreaToCode(childId);
                            updateDoubleAttribute(newChildTypeId, mRecordId, clone, quantity);

                            newChildTypeId = MaterialJsonBuilder.mapQtyToCode(childId);
                            updateDoubleAttribute(newChildTypeId, mRecordId,
                                    clone,
                                    totalAreaForMaterial);

                            newChildTypeId = MaterialJsonBuilder.mapTargetRateToCode(childId);
                            updateDoubleAttribute(newChildTypeId, mRecordId, clone, herbicide);
                        }
                        i++;
                    }
                }

            }
        }
        return result;
    }

    /*
     * Constants
     */
    private static final long SPN_WIND_DIRECTION_TYPE_CODE = 34;
    /**
     * Each constant is used as an attribute type code. For picklist values it is also the category
     * passed to getPicklistByCategory.
     */
    private static final long SPN_WIND_GUST_SPEED_TYPE_CODE = 33;
    private static final long SPN_WIND_SPEED_TYPE_CODE = 36;
    private static final long SPN_WEATHER_TIME_TYPE_CODE = 30;
    private static final long SPN_APPLICATION_METHOD_TYPE_CODE = 42;
    private static final long SPN_GROWTH_STAGE_TYPE_CODE = 39;
    private static final long SPN_SOIL_MOISTURE_TYPE_CODE = 40;
    private static final long SPN_SOIL_TYPE_TYPE_CODE = 41;
    private static final long SPN_SKY_CONDITIONS_TYPE_CODE = 35;
    private static final long SPN_TEMPERATURE_TYPE_CODE = 32;
    private static final long SPN_HUMIDITY_TYPE_CODE = 37;

    private void clearAttribute(long typeCode, long recordId) {
        storeStringAttribute(typeCode, recordId, EMPTY);
    }

    /**
     * Same write as storeStringAttribute, with the returned attribute dropped.
     */
    private void setAttribute(long typeCode, long recordId, String value) {
        storeStringAttribute(typeCode, recordId, value);
    }

    /**
     * Picklist-backed values store the id of the entry matched by key in that category, and an
     * unmatched key leaves the attribute untouched. Temperature, humidity and the wind speeds go
     * through String.valueOf with no -1 check.
     */
    private void storeYieldAttributes(Task currentSession2, long mRecordId, TaskRecord task) {

        WeatherCondition wc = currentSession2.getWeatherCondition();
        if (null != wc) {
            Picklist p = dataStore.getPicklistByCategory(wc.getSkyConditions(), SPN_SKY_CONDITIONS_TYPE_CODE);
            if (null != p) {
                storeStringAttribute(SPN_SKY_CONDITIONS_TYPE_CODE, mRecordId, String.valueOf(p.getId()));
            }

            setAttribute(SPN_TEMPERATURE_TYPE_CODE, mRecordId, String.valueOf(wc.getTemperature()));
            setAttribute(SPN_HUMIDITY_TYPE_CODE, mRecordId, String.valueOf(wc.getHumidity()));
            setAttribute(SPN_WIND_GUST_SPEED_TYPE_CODE, mRecordId, String.valueOf(wc.getWindGustSpeed()));
            setAttribute(SPN_WIND_SPEED_TYPE_CODE, mRecordId, String.valueOf(wc.getWindSpeed()));
            // Wind direction is matched by key alone, with no category.
            Picklist windDirectionId = dataStore.getPicklistByKey(wc.getWindDirection());
            if (null != windDirectionId) {
                storeStringAttribute(SPN_WIND_DIRECTION_TYPE_CODE, mRecordId, String.valueOf(windDirectionId.getId()));
            }

            if (wc.getRecordedDate() != null) {
                // Stored as epoch milliseconds; storeServerIdAttribute would skip a value of
                // exactly -1.
                storeServerIdAttribute(SPN_WEATHER_TIME_TYPE_CODE, mRecordId, wc.getRecordedDate().getTime());
            }
            else {
                storeStringAttribute(SPN_WEATHER_TIME_TYPE_CODE, mRecordId, EMPTY);
            }

            String growthStageKey = wc.getGrowthStage();
            Picklist growthStageId = dataStore.getPicklistByCategory(growthStageKey, SPN_GROWTH_STAGE_TYPE_CODE);
            if (null != growthStageId) {
                storeStringAttribute(SPN_GROWTH_STAGE_TYPE_CODE, mRecordId,
                        String.valueOf(growthStageId.getId()));
            }

            String applicationMethodKey = wc.getAppMethod();
            Picklist applicationMethodId = dataStore.getPicklistByCategory(applicationMethodKey,
                    SPN_APPLICATION_METHOD_TYPE_CODE);
            if (null != applicationMethodId) {
                storeStringAttribute(SPN_APPLICATION_METHOD_TYPE_CODE, mRecordId,
                        String.valueOf(applicationMethodId.getId()));
            }

            String soilMoistureKey = wc.getSoilConditions();
            Picklist soilMoistureId = dataStore.getPicklistByCategory(soilMoistureKey,
                    SPN_SOIL_MOISTURE_TYPE_CODE);
            if (null != soilMoistureId) {
                storeStringAttribute(SPN_SOIL_MOISTURE_TYPE_CODE, mRecordId,
                        String.valueOf(soilMoistureId.getId()));
            }
            String soilType = wc.getSoilType();
            Picklist soilTypeId = dataStore.getPicklistByCategory(soilType, SPN_SOIL_TYPE_TYPE_CODE);
            if (null != soilTypeId) {
                storeStringAttribute(SPN_SOIL_TYPE_TYPE_CODE, mRecordId, String.valueOf(soilTypeId.getId()));
            }
        }
    }

    /**
     * Harvest area and quantity of -1 are treated as 0. Yield per area is quantity / area when
     * area is non-zero, and area is stored times 10000. Example: area 4 and quantity 200 store 200
     * under 52, 50.0 under 51 and 40000.0 under 50.
     */
    private void storeWeatherAttributes(Task currentSession2, long mRecordId, TaskRecord task) {
        long havestApplicationTypeCode = 50;
        long yieldTypeCode = 51;
        long harvestTypeCode = 52;

        Harvest harvest = currentSession2.getHarvest();
        if (null != harvest) {

            double areaDeclared = harvest.getArea();
            if (areaDeclared == -1) {
                areaDeclared = 0;
            }
            double totalYield = harvest.getQuantity();
            if (totalYield == -1) {
                totalYield = 0;
            }

            double yieldPerArea = 0;
            if (areaDeclared != 0) {
                yieldPerArea = (totalYield / areaDeclared);
            }

            double totalArea = areaDeclared * 10000.0;
            storeDoubleAttribute(harvestTypeCode, mRecordId, totalYield);
            storeDoubleAttribute(yieldTypeCode, mRecordId, yieldPerArea);
            storeDoubleAttribute(havestApplicationTypeCode, mRecordId, totalArea);

        }
    }

    /**
     * Null input returns null. Otherwise it saves a new attribute with the same record and type,
     * copying data only when setValueAtt is true and never copying the value. It then copies each
     * child recursively. When setValueAtt is false, each child copy is linked to the new parent's
     * saved id. Callers then use the clone's getId().
     */
    private RecordAttribute copyAttributeTree(RecordAttribute parentAttribute, boolean setValueAtt) {
        if (null == parentAttribute) {
            return null;
        }
        RecordAttribute newOne = new RecordAttribute();
        newOne.setRecordId(parentAttribute.getRecordId());
        newOne.setTypeId(parentAttribute.getTypeId());
        if (setValueAtt) {
            newOne.setData(parentAttribute.getData());
        }
        long id = dataStore.saveRecordAttribute(newOne);
        List<RecordAttribute> childs = parentAttribute.getChildren();
        for (RecordAttribute child : childs) {
            RecordAttribute att = copyAttributeTree(child, setValueAtt);
            if (!setValueAtt) {
                // from data
                dataStore.linkChildAttribute(att.getId().longValue(), id);
            }
        }
        return newOne;
    }

    /**
     * Updates only when the record has exactly one attribute of type k. With none or several it
     * writes nothing and returns null, which is why callers fall back to findFirstAttribute.
     */
    private RecordAttribute storeStringAttributeWithRef(long k, long mRecordId, String v, long l) {
        RecordAttribute parentAtt;

        List<RecordAttribute> parentRecordAttributeList = dataStore.getAttributesByRecordAndType(mRecordId, k);
        if (parentRecordAttributeList == null || parentRecordAttributeList.size() != 1) {
            // do nothing for now.
            parentAtt = null;
        }
        else {
            parentAtt = parentRecordAttributeList.get(0);
            setAttributeValueWithRef(v, parentAtt, l);
        }
        return parentAtt;

    }

    /**
     * Same exactly-one rule as storeStringAttributeWithRef, without setting a ref id.
     */
    private RecordAttribute storeStringAttribute(long k, long mRecordId, String v) {
        RecordAttribute parentAtt;

        List<RecordAttribute> parentRecordAttributeList = dataStore.getAttributesByRecordAndType(mRecordId, k);
        if (parentRecordAttributeList == null || parentRecordAttributeList.size() != 1) {
            // do nothing for now.
            parentAtt = null;
        }
        else {
            parentAtt = parentRecordAttributeList.get(0);
            setAttributeValue(v, parentAtt);
        }
        return parentAtt;

    }

    /**
     * A value of -1 means unresolved and returns null before any lookup, so the stored attribute
     * keeps its old value.
     */
    private RecordAttribute storeServerIdAttribute(long k, long mRecordId, long v) {
        RecordAttribute parentAtt = null;
        if (v == -1) {
            return parentAtt;
        }

        List<RecordAttribute> parentRecordAttributeList = dataStore.getAttributesByRecordAndType(mRecordId, k);
        if (parentRecordAttributeList == null || parentRecordAttributeList.size() != 1) {
            // do nothing for now.
            parentAtt = null;
        }
        else {
            parentAtt = parentRecordAttributeList.get(0);
            setAttributeValue(String.valueOf(v), parentAtt);
        }
        return parentAtt;

    }

    /**
     * -1 becomes an empty string and any other value uses String.valueOf, so 3 is written as
     * "3.0". The write then follows the same exactly-one rule.
     */
    private RecordAttribute storeDoubleAttribute(long k, long mRecordId, double v) {
        String sv;
        // -1 means the server xml does not contain data
        if (v == -1) {
            sv = EMPTY;
        }
        else {
            sv = String.valueOf(v);
        }

        RecordAttribute parentAtt;
        List<RecordAttribute> parentRecordAttributeList = dataStore.getAttributesByRecordAndType(mRecordId, k);
        if (parentRecordAttributeList == null || parentRecordAttributeList.size() != 1) {
            parentAtt = null;
            // do nothing for now.
        }
        else {
            parentAtt = parentRecordAttributeList.get(0);
            setAttributeValue(sv, parentAtt);
        }
        return parentAtt;
    }

    /**
     * Null is a no-op, so callers can pass lookup results straight through.
     */
    private void setAttributeValue(String value, RecordAttribute att) {
        if (att == null) {
            return;
        }
        att.setValue(value);
        dataStore.updateRecordAttribute(att);
    }

    /**
     * Finds the type-k child under the given parent (usually a fresh clone) and sets it. A null
     * parent or a missing child writes nothing, and -1 becomes an empty string.
     */
    private void updateDoubleAttribute(long k, long mRecordId, RecordAttribute att, double v) {
        String sv;
        // -1 means the server xml does not contain data
        if (v == -1) {
            sv = EMPTY;
        }
        else {
            sv = String.valueOf(v);
        }

        if (att == null) {
            return;
        }

        att = dataStore.findChildAttribute(mRecordId, k, att.getId().longValue());
        setAttributeValue(sv, att);

    }

    /**
     * Like setAttributeValue, but also stores refKey as the attribute's ref id.
     */
    private void setAttributeValueWithRef(String value, RecordAttribute att, long refKey) {
        if (att == null) {
            return;
        }
        att.setValue(value);
        att.setRefId(Long.valueOf(refKey));
        dataStore.updateRecordAttribute(att);
    }
}
