package com.welvavex.ag.nabu.logs.message;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pairs a log type constant with its text payload so the two can be sent together as one JSON
 * object.
 */
public class LogMessage {
    public static final int TYPE_UPDATE_LOG = 1;
    public static final int TYPE_DCM_DIAG_LOG = 2;
    public static final int TYPE_DCM_SETUP_LOG = 3;

    private static final String UPDATE_LOG_NAME = "UpdateLog";
    private static final String DCM_DIAG_LOG_NAME = "DCMDiagLog";
    private static final String DCM_SETUP_LOG_NAME = "DCMSetupLog";

    private static final String LOG_TYPE_KEY = "LogType";
    private static final String LOG_DATA_KEY = "LogData";

    /*
     * The log type, it can be one of the constant defined in this file
     */
    private int logType = 0;

    /*
     * Assume that the log data is always string type
     */
    private String logData = null;

    /**
     * Constructor of LogMessage
     */
    public LogMessage(int type) {
        logType = type;
    }

    public void setLogData(String data) {
        logData = data;
    }

    public String getLogData() {
        return logData;
    }

    /**
     * Convert message to JSON string.
     * 
     * @return JSON string, {"LogType" : "UpdateLog", "LogData" : "..."}
     */
    public String toJson() {
        JSONObject jsonObj = new JSONObject();

        try {
            // A type other than the three constants writes no "LogType" key, and only "LogData" is
            // emitted.
            switch (logType) {
            case TYPE_UPDATE_LOG:
                jsonObj.put(LOG_TYPE_KEY, UPDATE_LOG_NAME);
                break;
            case TYPE_DCM_DIAG_LOG:
                jsonObj.put(LOG_TYPE_KEY, DCM_DIAG_LOG_NAME);
                break;
            case TYPE_DCM_SETUP_LOG:
                jsonObj.put(LOG_TYPE_KEY, DCM_SETUP_LOG_NAME);
                break;
            }

            // When no data was set, org.json drops a key put with a null value, so the output has
            // no "LogData" either.
            jsonObj.put(LOG_DATA_KEY, logData);
        } catch (JSONException e) {
            // On a JSONException the object built so far is still returned.
            Log.e("ACDC", e.getMessage(), e);
        }

        return jsonObj.toString();
    }
}
