package com.welvavex.ag.nabu.task;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.entity.Record2;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Turns a JSON array of tasks into TaskRecords. Tasks that the local DataManager reports as
 * current are skipped.
 */
public class TaskJsonParser extends BaseParser {

	public final static String KEY_ID = "iD" ;
	public final static String KEY_NAME = "name" ;
	public final static String KEY_OPERATION_TYPE = "operationType" ;
	public final static String KEY_GROWN_CROP_ID = "grownCropID" ;
	public final static String KEY_START_DATE_UTC = "startDateUTC" ;
	public final static String KEY_END_DATE_UTC = "endDateUTC" ;
	public final static String KEY_TOTAL_AREA = "totalArea" ;
	public final static String KEY_DURATION = "duration" ;
	public final static String KEY_CLIENT_ID = "clientID" ;
	public final static String KEY_CLIENT_NAME = "clientName" ;
	public final static String KEY_FARM_ID = "farmID" ;
	public final static String KEY_FARM_NAME = "farmName" ;
	public final static String KEY_FIELD_ID = "fieldID" ;
	public final static String KEY_FIELD_NAME = "fieldName" ;
	public final static String KEY_CROP_SEASON_ID = "cropSeasonID" ;
	public final static String KEY_CROP_ID = "cropID" ;
	public final static String KEY_CROP_NAME = "cropName" ;
	public final static String KEY_HARVEST_YEAR = "harvestYear" ;
	public final static String KEY_UPDATE_UTC = "updateUTC" ;
	public final static String KEY_INSERT_UTC = "insertUTC" ;
	public final static String KEY_IS_LICENSED = "isLicensed" ;
	/**
	 * The update and insert timestamps have different fraction widths, seven digits against four,
	 * so each has its own pattern. The start and end dates use parseDate without a pattern.
	 */
	private static final String UPDATE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'";
	private static final String INSERT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSS'Z'";
	private static final String TAG = "ACDC";

	/**
	 * Returns null for null or empty input and when the session has no user name. Otherwise it
	 * returns a list that leaves out the skipped tasks. After a JSONException it holds only the
	 * tasks parsed before the failure.
	 */
	public final List<TaskRecord> parseTasks (String json, Context cxt, String userName){

		List<TaskRecord> result = null;
		if (json == null || json.length() == 0 ) {
			Log.i(TAG, "readAllTask json string is null");
			return result;
		}	
		try {
			Session session = Session.getInstance(cxt);
			if (session.getUserName() == null) {
				Log.e(TAG, "readAllTask  no user name found");
			} else {
				JsonArrayWrapper tasks = new JsonArrayWrapper(json);
				int len = tasks.length();
				// The list is sized to the array length, but skipped tasks can leave it shorter.
				result = new ArrayList<TaskRecord>(len);
				JsonObjectWrapper taskWrapper = null;
				for (int i = 0; i < len; i++) {
					// Each array element is read as a string and then parsed again as an object.
					taskWrapper = new JsonObjectWrapper(tasks.getString(i));
					TaskRecord task = parseTask (taskWrapper, userName, 
							AndroidUtils.parseDate(taskWrapper.getString(TaskJsonParser.KEY_START_DATE_UTC)), 
							AndroidUtils.parseDate(taskWrapper.getString(TaskJsonParser.KEY_END_DATE_UTC)), cxt);
					if (task != null) {
						result.add(task);
					}
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "paser error", e);
		}
		return result;
	}

	private void recordSync (DataManager dm, long key) {
		dm.deleteRecordAttributes(key);
	}

	/**
	 * Returns null when the task is up to date or when a JSONException occurs before the record is
	 * created. A JSONException after creation returns the record with only the fields set so far.
	 */
	public TaskRecord parseTask (JsonObjectWrapper taskWrapper, String userName,
			Date startDate, Date endDate, Context cxt ) {
		TaskRecord retVal = null;
		long recordId = -1;
		try {
			DataManager dm = DataManager.getInstance(cxt);
			String taskId = taskWrapper.getString(KEY_ID);
			Record2 rc = dm.getRecord(taskId);
			recordId = rc != null ? rc.getKey() : -1;

			Date updateDate = AndroidUtils.parseDate(taskWrapper.getString(TaskJsonParser.KEY_UPDATE_UTC), TaskJsonParser.UPDATE_DATE_FORMAT);
			// The comparison uses the update time in milliseconds for this task id and user. A
			// match stops parsing before any record is created.
			if (dm.isTaskUpToDate(taskId , userName, updateDate.getTime() )) {
				Log.i(TAG , "Already Same Task in DB:" + taskId);
				return retVal;
			}
			retVal = new TaskRecord ();
			retVal.setTaskId(taskId);
			retVal.setUserName(userName);
			retVal.setName(taskWrapper.getString(TaskJsonParser.KEY_NAME));
			retVal.setOperationType(taskWrapper.getString(KEY_OPERATION_TYPE));
			retVal.setGrownCropId(taskWrapper.getLong(KEY_GROWN_CROP_ID));
			retVal.setStartDate(startDate);
			retVal.setEndDate(endDate);
			// A missing area or duration becomes 0, not the -1 default in TaskRecord.
			retVal.setTotalArea(taskWrapper.getDouble(KEY_TOTAL_AREA, 0d));
			retVal.setDuration(taskWrapper.getDouble(KEY_DURATION, 0.0d));
			retVal.setClientId(taskWrapper.getLong(KEY_CLIENT_ID));
			retVal.setClientName(taskWrapper.getString(TaskJsonParser.KEY_CLIENT_NAME));
			retVal.setFarmId(taskWrapper.getLong(KEY_FARM_ID));
			retVal.setFarmName(taskWrapper.getString(KEY_FARM_NAME));
			retVal.setFieldId(taskWrapper.getLong(KEY_FIELD_ID));
			retVal.setFieldName(taskWrapper.getString(KEY_FIELD_ID));
			retVal.setCropSeasonId(taskWrapper.getLong(TaskJsonParser.KEY_CROP_SEASON_ID));
			retVal.setCropId(taskWrapper.getLong(KEY_CROP_ID));
			retVal.setCropName(taskWrapper.getString(TaskJsonParser.KEY_CROP_NAME));
			retVal.setHarvestYear(taskWrapper.getLong(KEY_HARVEST_YEAR));
			retVal.setUpdateDate(updateDate);
			retVal.setInsertDate(AndroidUtils.parseDate(taskWrapper.getString(TaskJsonParser.KEY_INSERT_UTC), TaskJsonParser.INSERT_DATE_FORMAT));
			retVal.setLicensed(taskWrapper.getBoolean(KEY_IS_LICENSED));
		} catch (JSONException e) {
			Log.e(TAG, "paser error", e);
		}
		return retVal;
	}


}
