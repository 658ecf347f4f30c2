/*
 * Uploads pending local material changes to the server on a named background thread and broadcasts
 * whether the run succeeded. startMaterialSync starts run on a thread named THREAD_NAME unless
 * AndroidUtils reports one already running. run skips the hourly interval check when the database
 * has pending materials; otherwise the scheduler decides whether the run goes ahead. Pending rows
 * are sent first as deletes (sync state 4), then as creates (sync state 1). Each row is copied
 * into one reused MaterialRecord and handed to one reused SyncTask, after which
 * uploadPendingChanges makes the upload call. Any run that passes the gate marks the material
 * service updated, which schedules the next alarm, and sends a broadcast with a status of 1 or 0.
 */
package com.welvavex.ag.nabu.sync.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welvavex.ag.nabu.activity.NabuSettingsActivity;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.sync.model.MaterialRecord;
import com.welvavex.ag.nabu.entity.Chemical;
import com.welvavex.ag.nabu.entity.Fertilizer;
import com.welvavex.ag.nabu.entity.Lime;
import com.welvavex.ag.nabu.entity.Material;
import com.welvavex.ag.nabu.entity.NutrientFertilizer;
import com.welvavex.ag.nabu.entity.Seed;
import com.welvavex.ag.nabu.resource.NutrientData;
import com.welvavex.ag.nabu.sync.SyncManager;
import com.welvavex.ag.nabu.sync.SyncTask;
import com.welvavex.ag.nabu.sync.receiver.DataBackgroundReceiever;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Thread to sync Material with GEO
 */
public class MaterialSyncThread implements Runnable {
    /**
     * @param context - context
     * @param userId - GEO user Id
     */
    public MaterialSyncThread(final Context context, final String userId) {
        // Each collaborator comes from its class's getInstance accessor. The context is kept for
        // the scheduler lookup, unit conversion and broadcasts done in run.
        this.database = DataManager.getInstance(context);
        this.webClient = Session.getInstance(context);
        this.syncManager = SyncManager.getInstance(context);
        this.context = context;
        this.ownerId = userId;
    }

    /**
     * Start Material sync thread
     */
    public void startMaterialSync() {
        // Duplicate runs are avoided by thread name: if a thread with this name is running, this
        // call only logs, so the request is dropped rather than queued.
        boolean threadRunning = AndroidUtils.isThreadRunning(THREAD_NAME);
        if (threadRunning) {
            Log.e(TAG, "startMaterialSync thread already runing");
        } else {
            // The thread must carry THREAD_NAME so that the check above finds it, and so that
            // BackgroundServiceScheduler.stopSyncThreads can join it by name.
            Thread materialThread = new Thread(this, THREAD_NAME);
            materialThread.start();
        }
    }

