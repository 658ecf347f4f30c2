/*
 * Exports one task record to a JSON file. It loads the task and resolves its grown crop, then
 * builds the top-level object with crop id, operation type, name and sessions. The object is
 * written under a Tasks folder in the cache, and the file path is saved back on the task. The crop
 * season found from the task's attributes is used both for grownCropID and for the harvest part of
 * the session. Any exception from building or writing propagates, and the task is saved only after
 * the file has been written.
 */
package com.welvavex.ag.nabu.export.json;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.entity.CropSeason;
import com.welvavex.ag.nabu.entity.Record2;
import com.welvavex.ag.nabu.entity.RecordAttribute;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Exports a task record, together with its grown crop and sessions, to a JSON file
 * in the cache directory and stores the file path on the task.
 */
public class TaskExporter extends BaseExporter {

    public static final String name = "name";
    public static final String operationTypeId = "operationTypeID";
    public static final String grownCropId = "grownCropID";
    public static final String lastUpdatedUtc = "lastUpdatedUTC";

    public static final String typeUnknown = "Unknown";
    public static final String typeSpraying = "Spraying";
    public static final String typeTillage = "Tillage";
    public static final String typePlanting = "Planting";
    public static final String typeHarvest = "Harvest";
    public static final String typeSpreading = "Spreading";
    public static final String typeMapping = "Mapping";
    public static final String typeSoiltest = "Soiltest";
    public static final String typeTransport = "Transport";
    public static final String typeTasks = "Tasks";

    public static final String jsonExtension = ".json";

    private static final String logTag = TaskExporter.class.getSimpleName();

    /**
     * Record key of the task to export, set once in the constructor and used both to load the
     * record and to name the file.
     */
    private long taskId = -1;

    public TaskExporter(Context context, long recordId) {
        super(context);
        taskId = recordId;
    }

    /**
     * Returns false only when no record exists for taskId; every other outcome is true or an
     * exception.
     */
    public boolean exportTask() throws Exception {
        boolean status = false;
        Record2 task = database.getRecordById(taskId);

        if (task != null) {
            long taskTypeId = task.getDefinitionKey();
            CropSeason cropSeason = findGrownCrop();
            long categoryId = task.getGroupKey();
            String organizationCode = task.getOrganizationCode();

            JSONObject jsonObj = new JSONObject();
            // A result of -1 leaves grownCropID out of the JSON, while the same crop season,
            // possibly null, is still passed on to the session builder.
            long cropId = new CropSeasonExporter(context).syncCropSeasonField(cropSeason, categoryId,
                    organizationCode);
            if (cropId != -1L) {
                jsonObj.put(grownCropId, cropId);
            }
            jsonObj.put(operationTypeId, taskTypeId);
            // The task's notes are written as its name.
            jsonObj.put(name, task.getNotes());

            SessionJsonBuilder sessionBuilder = new SessionJsonBuilder(context);
            JSONArray sessionArray = sessionBuilder.buildSessionArray(task, cropSeason);
            jsonObj.put(SessionJsonBuilder.sessions, sessionArray);
            String filePath = writeJsonFile(jsonObj.toString());
            // The task's label stores the absolute path of the written file, so the record points
            // at its export once saved.
            task.setLabel(filePath);
            task.setCount(5);
            database.saveRecord(task);
            status = true;

            Log.i(logTag, "task json = " + jsonObj.toString());
        }

        return status;
    }
    private String writeJsonFile(String jsonStr) throws IOException {
        Writer fileWriter = null;
        OutputStreamWriter outWriter = null;
        FileOutputStream out = null;
        File tasksDir;

        Date date = new Date();
        // The name has one-second resolution in the default time zone and ends with the task id,
        // so exports of different tasks in the same second write separate files.
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(date.getTime()) + "_" + taskId;

        try {
            // The external cache is preferred, and getExternalCacheDir returns null when shared
            // storage isn't available, in which case the internal cache is used.
            File baseDir = context.getApplicationContext().getExternalCacheDir();
            if(baseDir == null) {
                baseDir = context.getApplicationContext().getCacheDir();
            }
            tasksDir = new File(baseDir.getAbsolutePath() + File.separator + typeTasks + File.separator);
            File json = new File(tasksDir, fileName + jsonExtension);
            // FileOutputStream creates the file anyway, so createNewFile only matters for the
            // first export into a new folder.
            if(!tasksDir.exists()) {
                tasksDir.mkdirs();
                json.createNewFile();
            }
            out = new FileOutputStream(json);
            outWriter = new OutputStreamWriter(out);
            fileWriter = new BufferedWriter(outWriter);
            fileWriter.write(jsonStr);
            return json.getAbsolutePath();
        } finally {
            // Closing the BufferedWriter flushes the text and closes the streams it wraps. The
            // later closes are no-ops on closed streams but still release the streams if building
            // a wrapper failed.
            if(fileWriter != null) {
                fileWriter.close();
            }
            if(outWriter != null) {
                outWriter.close();
            }
            if(out != null) {
                out.close();
            }
        }
    }

    /**
     * Reads the first type-14 attribute of the task, parses it as a record key and loads that crop
     * season. Returns null when the attribute is missing or the key parses to -1.
     */
    private CropSeason findGrownCrop() {
        CropSeason cropSeason = null;
        RecordAttribute item = findFirstByType(taskId, 14);
        if (item != null) {
            long id = recordManager.parseRecordKey(item.getValue());
            if (id != -1L) {
                cropSeason = database.getCropSeasonById(id);
            }
        }

        return cropSeason;
    }
}
