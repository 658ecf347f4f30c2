/*
 * Resolves the server id of the grown crop that links a crop season to a field.
 * syncCropSeasonField makes sure the season and the field each have a server key, creating them
 * through a SyncTask. If the matching background sync thread is running, it waits for it first. It
 * then looks up the grown crop locally, fetches the field's grown crops from the server, and adds
 * a new one if it is still missing. -1 is returned when no field key is available or no grown crop
 * can be obtained.
 */
package com.welvavex.ag.nabu.export.json;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.crops.request.CropSeasonData;
import com.welvavex.ag.nabu.field.sync.FieldRecord;
import com.welvavex.ag.nabu.a.growncrop.GrownCropService;
import com.welvavex.ag.nabu.a.growncrop.request.GrownCropRequest;
import com.welvavex.ag.nabu.entity.CropSeason;
import com.welvavex.ag.nabu.entity.Farm;
import com.welvavex.ag.nabu.entity.Field;
import com.welvavex.ag.nabu.entity.GrownCrop;
import com.welvavex.ag.nabu.sync.SyncTask;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class CropSeasonExporter extends BaseExporter {
	private static final String TAG = CropSeasonExporter.class.getSimpleName();
	
	public CropSeasonExporter(Context context) {
		super(context);
	}
	
	/**
	 * Same wait-then-reload pattern as the field sync: after the join, the season is reread by id
	 * and created only if it is still unsynced. The server key is read from getFarmId().
	 */
	private long syncCropSeason(CropSeason seasonPlan, String token) throws Exception {
		long seasonKey = seasonPlan.getFarmId();
		if(AndroidUtils.isThreadRunning("CropSeason sync thread")) {
			Log.i(TAG,"syncCropSeason thread running");
			AndroidUtils.getThread("CropSeason sync thread").join();
			CropSeason season = database.getCropSeasonById(seasonPlan.getId());
			seasonKey = season.getFarmId();
			if(!isSynced(seasonKey, season.getStatus())) {
				seasonKey = createCropSeason(season, token);
			} else {
				Log.i(TAG,"CropSeason synced in background thread");
			}
		} else {
			seasonKey = createCropSeason(seasonPlan, token);
		}
		return seasonKey;
	}
	
	/**
	 * The start and end dates must be non-null, because getTime() is called on both. After a
	 * successful sync the record's crop season id is returned, otherwise -1.
	 */
	private long createCropSeason(CropSeason seasonPlan, String token) throws Exception {
		long seasonKey;
		CropSeasonData record = new CropSeasonData(seasonPlan.getCropId(), seasonPlan.getStartDate().getTime(),
				seasonPlan.getEndDate().getTime(), seasonPlan.getYear(), seasonPlan.getId(), token);
		SyncTask task = new SyncTask(syncManager, record, token);
		boolean isRecordSynced = task.start(false);
		if(isRecordSynced) {
			seasonKey = record.getCropSeasonId();
		} else {
			seasonKey = -1;
			Log.e(TAG,"createCropSeason - " + seasonPlan.getId()+ "cropseason not synced");
		}
		return seasonKey;
	}
	
	/**
	 * After the join, the field is reread so that a server id stored by the background thread is
	 * used instead of creating a duplicate field.
	 */
	private long syncField(Field field, String token) throws Exception {
		long fieldKey = field.getServerId();
		if(AndroidUtils.isThreadRunning("CFF sync thread")) {
			Log.i(TAG,"syncField thread running");
			AndroidUtils.getThread("CFF sync thread").join();
			Field field2 = database.getFieldById(field.getId());
			fieldKey = field2.getServerId();
			if(!isSynced(fieldKey, field2.getStatus())) {
				fieldKey = createField(field2, token);
			} else {
				Log.i(TAG,"Field synced in background thread");
			}
		} else {
			fieldKey = createField(field, token);
		}
		return fieldKey;
	}
	
	/**
	 * The farm loaded by the field's farm key must exist, since its id and owner id go into the
	 * FieldRecord. The record's id after a successful sync becomes the field key.
	 */
	private long createField(Field field, String token) throws Exception {
		long fieldKey;
		Farm farm = database.getFarmById(field.getFarmKey());
		FieldRecord record = new FieldRecord(null, field.getName(), farm.getId(), farm.getOwner().getId(), farm.getId(), 1);
		SyncTask task = new SyncTask(syncManager, record, token);
		boolean isRecordSynced = task.start(false);
		if(isRecordSynced) {
			fieldKey = record.getId();
		} else {
			fieldKey = -1;
			Log.e(TAG,"createField - " + field.getName() + "field not synced");
		}
		return fieldKey;
	}

	/**
	 * A null season leaves seasonKey at -1, and that value is still passed to the grown crop
	 * lookup. fieldKey is the local field id, and -1 skips the field entirely. The area defaults
	 * to 0 when the field has none. If field creation fails, fieldId stays -1 and the method
	 * returns -1.
	 */
	public long syncCropSeasonField(CropSeason season, long fieldKey, String token) throws Exception {
		long seasonKey = -1;
		if(season!=null) {
			seasonKey = season.getFarmId();
			if(!isSynced(seasonKey, season.getStatus())) {
				seasonKey = syncCropSeason(season, token);
			}
		}
		long fieldId = -1;
		double finalArea = 0;
		if(fieldKey != -1) {
			Field field = database.getFieldById(fieldKey);
			fieldId = field.getServerId();
			if(field.getAreaValue()!=null) {
				finalArea = field.getAreaValue();
			}
			if(!isSynced(fieldId, field.getStatus())) {
				fieldId = syncField(field, token);
			}
		}
		if(fieldId!=-1) {
			GrownCrop grownCrop = findOrSyncSeasonField(fieldId, seasonKey, finalArea, token);
			if(grownCrop!=null) {
				return grownCrop.getId();
			}
		}
		return -1;
	}

	/**
	 * Uses three stages: the local database, then a server fetch of the field's grown crops
	 * followed by a second local lookup, then adding a new grown crop. The add is used when the
	 * fetch returns false or the second lookup still misses. Network errors propagate to the
	 * caller.
	 */
	private GrownCrop findOrSyncSeasonField(long fieldId, long seasonKey, double finalArea, String token) throws UnknownHostException, IOException, JSONException {
		GrownCrop grownCrop  = database.getGrownCrop(fieldId, seasonKey);
		if(grownCrop==null) {
			GrownCropService service = new GrownCropService(context);
			Session session = Session.getInstance(context);
			if(service.getGrownCropsByFieldId(session, token, fieldId)) {
				grownCrop  = database.getGrownCrop(fieldId, seasonKey);
				if(grownCrop==null) {
					grownCrop = addAndFetchGrownCrop(fieldId, seasonKey,
							finalArea, token, session, service);
				}
			} else {
				grownCrop = addAndFetchGrownCrop(fieldId, seasonKey,
						finalArea, token, session, service);
			}
		}
		return grownCrop;
	}

	/**
	 * After a successful add, the grown crop is read back from the database by field id and season
	 * key. null is returned when the add reports failure or no row is found.
	 */
	private GrownCrop addAndFetchGrownCrop(long fieldId, long seasonKey,
			double finalArea, String token, Session session,
			GrownCropService service) throws ClientProtocolException, SocketException, IOException, JSONException {
		GrownCropRequest request = new GrownCropRequest(fieldId, seasonKey, finalArea, token);
		if(service.addGrownCrop(request, session)) {
			return database.getGrownCrop(fieldId, seasonKey);
		}
		return null;
	}
	
}