    @Override
    public void run() {
        boolean success = false;
        // Pending local changes take priority: when there are any, the hourly gate below is
        // skipped entirely.
        boolean needToUpload = this.database.hasPendingMaterials(this.ownerId);
        BackgroundServiceScheduler scheduler = BackgroundServiceScheduler.getInstance(this.context);
        if (needToUpload) {
            Log.i(TAG, "MaterialSync thread need to run");
        } else if (!scheduler.isServiceCanRun(BackgroundServiceScheduler.MATERIAL_SERVICE_TYPE)) {
            Log.i(TAG, "MaterialSync thread not need to run");
            return;
        }
        try {
            // The refresh result seeds success until the upload outcome replaces it. A refresh
            // IOException is printed and the sync carries on.
            success = this.webClient.refreshSession(this.ownerId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Upload data
        if (needToUpload) {
            // One record and one task serve every row in both loops. Each row overwrites the
            // fields it sets, and start(false) is called again on the same task, so fields a row
            // does not set keep whatever an earlier row left in them.
            MaterialRecord record = null;
            try {
                SyncTask task = null;
                try { // Delete (sync state 4)
                    List<Material> materialsToDelete = this.database.getMaterials(this.ownerId, 4);
                    if (materialsToDelete.size() > 0) {
                        Log.i(TAG, "Material Delete count:" + materialsToDelete.size());
                    }
                    for (Material material : materialsToDelete) {

                        // A delete needs only the local id and category 4. The Long id is narrowed
                        // to int here.
                        int materialId = material.getId().intValue();
                        if (record == null) {
                            record = new MaterialRecord(materialId, 4);
                        } else {
                            record.setLocalId(materialId);
                            record.setCategory(4);
                        }
                        if (task == null) {
                            task = new SyncTask(this.syncManager, record, this.ownerId);
                        } else {
                            task.setMaterialRecord(record);
                        }
                        task.start(false);
                    }
                    // Create (sync state 1)
                    List<Material> materialsToCreate = this.database.getMaterials(this.ownerId, 1);
                    if (materialsToCreate.size() > 0) {
                        Log.i(TAG, "Material Create count:" + materialsToCreate.size());
                    }
                    for (Material material : materialsToCreate) {

                        // The material's type id selects the detail branch below: 1 is seed, 2
                        // fertilizer, 3 lime and 4 chemical. Any other type is sent with only the
                        // common material fields.
                        long materialtype = material.getTypeId();
                        int materialId = material.getId().intValue();

                        double targetApplicationRate = material.getTargetApplicationRate();
                        // convert targetApplicationRate before migrating to
                        // record object
                        double convertTargetApplicationRate = NabuSettingsActivity
                                .parseConvertedValue(this.context,
                                        7,
                                        String.valueOf(targetApplicationRate),
                                        2, -1);

                        // Only the first row in this run builds the record through the
                        // constructor. If a delete already created it, the setters refill every
                        // common field and switch the category from 4 to 1.
                        if (record == null) {
                            record = new MaterialRecord(this.ownerId, material.getName(), material.getFormId()
                                    .longValue(), material.getUnitId().longValue(), material.getRateUnitId()
                                    .longValue(), material.getDensity().doubleValue(),
                                    convertTargetApplicationRate, materialtype, material.getId()
                                            .longValue(), 1);
                        } else {
                            record.setCategory(1);
                            record.setLabel(this.ownerId);
                            record.setName(material.getName());
                            record.setFormId(material.getFormId().longValue());
                            record.setPurchaseUofmId(material.getUnitId().longValue());
                            record.setAppliedUofmId(material.getRateUnitId().longValue());
                            record.setDensity(material.getDensity().doubleValue());
                            record.setTargetRate(convertTargetApplicationRate);
                            record.setTypeId(materialtype);
                            record.setLocalId(material.getId().longValue());

                        }
                        record.setJsonData(material.getJsonData());

                        // add the details of the specific material type
                        if (materialtype == 2) {
                            Fertilizer fertilizer = null;
                            fertilizer = this.database.getFertilizer(this.ownerId, 1,
                                    materialId);
                            // The fertilizer is looked up with state 1 and the material's id. Its
                            // rate replaces the density that was just copied from the material.
                            record.setDetailId(fertilizer.getId().longValue());
                            record.setDensity(fertilizer.getRate().doubleValue());
                            List<NutrientFertilizer> nutrientFertList = this.database
                                    .getNutrientFertilizers(fertilizer.getId()
                                            .longValue(), this.ownerId);
                            // When there are no nutrient rows, an empty nutrient list is set for
                            // this material.
                            if (nutrientFertList != null && nutrientFertList.size() != 0) {
                                List<NutrientData> nutDataList = new ArrayList<NutrientData>(
                                        nutrientFertList.size());

                                // Each nutrient row becomes a NutrientData carrying the nutrient
                                // id, the amount and the row's own id; the first constructor
                                // argument is passed as null.
                                for (NutrientFertilizer nutFertilizer : nutrientFertList) {
                                    NutrientData nutData = new NutrientData(null,
                                            nutFertilizer.getNutrientId().longValue(),
                                            nutFertilizer.getAmount().doubleValue());
                                    nutData.setId(nutFertilizer.getId().longValue());

                                    nutDataList.add(nutData);
                                }
                                record.setNutrients(nutDataList);
                            } else {
                                record.setNutrients(new ArrayList<NutrientData>());
                            }
                        } else if (materialtype == 3) {
                            Lime limeobj = this.database.getLime(this.ownerId, 1,
                                    materialId);
                            // A lime stored on the device carries no type or class id; the record
                            // keeps the material's.
                            if (limeobj.getTypeId() != null) {
                                record.setTypeId(limeobj.getTypeId().longValue());
                            }
                            record.setSubTypeId(limeobj.getSubTypeId().longValue());
                            if (limeobj.getClassId() != null) {
                                record.setClassId(limeobj.getClassId().longValue());
                            }
                            // The lime's active flag is what gets stored as the record's sub type.
                            record.setSubType(limeobj.getActive().booleanValue());
                            record.setDetailId(limeobj.getId().longValue());

                        } else if (materialtype == 1) {
                            Seed seed = this.database.getSeed(this.ownerId, 1,
                                    materialId);
                            // SEED has no column for the seed type, so a loaded seed carries none.
                            if (seed.getSeedTypeId() != null) {
                                record.setSeedTypeId(seed.getSeedTypeId().longValue());
                            }
                            // For seeds, the seed's crop (its site id) is sent as the master crop.
                            record.setMasterCropId(seed.getSiteId().longValue());
                            record.setMasterCropName(seed.getLabel());
                        } else if (materialtype == 4) {
                            Chemical chemicalobj = this.database.getChemical(this.ownerId,
                                    1, materialId);
                            // CHEMICAL has no columns for the type, sub type and class, so a loaded
                            // chemical carries none and the record keeps the material's type.
                            if (chemicalobj.getTypeId() != null) {
                                record.setTypeId(chemicalobj.getTypeId());
                                record.setSubTypeId(chemicalobj.getSubTypeId());
                                record.setClassId(chemicalobj.getClassId());
                            }
                            record.setDetailId(chemicalobj.getId().longValue());
                        }
                        // The same create-or-reuse pattern as the delete loop, so one task is
                        // started once per created material.
                        if (task == null) {

                            task = new SyncTask(this.syncManager, record, this.ownerId);
                        } else {

                            task.setMaterialRecord(record);
                        }
                        task.start(false);
                    }
                    // The upload call runs only after every row has been handed to the task. An
                    // exception in either loop skips it and leaves success false.
                    success = uploadPendingChanges();
                } catch (Exception exp) {
                    Log.e(TAG, "Exception ", exp);
                    success = false;
                }
            } finally {
            }
        }

        else {
            // When nothing was pending but the interval allowed the run, the upload call is still
            // made.
            success = uploadPendingChanges();
        }
        // This runs on every path past the gate, whether the run failed or not. Passing false sets
        // the next alarm SYNC_INTERVAL_MS ahead: marked at 10,000,000 ms, the alarm fires at
        // 13,600,000 ms. The stored time also restarts the interval check.
        scheduler.markServiceUpdated(BackgroundServiceScheduler.MATERIAL_SERVICE_TYPE, false);
        sendSyncBroadcast(this.context, success ? 1 : 0);
    }

    /**
     * Upload pending Material to GEO
     * 
     * @return true if successful
     */
    private boolean uploadPendingChanges() {
        // Network errors are logged and returned as false instead of being thrown, so run always
        // reaches its marking and broadcast.
        boolean result = false;
        try {
            result = this.webClient.uploadMaterials(this.ownerId);

        } catch (UnknownHostException ex) {
            Log.e(TAG, "Exception ", ex);

        } catch (IOException ex) {
            Log.e(TAG, "Exception ", ex);
        } finally {
        }
        return result;
    }

    /**
     * The broadcast uses the same action as the other sync threads. The material service type
     * under SERVICE_TYPE_KEY tells it apart from theirs.
     */
    private static void sendSyncBroadcast(final Context c, final int status) {
        Intent intent = new Intent(DataBackgroundReceiever.ACTION_DATA_UPDATE);
        intent.putExtra("success_status", status);
        intent.putExtra(BackgroundServiceScheduler.SERVICE_TYPE_KEY,
                BackgroundServiceScheduler.MATERIAL_SERVICE_TYPE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        c.sendBroadcast(intent);
    }

    private static final String TAG = MaterialSyncThread.class.getSimpleName();
    public static final String THREAD_NAME = "Material sync thread";
    /**
     * The user id given to the constructor. It is used for every database query and the session
     * refresh, and as the record's label.
     */
    private final transient String ownerId;
    private transient DataManager database = null;
    private transient Session webClient = null;
    private transient SyncManager syncManager = null;
    private transient Context context = null;
}
