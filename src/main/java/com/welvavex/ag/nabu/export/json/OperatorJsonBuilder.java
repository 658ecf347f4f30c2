/*
 * Converts a task's operators into JSON objects that hold each operator's server-side id and a
 * duration. The id is used as stored or, if not synced, obtained after waiting for a running
 * operator sync thread, and otherwise by syncing the operator directly. Durations come from the
 * attribute at the same list position as the operator.
 */
package com.welvavex.ag.nabu.export.json;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.cloud.operator.model.OperatorRecord;
import com.welvavex.ag.nabu.entity.Operator;
import com.welvavex.ag.nabu.entity.RecordAttribute;
import com.welvavex.ag.nabu.sync.SyncTask;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the "operators" JSON array for a task session. Each operator is resolved to a
 * server-side id, and its duration is read out of the corresponding attribute.
 */
public class OperatorJsonBuilder extends BaseExporter {

    public static final String operatorId = "operatorID";
    public static final String duration = "duration";

    private static final String logTag = OperatorJsonBuilder.class.getSimpleName();

    public OperatorJsonBuilder(Context context) {
        super(context);
    }

    /**
     * Resolves the server-side operator id, waiting for a running background sync first.
     */
    private long resolveOperatorId(Operator operator, String organizationCode) throws Exception {
        // Every branch replaces this value. After the background thread is joined the operator is
        // reloaded and synced directly only if still unsynced; with no thread running it is synced
        // at once.
        long serverId = operator.getUserId();
        if (AndroidUtils.isThreadAlive("Operator sync thread")) {
            Log.i(logTag, "Operator sync thread running");
            Thread operatorSyncThread = AndroidUtils.getThread("Operator sync thread");
            operatorSyncThread.join();
            operator = database.getOperatorById(operator.getOperatorId());
            serverId = operator.getUserId();
            if (!isSynced(serverId, operator.getStatus())) {
                serverId = syncOperator(operator, organizationCode);
            } else {
                Log.i(logTag, "Operator synced in background thread");
            }
        } else {
            serverId = syncOperator(operator, organizationCode);
        }
        return serverId;
    }

    /**
     * Sends an OperatorRecord built from the operator's fields and local id. On success the remote
     * id read from the record is returned, otherwise -1, which the caller writes into the JSON
     * unchanged.
     */
    private long syncOperator(Operator operator, String organizationCode) throws Exception {
        OperatorRecord operatorRecord = new OperatorRecord(organizationCode, operator.getLastName(),
                operator.getEmail(), operator.getPhone(), operator.getActive(), operator.getLanguage(),
                operator.getOrganization().getCode(), operator.getOperatorId(), 1,
                operator.getRate());
        if (new SyncTask(syncManager, operatorRecord, organizationCode).start(false)) {
            return operatorRecord.getRemoteId();
        }
        Log.e(logTag, "getOperatorJSONRequest - " + operator.getLastName() + " operator not synced");
        return -1L;
    }

    public JSONArray buildOperatorArray(List<Operator> operatorList, List<RecordAttribute> recordAttributeList,
            String organizationCode) throws Exception {
        JSONArray jsonArray = new JSONArray();
        if (operatorList == null || operatorList.size() == 0) {
            return jsonArray;
        }

        // index pairs each operator with the attribute at the same position. recordAttributeList
        // must therefore be ordered like operatorList and be at least as long, or get throws
        // IndexOutOfBoundsException.
        int index = 0;
        for (Operator operator : operatorList) {
            JSONObject jsonObj = new JSONObject();
            long serverId = operator.getUserId();
            if (!isSynced(serverId, operator.getStatus())) {
                serverId = resolveOperatorId(operator, organizationCode);
            }
            jsonObj.put(operatorId, serverId);

            double durationHr = 0d;

            RecordAttribute attribute = recordAttributeList.get(index);
            // Duration is read from the last child of type 46 under that attribute and written
            // unconverted; a blank or absent value gives 0.
            int durationKey = 46;
            RecordAttribute durationAttribute = findLastByType(attribute, durationKey);
            if (durationAttribute != null) {
                String durationStr = durationAttribute.getValue();
                if (durationStr != null && durationStr.trim().length() != 0) {
                    durationHr = Double.parseDouble(durationStr);
                }
            }

            jsonObj.put(duration, durationHr);
            jsonArray.put(jsonObj);
            index++;
        }

        return jsonArray;
    }
}
