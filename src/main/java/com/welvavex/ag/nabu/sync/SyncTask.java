package com.welvavex.ag.nabu.sync;

import android.util.Log;

import com.welvavex.ag.nabu.core.asset.model.AssetRecord;
import com.welvavex.ag.nabu.field.sync.ClientRequest;
import com.welvavex.ag.nabu.field.sync.FarmRequest;
import com.welvavex.ag.nabu.field.sync.FieldRecord;
import com.welvavex.ag.nabu.model.item.CostItem;
import com.welvavex.ag.nabu.crops.request.CropSeasonData;
import com.welvavex.ag.nabu.crops.request.OrgCropData;
import com.welvavex.ag.nabu.a.m.model.JobTitleData;
import com.welvavex.ag.nabu.sync.model.MaterialRecord;
import com.welvavex.ag.nabu.cloud.operator.model.OperatorRecord;
import com.welvavex.ag.nabu.entity.Asset;
import com.welvavex.ag.nabu.entity.Boundary;
import com.welvavex.ag.nabu.entity.Chemical;
import com.welvavex.ag.nabu.entity.Client;
import com.welvavex.ag.nabu.entity.CropSeason;
import com.welvavex.ag.nabu.entity.Crop;
import com.welvavex.ag.nabu.entity.Farm;
import com.welvavex.ag.nabu.entity.Fertilizer;
import com.welvavex.ag.nabu.entity.Field;
import com.welvavex.ag.nabu.entity.JobTitle;
import com.welvavex.ag.nabu.entity.Lime;
import com.welvavex.ag.nabu.entity.Material;
import com.welvavex.ag.nabu.entity.NutrientFertilizer;
import com.welvavex.ag.nabu.entity.Operator;
import com.welvavex.ag.nabu.entity.Record;
import com.welvavex.ag.nabu.entity.Seed;
import com.welvavex.ag.nabu.entity.Product;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Runs the sync of one record against the web service, either on a new named thread (foreground)
 * or on the caller's thread (background). The kind of record is picked by whichever constructor or
 * setter ran last, and execute() dispatches on it. Every save and delete path ends with exactly
 * one onSyncComplete call from its finally block. Status codes used throughout are 0 success, 1
 * network failure, 2 rejected or bad JSON, and -1 not attempted. Record status 1 means a new
 * insert and 4 means a delete. A sync id of -1 means the server has never acknowledged the record.
 */
public class SyncTask implements Runnable {
	
	public static final boolean IS_SYNC_ENABLED = true;
	private CropSeasonData cropSeasonData=null;
	/**
	 * To handle synchronization for operator insert or update
	 */
	private OperatorRecord operatorRecord=null;
	/**
	 * To handle synchronization for asset insert or update
	 */
	private AssetRecord assetRecord=null;
	private ClientRequest clientRequest=null;
	private FarmRequest farmRequest=null;
	private FieldRecord fieldRecord=null;
	private MaterialRecord materialRecord=null;
	private JobTitleData jobTitleData=null;
	private CostItem costItem=null;
	private OrgCropData orgCropData=null;
	
	private SyncManager syncManager=null;
	private static final String TAG = SyncTask.class.getSimpleName();
	/**
	 * Type codes kept in syncType. They select both the branch in execute() and the thread name in
	 * getThreadName(), so a new type needs a case in both.
	 */
	private static final int SYNC_CLIENT = 1;
	private static final int SYNC_FARM = 2;
	private static final int SYNC_FIELD = 3;
	private static final int SYNC_OPERATOR = 4;
	private static final int SYNC_ASSET = 5;
	private static final int SYNC_CROP_SEASON = 6;
	private static final int SYNC_MATERIAL = 7;
	private static final int SYNC_JOB_TITLE = 8;
	private static final int SYNC_COST_ITEM = 9;
	private static final int SYNC_ORG_CROPS = 10;
	private static final int SYNC_UNUSED_11 = 11;
	public static final String FOREGROUND_PREFIX = "Foreground ";
	/**
	 * Values handed to SyncManager.onSyncComplete as the status argument (1 for network, 2 for
	 * JSON or rejected).
	 */
	public static final int RESULT_NETWORK_ERROR = 1;
	public static final int RESULT_JSON_ERROR = 2;
	public static final int RESULT_ERROR_3 = 3;
	public static final int RESULT_ERROR_4 = 4;

	/**
	 * Determine the foreground or background execution
	 */
	private transient boolean foreground = false;

	/**
	 * sync type variable, determine the type and execution flow
	 */
	private transient int syncType = -1;

	/**
	 * org id of user
	 */
	private final transient String orgId;
	
	/**
	 * 
	 * @param syncManager Who will handle callbacks for success or failure of
	 * clientRequest
	 * @param clientRequest Data to be sent to CFF webservice to insert or update
	 * client information
	 */
	public SyncTask(SyncManager syncManager,ClientRequest clientRequest, String orgId){
		// Each constructor stores the manager and org id, then calls the matching setter, which
		// also sets syncType.
		this.syncManager = syncManager;
		this.orgId = orgId;
		setClientRequest(clientRequest);
	}
	/**
	 * 
	 * @param syncManager Who will handle callbacks for success or failure of
	 * farmRequest
	 * @param farmRequest Data to be sent to CFF webservice to insert or update
	 * farm information
	 */
	public SyncTask(SyncManager syncManager,FarmRequest farmRequest, String orgId){
		this.syncManager = syncManager;
		this.orgId = orgId;
		setFarmRequest(farmRequest);
	}
	/**
	 * 
	 * @param syncManager Who will handle callbacks for success or failure of
	 * fieldRecord
	 * @param fieldRecord Data to be sent to CFF webservice to insert or update
	 * field information
	 */
	public SyncTask(SyncManager syncManager,FieldRecord fieldRecord, String orgId){
		this.syncManager = syncManager;
		this.orgId = orgId;
		setFieldRecord(fieldRecord);
	}
	/**
	 * Constructs a sync task to update and fetch or insert the details into crop season.
	 * @param syncManager Who will handle callbacks for success or failure of crop data sync
	 * @param cropSeasonData   Data required for inserting and updating the crop season information.
	 * @param orgId OrgId of the logged-in user.
	 */
	public SyncTask(SyncManager syncManager,CropSeasonData cropSeasonData, String orgId){
		this.syncManager = syncManager;
		this.orgId = orgId;
		setCropSeasonData(cropSeasonData);
	}

	public SyncTask(SyncManager syncManager, OrgCropData orgCropData, String orgId) {
		this.syncManager = syncManager;
		this.orgId = orgId;
		setOrgCropData(orgCropData);
	}
	
	/**
	 * Constructs a sync task to update and fetch or insert the details of costItem.
	 * @param syncManager Who will handle callbacks for success or failure of the costItem sync
	 * @param costItem   Data required for inserting and updating the costItem information.
	 * @param orgId OrgId of the logged-in user.
	 */
	public SyncTask(SyncManager syncManager,CostItem costItem, String orgId){
		this.syncManager = syncManager;
		this.orgId = orgId;
		setCostItem(costItem);
	}

	/**
	 * Constructs a sync task to update and fetch or insert the details of jobTitle.
	 * @param syncManager Who will handle callbacks for success or failure of the jobTitle sync
	 * @param jobTitleData   Data required for inserting and updating the jobTitle information.
	 * @param orgId OrgId of the logged-in user.
	 */
	public SyncTask(SyncManager syncManager,JobTitleData jobTitleData, String orgId){
		this.syncManager = syncManager;
		this.orgId = orgId;
		setJobTitleData(jobTitleData);
	}


	public SyncTask(SyncManager syncManager,MaterialRecord materialRecord, String orgId){
		this.syncManager = syncManager;
		this.orgId = orgId;
		setMaterialRecord(materialRecord);
	}
	

	public SyncTask(SyncManager syncManager, OperatorRecord operatorRecord, String orgId){
		this.syncManager = syncManager;
		this.orgId = orgId;
		setOperatorRecord(operatorRecord);
	}
	
	public SyncTask(SyncManager syncManager, AssetRecord assetRecord, String orgId){
		this.syncManager = syncManager;
		this.orgId = orgId;
		setAssetRecord(assetRecord);
	}
	

	/**
	 * Gets the thread name.
	 *
	 * @return the thread name
	 */
	private String getThreadName() {
		// Client, farm and field share one name, as do job title and operator. A foreground task
		// of one of these kinds therefore sees a running background task of its sibling kind as
		// running. SYNC_ORG_CROPS has no case, so it yields null.
		String threadName=null;
		switch (syncType) {
		case SYNC_CLIENT:
			threadName="CFF sync thread";
			break;
		case SYNC_FARM:
			threadName="CFF sync thread";
			break;
		case SYNC_FIELD:
			threadName="CFF sync thread";
			break;
		case SYNC_MATERIAL:
			threadName="Material sync thread";
			break;
		case SYNC_CROP_SEASON:
			threadName="CropSeason sync thread";
			break;
		case SYNC_JOB_TITLE:
			threadName="Operator sync thread";
			break;
		case SYNC_COST_ITEM:
			threadName="Implement sync thread";
			break;
		case SYNC_OPERATOR:
			threadName="Operator sync thread";
			break;
		case SYNC_ASSET:
			threadName="Asset sync thread";
			break;
		default:
			break;
		}
		return threadName;
	}

	/**
	 * Checks if is background thread running.
	 *
	 * @return true, if is background thread running
	 * @throws InterruptedException the interrupted exception
	 */
	private boolean isBackgroundThreadRunning() throws InterruptedException{
		boolean running=false;
		String threadName = getThreadName();
		if(AndroidUtils.isThreadRunning(threadName)){
			Log.i(TAG,"Background thread is running");
			running=true;
		}

		return running;
	}

	/**
	 * Waits for the running background thread, if any.
	 *
	 * @throws InterruptedException the interrupted exception
	 */
	private void joinBackgroundThread() throws InterruptedException{	
		String threadName = getThreadName();

		if(AndroidUtils.isThreadRunning(threadName)){
			Log.i(TAG,"Background thread is running");
			AndroidUtils.getThread(threadName).join();
		}
	}
	/** 
	 * Gets the foreground thread name
	 *
	 * @return the foreground thread name
	 */
	public static String getForegroundThreadName(String parentThreadName) {
		// For example "Asset sync thread" becomes "Foreground Asset sync thread". Keep the prefix
		// and its trailing space unchanged so names built here and elsewhere agree.
		return FOREGROUND_PREFIX+parentThreadName;
	}
	
	/**
	 * Waits for the running foreground thread, if any.
	 *
	 * @throws InterruptedException the interrupted exception
	 */
	private void joinForegroundThread() throws InterruptedException{
		String threadName = getForegroundThreadName(getThreadName());
		if(AndroidUtils.isThreadRunning(threadName)){
			Log.i(TAG,"Foreground thread is running");
			AndroidUtils.getThread(threadName).join();
		}

	}


	/**
	 * Start.
	 *
	 * @param foreground the foreground
	 * @throws Exception the exception
	 */
	public boolean start(boolean foreground) throws Exception {
		// Foreground returns false at once and the outcome arrives only through onSyncComplete.
		// Background runs on the calling thread, returns the real result, and lets network and
		// JSON exceptions propagate.
		this.foreground = foreground;
		boolean result = false;
		if(this.foreground ){
			Thread syncForegroundthread = new Thread(this);
			syncForegroundthread.setName(getForegroundThreadName(getThreadName()));
			Log.i(TAG, "starting sync thread for foreground");
			syncForegroundthread.start();
			
		}else{
			Log.i(TAG, "starting sync thread for background sync");
			result = execute();
			
		}
		
		return result;
	}

	@Override
	public void run() {
		// Only a foreground run comes through here, where handleSyncException swallows network and
		// JSON errors. Anything else thrown is logged and dropped, after the method's finally has
		// already reported a status.
		try {
			execute();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Execute.
	 *
	 * @throws Exception the exception
	 */
	private boolean execute() throws Exception {
		boolean result = false;
		// If no setter ran, syncType stays -1 and nothing is synced or reported.
		switch (syncType) {
		case SYNC_CLIENT:
			result = syncClient();
			break;
		case SYNC_FARM:
			result = syncFarm();
			break;
		case SYNC_FIELD:
			result = syncFieldRecord();
			break;
		case SYNC_MATERIAL:
			result = syncMaterial();
			break;
		case SYNC_CROP_SEASON:
			result = syncCropSeason();
			break;
		case SYNC_JOB_TITLE:
			result = syncJobTitle();
			break;
		case SYNC_COST_ITEM:
			result = syncCostItem();
			break;
		case SYNC_OPERATOR:
			result = syncOperator();
			break;
		case SYNC_ASSET:
			result = syncAsset();
			break;
		case SYNC_ORG_CROPS:
			result = syncOrgCrops();
			break;
		default:
			break;
		}
		return result;

	}	
	
	/**
	 * Deletes a material on the server, then locally. The local row is first marked with status 4,
	 * so a failed attempt leaves a delete marker to retry. If no local row exists, the delete is
	 * still sent with whatever sync id the record already holds.
	 */
	private boolean syncMaterialDelete() throws Exception {
		
	
		DataManager dataManager = syncManager.getDataStore();
		boolean isMaterialDeleted = false;
		int status = -1;
		Material material=null;
		try {
			
			material = dataManager.getMaterialById(materialRecord.getLocalId());
			if(material!=null){			
				//remove the syncId and pass it to the webservice for delete.
				materialRecord.setRecordId(material.getSyncId());
				// The server never had this row, so removing it locally is enough. The return runs
				// the finally block, which reports (true, 0).
				if(material.getSyncId() == -1){
					//this has been added/deleted in a previous failed sync attempt
					//Nothing more to be done. Let the sync manager handler clear up the data
					isMaterialDeleted = true;
					status = 0;
					dataManager.deleteMaterialCascade(materialRecord.getLocalId());
					return isMaterialDeleted;
				}else{
					//Mark the status as delete in local store. This will help retry upon failure.
					material.setStatus(4);
					dataManager.saveMaterial(material);
				}
			}
			
			if(foreground){
				if(!AndroidUtils.isNetworkAvailable(syncManager.getContext())){
					status = RESULT_NETWORK_ERROR;
					return false;
				}
		
			}
			
			// A false result from the server is reported as status 2, and the local row keeps its
			// delete marker.
			isMaterialDeleted = syncManager.cancel(materialRecord);
			
			if(isMaterialDeleted){
				//Attempt local delete and mark the completion status for SyncManager cleanup.
				dataManager.deleteMaterialCascade(materialRecord.getLocalId());
				status = 0;
			}else{
				status = RESULT_JSON_ERROR;
			}
		} catch (UnknownHostException uhsex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG,"Network cut",uhsex);
			handleSyncException(uhsex);
		}catch (IOException ioex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG,"Network cut",ioex);
			handleSyncException(ioex);
		}catch (JSONException jsonex) {
			status = RESULT_JSON_ERROR;
			Log.e(TAG,"JSONException",jsonex);
			handleSyncException(jsonex);
		}
		finally{
			// Every path through the try, including the early returns, reports here.
			syncManager.onSyncComplete(isMaterialDeleted,status);
		}
				
		return isMaterialDeleted;
		
	}
	
	/**
	 * Status 4 routes to delete; every other status is handled as a save.
	 */
	private boolean syncMaterial() throws Exception {
		if(materialRecord.getCategory() == 4){
			return syncMaterialDelete();  
		}
		return syncMaterialSave();
	}
	
	/**
	 * Saves a material and its type-specific detail row locally (foreground), then submits it. The
	 * local id produced in the foreground pass is written back to the record so a later background
	 * pass updates the same row.
	 */
	private boolean syncMaterialSave() throws Exception {
		DataManager dataManager = syncManager.getDataStore();
		boolean isFieldInserted = false;
		materialRecord.setOrgId(orgId);
		Material material =  materialRecord.toMaterialInfo();
		
		// A material already marked as syncing is neither saved nor submitted again; the manager
		// is only told a sync is under way, and false is returned.
		if(foreground && dataManager.isMaterialSyncing(material)){
			syncManager.notifySyncStart();
			return isFieldInserted;
		}

		int status = -1;
		
		// Only a new insert is reset. Sync id -1 is the marker that the later "already synced"
		// checks compare against.
		if(materialRecord.getCategory() == 1){
			
			//set the initial values such that syncId indicates new insert
			material.setSynced(false);
			material.setStatus(1);
			material.setSyncId(-1L);
			
		}
		
		long materialType = materialRecord.getTypeId();
		
		
		long localId = materialRecord.getLocalId();

		// In background the local id carried by the record is trusted, so the record must have
		// been through a foreground save first.
		if(foreground){
			localId = dataManager.saveMaterial(material);
			materialRecord.setLocalId(localId);
		}
		// Type codes as used below: 3 lime, 1 seed, 4 chemical, 2 fertilizer. Each detail row is
		// linked to the material by its local id.
		if(materialType == 3L){
			
			Lime lime = materialRecord.toLimeInfo();
			lime.setMaterialId(localId);

			//The sync id is set only in a background thread.
			if(!foreground){
				lime.setSyncId(materialRecord.getRecordId());
			}
	
			dataManager.saveLime(lime, orgId); 
		}else if(materialType == 1L){
			
			Seed seed = materialRecord.toCropInfo();
			seed.setMaterialId(localId);

			//The sync id is set only in a background thread.
			if(!foreground){
				seed.setSyncId(materialRecord.getRecordId());
			}

			dataManager.saveSeed(seed, orgId);
			
		} if(materialType == 4L){
			
			Chemical chemical = materialRecord.toChemicalInfo();
			chemical.setMaterialId(localId);

			//The sync id is set only in a background thread.
			if(!foreground){
				chemical.setSyncId(materialRecord.getRecordId());
			}

			dataManager.saveChemical(chemical, orgId);
			
		}else if(materialType == 2L){
			
			Fertilizer fertilizer = materialRecord.toFertilizerInfo();
			
			
			fertilizer.setMaterialId(localId);
			
			
			//The sync id is set only in a background thread.
			if(!foreground){
				fertilizer.setSyncId(materialRecord.getRecordId());
			}
			
			// The id returned for the fertilizer becomes the parent id of every nutrient row. The
			// nutrients must therefore be saved after it.
			long nutrientFertilizerIdParent = dataManager.saveFertilizer(fertilizer,orgId);
			
			List<NutrientFertilizer>  nutrientFertilizers = materialRecord.toNutrientInfos();
			
			if(nutrientFertilizers!=null && nutrientFertilizers.size()!=0){
				
				for(NutrientFertilizer nutrientFertilizer : nutrientFertilizers){
					nutrientFertilizer.setFertilizerId(nutrientFertilizerIdParent);
				}
			}
			
			dataManager.saveNutrientFertilizers(nutrientFertilizers);
			
		} 
		
		// Offline in the foreground counts as success because the row is stored locally. Status 1
		// tells the manager the server part is still owed.
		if(foreground){
			if(!AndroidUtils.isNetworkAvailable(syncManager.getContext())){
				isFieldInserted = true;
				syncManager.onSyncProgress(material,1);					
				return isFieldInserted;
			}
	
		}	
		
		try {
			if (AndroidUtils.isNetworkAvailable(syncManager.getContext())) {
				// A background sync of the same kind may be submitting this row right now. Under
				// the syncManager lock the row is reloaded, and if it already has a sync id the
				// submit is skipped so the server does not get a second insert.
				if(foreground && isBackgroundThreadRunning()){
					synchronized (syncManager) {
						material = dataManager.reloadMaterial(localId);
						if (material.getSyncId() != -1) {
							// record has been synced in a previous attempt,
							// don't make a call to the webservice
							isFieldInserted = true;
						} else {
							isFieldInserted = syncManager
									.submit(materialRecord);
						}
					}

				}else{
					isFieldInserted = syncManager.submit(materialRecord);
				}
				
				// Reloaded so the callback receives the stored row as it is after the submit, not
				// the object built before it.
				if (isFieldInserted) {
					// Reload the synced record before notification
					material = dataManager.reloadMaterial(localId);
					status = 0;
				}else{
					status = RESULT_JSON_ERROR;
				}
			} else {
				// Background without network: nothing is sent, no exception is raised, and -1 is
				// reported.
				status = -1;
			}
		}			
		catch (UnknownHostException uhsex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG,"Network cut",uhsex);
			handleSyncException(uhsex);
		}
		catch (IOException ioex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG,"Network cut",ioex);
			handleSyncException(ioex);
		}
		catch (JSONException jsonex) {
			status = RESULT_JSON_ERROR;
			Log.e(TAG,"JSONException",jsonex);
			handleSyncException(jsonex);
		}
		finally{
			syncManager.onSyncProgress(material,status);	
		}
		
		return isFieldInserted;
	}

	
	/**
	 * Sync client.
	 * 
	 * @throws Exception the exception
	 */
	private boolean syncClient() throws Exception{
		// Status 4 deletes the client together with its farms and fields; any other status saves
		// it.
		if (clientRequest.getStatus() == 4) {
			return syncClientDelete();
		}
		return syncClientSave();
	}

	/**
	 * Sync client delete
	 *
	 * @throws Exception the exception
	 */
	private boolean syncClientDelete() throws Exception {
		// Farms and fields of the client are removed locally before the server is asked. A failed
		// server delete leaves the client marked 4 but its children already gone.
		DataManager dataManager = syncManager.getDataStore();
		Client client = null;
		boolean isClientDeleted = false;
		int status = -1;
		long clientId = clientRequest.getLocalId();
		try{
			client = dataManager.getClientById(clientId);

			if(client != null){
				//Delete the farms and fields of the client
				deleteFarmsForClient(clientId, dataManager);
				// Never acknowledged by the server, so the local delete is the whole job; the
				// finally reports (true, 0).
				if(client.getSyncId() == -1){
					//this has been added/deleted in a previous failed sync attempt
					//Nothing more to be done. Let the sync manager handler clear up the data
					isClientDeleted = true;
					status = 0;
					dataManager.deleteClient(clientId);
					return isClientDeleted;
				}else{
					//Mark the status as delete in local store. This will help retry upon failure.
					client.setStatus(4);
					dataManager.updateClient(client);
					clientRequest.setRemoteId(client.getSyncId());
				}
			}

			if(foreground){
				if(!AndroidUtils.isNetworkAvailable(syncManager.getContext())){
					status = RESULT_NETWORK_ERROR;
					return isClientDeleted;
				}
			}

			isClientDeleted = syncManager.cancel(clientRequest);
			
			if(isClientDeleted){
				//Attempt local delete and mark the completion status for SyncManager cleanup.
				dataManager.deleteClient(clientRequest.getLocalId());
				status = 0;
			}else{
				status = RESULT_JSON_ERROR;
			}
		}catch (UnknownHostException uhsex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG,"Network cut",uhsex);
			handleSyncException(uhsex);
		}catch (IOException ioex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG,"Network cut",ioex);
			handleSyncException(ioex);
		}catch (JSONException jsonex) {
			status = RESULT_JSON_ERROR;
			Log.e(TAG,"JSONException",jsonex);
			handleSyncException(jsonex);
		}
		finally{
			syncManager.onSyncComplete(isClientDeleted,status);
		}

		return isClientDeleted;
		
	}
	
	/**
	 * Each farm row is removed and then its fields, using the farm's local id for both.
	 */
	private void deleteFarmsForClient(long clientId, DataManager dataStore) {
        List<Farm> farms = dataStore.getFarmsForClient(clientId);
        for (Farm farm : farms) {
            dataStore.deleteFarm(farm.getLocalId());
            deleteFieldsForFarm(farm.getLocalId(), dataStore);
        }
    }

	/**
	 * Sync client
	 * 
	 * @throws Exception the exception
	 */
	private boolean syncClientSave() throws Exception {
		DataManager dataManager = syncManager.getDataStore();
		boolean isClientInserted = false;

		clientRequest.setOrgId(orgId);
		Client client =  clientRequest.toEntity();
		
		int status = -1;

		// In the foreground a client whose name is already used in this org is not saved or sent.
		if(foreground && dataManager.isClientNameTaken(client.getName(), orgId)){
			syncManager.notifySyncStart();
			return isClientInserted;

		}

		if (clientRequest.getStatus() == 1) {
			//set the initial values such that syncId indicates new insert
			client.setSyncId(-1L);
			client.setSynced(false);
			client.setStatus(1);
			
		}

		long localId = clientRequest.getLocalId();

		//In the foreground the record is saved locally first
		if(foreground){
			// The foreground pass creates or updates the local row and keeps its id on the request
			// for the background pass.
			localId = dataManager.saveClient(client);
			clientRequest.setLocalId(localId);
		}
		// The reload calls below look the client up by this id.
		client.setLocalId(Long.valueOf(localId));

		try {
			if(foreground){
				if(!AndroidUtils.isNetworkAvailable(syncManager.getContext())){
					isClientInserted = true;
					status = RESULT_NETWORK_ERROR;
					return isClientInserted;
				}
			}

			if (AndroidUtils.isNetworkAvailable(syncManager.getContext())) {

				// Same guard as for materials: the reload and submit happen under the syncManager
				// lock, and a row that already has a sync id is not submitted again.
				if(foreground && isBackgroundThreadRunning()){
					synchronized (syncManager) {
						client = dataManager.reloadClient(localId);
						if (client.getSyncId() != -1) {
							// record has been synced in a previous attempt,
							// don't make a call to the webservice
							isClientInserted = true;
						} else {
							isClientInserted = syncManager.submit(clientRequest);
						}
					}

				}else{
					isClientInserted = syncManager.submit(clientRequest);
				}
				if (isClientInserted) {
					// Reload the synced record before notification
					client = dataManager.reloadClient(localId);
					status = 0;
				} else {
					status = RESULT_JSON_ERROR;
				}

			} else {
				status = -1;
			}

		} catch (UnknownHostException uhsex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG, "Network cut", uhsex);
			handleSyncException(uhsex);
			
		} catch (IOException ioex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG, "Network cut", ioex);
			handleSyncException(ioex);
			
		} catch (JSONException jsonex) {
			status = RESULT_JSON_ERROR;
			Log.e(TAG, "JSONException", jsonex);
			handleSyncException(jsonex);
			
		} finally {
			syncManager.onSyncProgress(client, status);
		}

		return isClientInserted;
	}	
	
	// Network and JSON errors are only rethrown in background sync
	private void handleSyncException(Exception e) throws Exception {
		if(!foreground){
			throw e;
		}
	}
	
	/**
	 * Sync farm.
	 * 
	 * @throws Exception the exception
	 */
	private boolean syncFarm() throws Exception{
		if (farmRequest.getStatus() == 4) {
			return syncFarmDelete(farmRequest);
		}
		return syncFarmSave();
	}
	
	/**
	 * Sync farm delete
	 *
	 * @throws Exception the exception
	 */
	private boolean syncFarmDelete(FarmRequest farmRequest) throws Exception {
		// Deletes a farm. Its fields are removed locally before the sync id check, so they go even
		// if the server delete later fails.
		DataManager dataManager = syncManager.getDataStore();
		boolean isFarmDeleted = false;
		int status = -1;
		long farmId = farmRequest.getOwnerId();
		try{
			Farm farm = dataManager.getFarmById(farmId);
			if(farm != null){
				deleteFieldsForFarm(farmId, dataManager);
				if(farm.getSyncId() == -1){
					//this has been added/deleted in a previous failed sync attempt
					//Nothing more to be done. Let the sync manager handler clear up the data
					isFarmDeleted = true;
					status = 0;
					dataManager.deleteFarm(farmId);
					return isFarmDeleted;
				}
				
				//Mark the status as delete in local store. This will help retry upon failure.
				farm.setStatus(4);
				dataManager.updateFarm(farm);
				farmRequest.setRemoteId(farm.getSyncId());
			}
			if(foreground){
				if(!AndroidUtils.isNetworkAvailable(syncManager.getContext())){
					status = RESULT_NETWORK_ERROR;
					return false;
				}
		
			}
			isFarmDeleted = syncManager.cancel(farmRequest);
			if(isFarmDeleted){
				//Attempt local delete and mark the completion status for SyncManager cleanup.
				dataManager.deleteFarm(farmRequest.getOwnerId());
				status = 0;
			}else{
				status = RESULT_JSON_ERROR;
			}
		}catch (UnknownHostException uhsex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG,"Network cut",uhsex);
			handleSyncException(uhsex);
		}catch (IOException ioex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG,"Network cut",ioex);
			handleSyncException(ioex);
		}catch (JSONException jsonex) {
			status = RESULT_JSON_ERROR;
			Log.e(TAG,"JSONException",jsonex);
			handleSyncException(jsonex);
		}
		finally{
			syncManager.onSyncComplete(isFarmDeleted,status);
		}
				
		return isFarmDeleted;
		
	}
	
	private void deleteFieldsForFarm(long farmId, DataManager dataManager) {
	    List<Field> fields = dataManager.getFieldsForFarm(farmId);
        if (fields!=null   && fields.size() != 0) {
            	for (Field field : fields) {
            		dataManager.deleteField(field.getLocalId());
            	}
        }
    }
	
	
	/**
	 * Sync farm.
	 * 
	 * @throws Exception the exception
	 */
	private boolean syncFarmSave() throws Exception {
		DataManager dataManager = syncManager.getDataStore();
		boolean isFarmInserted = false;
		
		farmRequest.setOrgId(orgId);
		Farm farm =  farmRequest.toEntity();
		long ownerId = farm.getOwnerId();
		
		// Foreground saves are skipped while a farm of the same client and name is still pending
		// in this org.
		if(foreground && dataManager.isFarmPending(ownerId, farm.getName(),orgId)){
			syncManager.notifySyncStart();
			return isFarmInserted;
		}

		int status = -1;
		if(farmRequest.getStatus() == 1){
			
			//set the initial values such that syncId indicates new insert
			farm.setSynced(false);
			farm.setStatus(1);
			farm.setSyncId(-1L);
			
		}
		
		long farmId = farmRequest.getOwnerId();

		if(foreground){
			
			// A client id of -1 means no client was chosen. The org's own client is attached, its
			// sync id goes on the request and the client object on the farm.
			if(ownerId == -1L){
				Log.i(TAG,"Farm not present - Creating Unknown for UI under client "+ownerId);
				//Attach the client of the organization to the farm
				Client client = dataManager.getClientByOrgId(orgId);
				farmRequest.setLocalId(client.getSyncId());
				farm.setOwner(client);
			}
			
			// The local farm id returned here replaces the request's id so a background pass
			// updates the same row.
			farmId = dataManager.saveFarm(farm);
			farmRequest.setOwnerId(farmId);
		}

		farm.setLocalId(Long.valueOf(farmId));
		try {
			
			if(foreground){
				if(!AndroidUtils.isNetworkAvailable(syncManager.getContext())){
					isFarmInserted = true;
					status = RESULT_NETWORK_ERROR;
					return isFarmInserted;
				}
			}
			
			if(AndroidUtils.isNetworkAvailable(syncManager.getContext())){
				
				// Guard against a concurrent background insert of this farm; see the material
				// save.
				if(foreground && isBackgroundThreadRunning()){
					synchronized (syncManager) {
						farm = dataManager.reloadFarm(farmId);
						if (farm.getSyncId() != -1) {
							// record has been synced in a previous attempt,
							// don't make a call to the webservice
							isFarmInserted = true;
						} else {
							isFarmInserted = syncManager.submit(farmRequest);
						}
					}

				}else{
					isFarmInserted = syncManager.submit(farmRequest);
				}
			
				if(isFarmInserted){
					//Reload the synced record before notification
					farm = dataManager.reloadFarm(farmId);
					status = 0;
				}else{
					status = RESULT_JSON_ERROR;
				}
			}else{
				status = -1;
			}
		}		
		catch (UnknownHostException uhsex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG,"Network cut",uhsex);
			handleSyncException(uhsex);
		}
		catch (IOException ioex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG,"Network cut",ioex);
			handleSyncException(ioex);
		}
		catch (JSONException jsonex) {
			status = RESULT_JSON_ERROR;
			Log.e(TAG,"JSONException",jsonex);
			handleSyncException(jsonex);
		}
		finally{
			syncManager.onSyncProgress(farm,status);
		}
		
		return isFarmInserted;
	}
	
	private boolean syncFieldRecord() throws Exception{
		if (fieldRecord.getType() == 4) {
			return syncFieldRecordDelete(fieldRecord);
		}
		return syncFieldRecordSave();
	}
	
	/**
	 * Sync field delete
	 *
	 * @throws Exception the exception
	 */
	private boolean syncFieldRecordDelete(FieldRecord fieldRecord) throws Exception {
		// Deletes a field. Its boundaries are removed locally first, before any server call. The
		// field is looked up without a null check, so the record's local id must name an existing
		// field.
		DataManager dataManager = syncManager.getDataStore();
		boolean isFieldDeleted = false;
		int status = -1;
		try{
			//removing boundaries of the field
			Field field = dataManager.getField(fieldRecord.getFieldId());
			List<Boundary> boundariesList = dataManager.getBoundariesForField(field.getLocalId());
			for (Boundary boundary : boundariesList) {
				dataManager.deleteBoundary(boundary.getLocalId().longValue());
			}
			// Never acknowledged by the server: the field is removed locally and the finally
			// reports (true, 0).
			if(field.getSyncId() == -1){
				//this has been added/deleted in a previous failed sync attempt
				//Nothing more to be done. Let the sync manager handler clear up the data
				dataManager.deleteField(field.getLocalId());
				isFieldDeleted = true;
				status = 0;
				return isFieldDeleted;
			}
			
			//Mark the status as delete in local store. This will help retry upon failure.
			field.setStatus(4);
	    	dataManager.updateField(field);
	    	fieldRecord.setId(field.getSyncId());
			
			if(foreground){
				if(!AndroidUtils.isNetworkAvailable(syncManager.getContext())){
					status = RESULT_NETWORK_ERROR;
					return false;
				}
		
			}
			isFieldDeleted = syncManager.cancel(fieldRecord);
			if(isFieldDeleted){
				//Attempt local delete and mark the completion status for SyncManager cleanup.
				dataManager.deleteField(fieldRecord.getFieldId());
				status = 0;
			}else{
				status = RESULT_JSON_ERROR;
			}
		}catch (UnknownHostException uhsex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG,"Network cut",uhsex);
			handleSyncException(uhsex);
		}catch (IOException ioex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG,"Network cut",ioex);
			handleSyncException(ioex);
		}catch (JSONException jsonex) {
			status = RESULT_JSON_ERROR;
			Log.e(TAG,"JSONException",jsonex);
			handleSyncException(jsonex);
		}
		finally{
			syncManager.onSyncComplete(isFieldDeleted,status);
		}
		
		return isFieldDeleted;
		
	}
	
	/**
	 * Sync field.
	 * 
	 * @throws Exception the exception
	 */
	private boolean syncFieldRecordSave() throws Exception {
		DataManager dataManager = syncManager.getDataStore();
		boolean isFieldInserted = false;
		
		fieldRecord.setOrgId(orgId);
		Field field =  fieldRecord.toEntity();
		long farmId = field.getFarmId();
		
		// Foreground saves are skipped while a field with this name is pending under the same farm
		// in this org.
		if(foreground && dataManager.isFieldPending(farmId, field.getName(),orgId)){
			syncManager.notifySyncStart();
			return isFieldInserted;
		}

		int status = -1;
		if(fieldRecord.getType() == 1){
			
			//set the initial values such that syncId indicates new insert
			field.setSynced(false);
			field.setStatus(1);
			field.setSyncId(-1L);
			
		}
		
		long fieldId = fieldRecord.getFieldId();

		if(foreground){
			// A farm id of -1 means no farm was chosen. An Unknown farm is created under the given
			// client, or under the org's own client when the client id is also -1. Its ids are
			// written to the record before the field is saved.
			if(farmId == -1L){
				long clientId = fieldRecord.getClientId();

				if(clientId == -1L){
					Log.i(TAG,"Client not present - Creating Unknown for UI");
					Client client = dataManager.getClientByOrgId(orgId);
					clientId = client.getLocalId();
					fieldRecord.setClientId(clientId);
				}

				Log.i(TAG,"Farm not present - Creating Unknown for UI under client "+clientId);
				Farm farm = dataManager.createUnknownFarm(clientId, orgId);
				fieldRecord.setFarmSyncId(farm.getSyncId());
				fieldRecord.setFarmId(farm.getLocalId());
				field.setFarm(farm);
			}

			fieldId = dataManager.saveField(field);		
			fieldRecord.setFieldId(fieldId);
		}

		field.setLocalId(Long.valueOf(fieldId));

		try {
			
			if(foreground){
				if(!AndroidUtils.isNetworkAvailable(syncManager.getContext())){
					isFieldInserted = true;
					status = RESULT_NETWORK_ERROR;
					return isFieldInserted;
				}
			}
			
			if(AndroidUtils.isNetworkAvailable(syncManager.getContext())){
				
				// Guard against a concurrent background insert of this field; see the material
				// save.
				if(foreground && isBackgroundThreadRunning()){
					synchronized (syncManager) {
						field = dataManager.reloadField(fieldId);
						if (field.getSyncId() != -1) {
							// record has been synced in a previous attempt,
							// don't make a call to the webservice
							isFieldInserted = true;
						} else {
							isFieldInserted = syncManager.submit(fieldRecord);
						}
					}

				}else{
					isFieldInserted = syncManager.submit(fieldRecord);
				}
			
				if(isFieldInserted){
					//Reload the synced record before notification
					field = dataManager.reloadField(fieldId);
					status = 0;
				}else{
					status = RESULT_JSON_ERROR;
				}
			}else{
				status = -1;
			}
		}
		catch (UnknownHostException uhsex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG,"Network cut",uhsex);
			handleSyncException(uhsex);
		}
		catch (IOException ioex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG,"Network cut",ioex);
			handleSyncException(ioex);
		}
		catch (JSONException jsonex) {
			status = RESULT_JSON_ERROR;
			Log.e(TAG,"JSONException",jsonex);
			handleSyncException(jsonex);
		}
		finally{
			syncManager.onSyncProgress(field,status);
		}
		
		return isFieldInserted;
	}
	
	
	/**
	 * Status 4 routes to delete; any other status is treated as a save.
	 */
	private boolean syncAsset() throws Exception {
		//Check status and delegate accordingly
		if(assetRecord.getStatus() == 4){
			return syncAssetDelete();  
		}
		return syncAssetSave();
	}
	
	/**
	 * Saves an asset locally (foreground) and submits it. The asset is keyed by its record id
	 * rather than a local id.
	 */
	private boolean syncAssetSave() throws Exception{
		boolean isAssetInserted = false;
		DataManager dataManager = syncManager.getDataStore();
		
		assetRecord.setLabel(orgId);
		Asset asset =  assetRecord.toEntity();
		
		
		if(foreground && dataManager.isAssetPending(asset)){
			syncManager.notifySyncStart();
			return isAssetInserted;
		}

		int status = -1;
		
		//reset the initial values such that syncId indicates new insert
		asset.setSynced(false);
		asset.setStatus(1);
		asset.setSyncId(-1L);
		
		
		long assetRecordId = assetRecord.getRecordId();

		if(foreground){
			
			assetRecordId = dataManager.saveAsset(asset);		
			assetRecord.setAssetKey(assetRecordId);
		}

		if(foreground){
			if(!AndroidUtils.isNetworkAvailable(syncManager.getContext())){
				syncManager.onSyncProgress(asset,1);					
				isAssetInserted = true;
				return isAssetInserted;
			}
		}
		
	
		// There is no network check outside the foreground. A background run without network
		// reaches submit and reports through the exception handlers.
		try {
			if(foreground && isBackgroundThreadRunning()){
				synchronized (syncManager) {
					asset = dataManager.getAssetByRecordId(assetRecordId);
					if (asset.getSyncId() != -1) {
						// record has been synced in a previous attempt,
						// don't make a call to the webservice
						isAssetInserted = true;
					} else {
						isAssetInserted = syncManager.submit(assetRecord);
					}
				}

			}else{
				isAssetInserted = syncManager.submit(assetRecord);
			}
		
			if(isAssetInserted){
				//Reload the synced record before notification
				asset = dataManager.getAssetByRecordId(assetRecordId);
				status = 0;
			}else{
				status = RESULT_JSON_ERROR;
			}
		}		
		catch (UnknownHostException uhsex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG,"Network cut",uhsex);
			handleSyncException(uhsex);
		}
		catch (IOException ioex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG,"Network cut",ioex);
			handleSyncException(ioex);
		}
		catch (JSONException jsonex) {
			status = RESULT_JSON_ERROR;
			Log.e(TAG,"JSONException",jsonex);
			handleSyncException(jsonex);
		}
		finally{
			syncManager.onSyncProgress(asset,status);
		}		
			
		return isAssetInserted;
	}
	
	private boolean syncAssetDelete() throws Exception{
		boolean isAssetDeleted = false;
		int status = -1;
		DataManager dataManager = syncManager.getDataStore();
		Asset asset = null;
		try{		
			// Looked up by asset id, whereas the save path keys on the record id.
			asset = dataManager.getAssetById(assetRecord.getAssetId());
			
			if(asset != null){
				//pass the syncId to the webservice for delete.
				assetRecord.setRecordId(asset.getSyncId()); 
				if(asset.getSyncId() == -1){
					//this has been added/deleted in a previous failed sync attempt
					//Nothing more to be done. Let the sync manager handler clear up the data
					isAssetDeleted = true;
					status = 0;
					dataManager.deleteAsset(assetRecord.getAssetId());
					return isAssetDeleted;
				}else{
					//Mark the status as delete in local store. This will help retry upon failure.
					asset.setStatus(4);
					dataManager.updateAsset(asset);
				}
			}
			
			if(foreground){
				if(!AndroidUtils.isNetworkAvailable(syncManager.getContext())){
					status = RESULT_NETWORK_ERROR;
					return false;
				}
			}

			isAssetDeleted = syncManager.cancel(assetRecord);
		
			if(isAssetDeleted){
				//Attempt local delete and mark the completion status for SyncManager cleanup.
				dataManager.deleteAsset(assetRecord.getAssetId());
				status = 0;
			}else{
				status = RESULT_JSON_ERROR;
			}
		}catch (UnknownHostException uhsex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG,"Network cut",uhsex);
			handleSyncException(uhsex);
		}catch (IOException ioex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG,"Network cut",ioex);
			handleSyncException(ioex);
		}catch (JSONException jsonex) {
			status = RESULT_JSON_ERROR;
			Log.e(TAG,"JSONException",jsonex);
			handleSyncException(jsonex);
		}
		finally{
			syncManager.onSyncComplete(isAssetDeleted,status);
		}		
			
		
		return isAssetDeleted;
	}

	/**
	 * Status 4 routes to delete; any other status is treated as a save.
	 */
	private boolean syncJobTitle() throws Exception {
		 if (jobTitleData.getSource() == 4) {
			 return syncJobTitleDelete();
		 }
		 return syncJobTitleSave();
	 }
	 
	private boolean syncJobTitleDelete() throws Exception{
		DataManager dataManager = syncManager.getDataStore();
		 
		boolean isJobTitleDeleted = false;
		int status = -1;
		
		try {

			 jobTitleData.setOrgId(orgId);
			 // The lookup is scoped to this org. A job title of another org is treated as absent,
			 // and the delete is still sent with the record's own sync id.
			 JobTitle  jobTitle =  dataManager.getJobTitle(jobTitleData.getId(), orgId);
			 if(jobTitle != null){
				 jobTitleData.setModifiedTime(jobTitle.getSyncId());
				 if(jobTitle.getSyncId() == -1){
					 //this has been added/deleted in a previous failed sync attempt
					 //Nothing more to be done. Let the sync manager handler clear up the data
					 isJobTitleDeleted = true;
					 status = 0;
					 dataManager.deleteJobTitle(jobTitleData.getId());
					 return isJobTitleDeleted;
				 }else{
					 //Mark the status as delete in local store. This will help retry upon failure.
					 jobTitle.setStatus(4);
					 dataManager.saveJobTitle(jobTitle); 
				 }
			 }
			 
			 if(foreground){
				 if(!AndroidUtils.isNetworkAvailable(syncManager.getContext())){
					 status = RESULT_NETWORK_ERROR;
					 return false;
				 }
		
			 }
			 
			 
			 isJobTitleDeleted = syncManager.cancel(jobTitleData); 
			 
			if(isJobTitleDeleted){
				//Attempt local delete and mark the completion status for SyncManager cleanup.
				dataManager.deleteJobTitle(jobTitleData.getId());
				status = 0;
			}else{
				status = RESULT_JSON_ERROR;
			}
			 
		 }catch (UnknownHostException uhsex) {
			 status = RESULT_NETWORK_ERROR;
			 Log.e(TAG,"Network cut",uhsex);
			 handleSyncException(uhsex);
		 }
		 catch (IOException ioex) {
			 status = RESULT_NETWORK_ERROR;
			 Log.e(TAG,"Network cut",ioex);
			 handleSyncException(ioex);
		 }
		 catch (JSONException jsonex) {
			 status = RESULT_JSON_ERROR;
			 Log.e(TAG,"JSONException",jsonex);
			 handleSyncException(jsonex);
		 }	
		 finally{
			 syncManager.onSyncComplete(isJobTitleDeleted,status);
		 }	
		return isJobTitleDeleted;
	}
	
	 /**
	  * Handler method for job title related synchronization with the CFI web service.
	  * @return true if the job title is successfully saved/updated, false otherwise.
	  * @throws Exception
	  */
	private boolean syncJobTitleSave() throws Exception{
		DataManager dataManager = syncManager.getDataStore();
		boolean isJobTitleInserted = false;
		// Saves a job title locally (foreground) and submits it, skipping the submit if a
		// concurrent background run already gave it a sync id.
		jobTitleData.setOrgId(orgId);
		JobTitle jobTitle =  jobTitleData.toEntity();
		
		// Foreground saves are skipped while an equal job title is still pending.
		if(foreground && dataManager.isJobTitlePending(jobTitle)){
			syncManager.notifySyncStart();
			return isJobTitleInserted;
		}
		
		int status = -1;

	    if (jobTitleData.getSource() == 1) {
	      jobTitle.setSynced(false);
	      jobTitle.setStatus(1);
	      jobTitle.setSyncId(-1L);
	    }

	    long jobTitleRecordId = jobTitleData.getId();

	    if (foreground){
	    	jobTitleRecordId = dataManager.saveJobTitle(jobTitle);
	    	jobTitleData.setId(jobTitleRecordId);
	    }

	    if (foreground) {
	      if (!AndroidUtils.isNetworkAvailable(syncManager.getContext())) {
	    	 status = RESULT_NETWORK_ERROR;
	    	 syncManager.onSyncProgress(jobTitle, status);
	        isJobTitleInserted = true;
	        return isJobTitleInserted;
	      }
	    }

	    try {
	    	// Guard against a concurrent background insert of this job title; see the material
	    	// save.
	    	if(foreground && isBackgroundThreadRunning()){
	    		synchronized (syncManager) {
	    			jobTitle = dataManager.getJobTitle(jobTitleRecordId,orgId);
	    			if (jobTitle.getSyncId() != -1) {
	    				// record has been synced in a previous attempt,
	    				// dont make a call to the webservice
	    				isJobTitleInserted = true;
					} else {
						isJobTitleInserted = syncManager.submit(jobTitleData);
					}
				}

	    	}else{
	    		isJobTitleInserted = syncManager.submit(jobTitleData);
	    	}
	        if (isJobTitleInserted) {
	        	jobTitle = dataManager.getJobTitle(jobTitleRecordId, orgId);
	        	status = 0;
	        } else {
	        	status = RESULT_JSON_ERROR;
	        }
	    } catch (UnknownHostException uhsex) {
	      status = RESULT_NETWORK_ERROR;
	      Log.e(TAG, "Network cut", uhsex);
	      handleSyncException(uhsex);
	    } catch (IOException ioex) {
	      status = RESULT_NETWORK_ERROR;
	      Log.e(TAG, "Network cut", ioex);
	      handleSyncException(ioex);
	    } catch (JSONException jsonex) {
	      status = RESULT_JSON_ERROR;
	      Log.e(TAG, "JSONException", jsonex);
	      handleSyncException(jsonex);
	    } finally {
	    	syncManager.onSyncProgress(jobTitle, status);
	    }

	    return isJobTitleInserted;
	}

	/**
	 * Status 4 routes to delete; any other status is treated as a save.
	 */
	private boolean syncOperator() throws Exception {

		boolean isOperator = false;
		if(operatorRecord.getSourceType() == 4){
			isOperator = syncOperatorDelete();
		}else{
			isOperator = syncOperatorSave();
		}
		return isOperator;
	}


	 /**
	  * Handler method for operator synchronization with the CFI web service.
	  * The job title of the operator is looked up by its name before the operator is saved.
	  * @return true if the Operator is successfully saved/updated, false otherwise.
	  * @throws Exception
	  */
	private boolean syncOperatorSave() throws Exception {
		DataManager dataManager = syncManager.getDataStore();
		boolean isOperatorInserted = false;

		int status = -1;
		operatorRecord.setOrgId(orgId);
		// The job title is resolved by name within the org before the operator is built. An
		// unknown name links the operator to -1.
		JobTitle jobTitle = dataManager.getJobTitleByName(operatorRecord.getTitle(), orgId);
		if (jobTitle != null) {
			operatorRecord.setLocalId(jobTitle.getLocalId());
		}else{
			operatorRecord.setLocalId(-1L);
		}
		Operator operator = operatorRecord.toEntity();
		
		// Foreground saves are skipped while an equal operator is still pending.
		if(foreground && dataManager.isOperatorPending(operator)){
			syncManager.notifySyncStart();
			return isOperatorInserted;
		}
		

	    if (operatorRecord.getSourceType() == 1) {
	      //set the initial values such that syncId indicates new insert
	      operator.setSynced(false);
	      operator.setStatus(1);
	      operator.setSyncId(-1L);
	    }
	    long operatorRecordId = operatorRecord.getOwnerId();


	    if(foreground){
	    	operatorRecordId = dataManager.saveOperator(operator);
	    	operatorRecord.setOwnerId(operatorRecordId);
	    }



		if (foreground) {
			// record has been persisted locally. provide feedback to the UI.
			if (!AndroidUtils.isNetworkAvailable(syncManager.getContext())) {
				
				syncManager.onSyncProgress(operator,1);					
				isOperatorInserted = true;
				return isOperatorInserted;
			}
		}


		try {
			// Guard against a concurrent background insert of this operator. The reload has to use
			// the local id just saved.
			if(foreground && isBackgroundThreadRunning()){
				synchronized (syncManager) {
					operator = dataManager.getOperatorByIdReloaded(operatorRecordId);
					if (operator.getSyncId() != -1) {
						// record has been synced in a previous attempt,
						// dont make a call to the webservice
						isOperatorInserted = true;
					} else {
						isOperatorInserted = syncManager.submit(operatorRecord);
					}
				}

			}else{
				isOperatorInserted = syncManager.submit(operatorRecord);
			}

			if (isOperatorInserted) {
				//Reload the synced record before notification
				operator = dataManager.getOperatorByIdReloaded(operatorRecordId);
				status = 0;
			} else {
				status = RESULT_JSON_ERROR;
			}

		} catch (UnknownHostException uhsex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG, "Network cut", uhsex);
			handleSyncException(uhsex);
		} catch (IOException ioex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG, "Network cut", ioex);
			handleSyncException(ioex);
		} catch (JSONException jsonex) {
			status = RESULT_JSON_ERROR;
			Log.e(TAG, "JSONException", jsonex);
			handleSyncException(jsonex);
		} finally {
			syncManager.onSyncProgress(operator, status);
		}

		return isOperatorInserted;
	}

	/**
	 * Deletes an operator. The row is marked 4 before the server call so a failure can be retried,
	 * and a row never acknowledged by the server is only removed locally.
	 */
	private boolean syncOperatorDelete() throws Exception {
		DataManager dataManager = syncManager.getDataStore();
		Operator operator = null;
		boolean isOperatorDeleted = false;
		int status = -1;
		try{
			operator = dataManager.getOperatorById(operatorRecord.getOwnerId());
			
			if(operator != null){
				//pass the syncId to the webservice for delete.
				operatorRecord.setRemoteId(operator.getSyncId()); 
				if(operator.getSyncId() == -1){
					//this has been added/deleted in a previous failed sync attempt
					//Nothing more to be done. Let the sync manager handler clear up the data
					isOperatorDeleted = true;
					status = 0;
					dataManager.deleteOperator(operatorRecord.getOwnerId());
					return isOperatorDeleted;
				}else{
					//Mark the status as delete in local store. This will help retry upon failure.
					operator.setStatus(4);
					dataManager.saveOperator(operator);
					
					
				}
			}
			
			if(foreground){
				if(!AndroidUtils.isNetworkAvailable(syncManager.getContext())){
					status = RESULT_NETWORK_ERROR;
					return false;
				}
			}

			
			isOperatorDeleted = syncManager.cancel(operatorRecord);
		
			if(isOperatorDeleted){
				//Attempt local delete and mark the completion status for SyncManager cleanup.
				dataManager.deleteOperator(operatorRecord.getOwnerId());
				status = 0;
			}else{
				status = RESULT_JSON_ERROR;
			}
		}catch (UnknownHostException uhsex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG,"Network cut",uhsex);
			handleSyncException(uhsex);
		}catch (IOException ioex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG,"Network cut",ioex);
			handleSyncException(ioex);
		}catch (JSONException jsonex) {
			status = RESULT_JSON_ERROR;
			Log.e(TAG,"JSONException",jsonex);
			handleSyncException(jsonex);
		}
		finally{
			syncManager.onSyncComplete(isOperatorDeleted,status);
		}		
			
		
		return isOperatorDeleted;
	}


	/**
	 * Decision maker branch for costItem based on status
	 * @return returns true if costItem is synchronized successfully
	 * @throws Exception
	 */
	private boolean syncCostItem() throws Exception{

		// Status 4 routes to delete; any other status is treated as a save.
		if(costItem.getTypeId() == 4){
			return syncCostItemDelete();
		}
		return syncCostItemSave();
	}
	
	/**
	 * Handler method for costItem related synchronization with the CFI web service.
	 * @return true if the costItem is successfully saved, false otherwise.
	 * @throws Exception
	 */
	private boolean syncCostItemSave() throws Exception {
		boolean isCostItemInserted = false;
		DataManager dataManager = syncManager.getDataStore();

		costItem.setOrgId(orgId);
		Product product = costItem.toRecord();
		
		// Foreground saves are skipped while an equal product is still pending.
		if(foreground && dataManager.isCostItemPending(product)){
			syncManager.notifySyncStart();
			return isCostItemInserted;
		}
		
		int status = -1;

		if (costItem.getTypeId() == 1) {
			product.setSynced(false);
			product.setStatus(1);
			product.setSyncId(-1L);
		}

		long costItemId = costItem.getId();

		if(foreground) {
			// The cost item is stored as a Product, and the returned local id is kept on the
			// request for the background pass.
			costItemId = dataManager.saveCostItem(product);
			costItem.setId(costItemId);
		}

		if(foreground){
			if(!AndroidUtils.isNetworkAvailable(syncManager.getContext())){				
				isCostItemInserted = true;
				status = RESULT_NETWORK_ERROR;
				syncManager.onSyncProgress(product, status);
				return isCostItemInserted;
			}
		}

		try {
			// Guard against a concurrent background insert of this product; see the material save.
			if (foreground && isBackgroundThreadRunning()) {
				synchronized (syncManager) {
					product = dataManager.reloadCostItem(costItemId);
					if (product.getSyncId() != -1) {
						// record has been synced in a previous attempt,
						// don't make a call to the webservice
						isCostItemInserted = true;
					} else {
						isCostItemInserted = syncManager.submit(costItem);
					}
				}

			} else {
				isCostItemInserted = syncManager.submit(costItem);
			}
			if (isCostItemInserted) {
				product = dataManager.reloadCostItem(costItemId);
				status = 0;
			} else {
				// A false result from submit is reported as RESULT_JSON_ERROR (2).
				status = RESULT_JSON_ERROR;
			}
		} catch (UnknownHostException uhsex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG, "Network cut", uhsex);
			handleSyncException(uhsex);
		} catch (IOException ioex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG, "Network cut", ioex);
			handleSyncException(ioex);
		} catch (JSONException jsonex) {
			status = RESULT_JSON_ERROR;
			Log.e(TAG, "JSONException", jsonex);
			handleSyncException(jsonex);
		} finally {
			syncManager.onSyncProgress(product, status);
		}

		return isCostItemInserted;
	}
	
	
	/**
	  * Handler method for CostItem deletion synchronization with the CFI web service.
	  * If the syncId of the existing record is -1, the data is simply removed from local data store.
	  * @return true if the costItem is successfully deleted, false otherwise.
	  * @throws Exception
	  */
	private boolean syncCostItemDelete() throws Exception {
		DataManager dataManager = syncManager.getDataStore();
		Product product = null;
		boolean isCostItemDeleted = false;
		int status = -1;
		try {
					// pass the syncId to the webservice for delete.
					product = dataManager.getCostItemById(costItem.getId());
					if (product != null) {
						costItem.setGroupId(product.getSyncId());
						
						if (product.getSyncId() == -1) {
							// this has been added/deleted in a previous failed sync attempt
							// Nothing more to be done. Let the sync manager handler clear up the data
							isCostItemDeleted = true;
							status = 0;
							dataManager.deleteCostItem(costItem.getId());
							return isCostItemDeleted;
						} else {
							// Mark the status as delete in local store. This will help retry upon failure.
							product.setStatus(4);
							dataManager.saveCostItem(product);
						}
					}
					if (foreground) {
						if (!AndroidUtils.isNetworkAvailable(syncManager.getContext())) {
							status = RESULT_NETWORK_ERROR;
							return false;
						}
					}
					isCostItemDeleted = syncManager.cancel(costItem);
				
				if (isCostItemDeleted) {
					// Attempt local delete and mark the completion status for SyncManager cleanup.
					dataManager.deleteCostItem(costItem.getId());
					status = 0;
				} else {
					status = RESULT_JSON_ERROR;
				}		
		} catch (UnknownHostException uhsex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG, "Network cut", uhsex);
			handleSyncException(uhsex);
		} catch (IOException ioex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG, "Network cut", ioex);
			handleSyncException(ioex);
		} catch (JSONException jsonex) {
			status = RESULT_JSON_ERROR;
			Log.e(TAG, "JSONException", jsonex);
			handleSyncException(jsonex);
		} finally {
			syncManager.onSyncComplete(isCostItemDeleted, status);
		}
		return isCostItemDeleted;
	}

	
	/**
	 * Handler method for crop season related synchronization with the CFI web service.
	 * @return true if the crop season is successfully saved, false otherwise.
	 * @throws Exception
	*/
	private boolean syncCropSeason() throws Exception{
		// Saves a crop season locally (foreground) and submits it. There is no delete branch for
		// this type.
		boolean isCropSeasonInserted = false;
		DataManager dataManager = syncManager.getDataStore();

		
		CropSeason cropSeason = cropSeasonData.toCropSeasonEntity();
		// The org id goes on the entity itself, not on the request as in the other saves.
		cropSeason.setOrgId(orgId);
		
		if(foreground && dataManager.isCropSeasonPending(cropSeason)){
			syncManager.notifySyncStart();
			return isCropSeasonInserted;
		}
		
		int status = -1;
		// Every crop season save is reset to a new insert with sync id -1, whatever status the
		// data carried.
		cropSeason.setStatus(1);
		cropSeason.setSyncId(-1L);
		long cropSeasonId = cropSeasonData.getLocalId();
		if(foreground){
			cropSeasonId = dataManager.saveCropSeason(cropSeason);
			cropSeasonData.setLocalId(cropSeasonId);
		}
		if(foreground){
			if(!AndroidUtils.isNetworkAvailable(syncManager.getContext())){
                   syncManager.onSyncProgress(cropSeason,RESULT_NETWORK_ERROR);					
                   isCropSeasonInserted = true;			
                   return isCropSeasonInserted;
               }
	    }
	        try{
	                        // Guard against a concurrent background insert of this crop season;
	                        // see the material save.
	                        if(foreground && isBackgroundThreadRunning()){
	                                 synchronized (syncManager) {
	                                           cropSeason = dataManager.getCropSeasonById(cropSeasonId);
	                                           if(cropSeason.getSyncId()!=-1){
	                                                     isCropSeasonInserted = true;
	                                           }
	                                           else{
	                                               isCropSeasonInserted =  syncManager.submit(cropSeasonData);
	                                          }
	                                 }
	                        }else{
	                                  isCropSeasonInserted = syncManager.submit(cropSeasonData);
	                        }
	                        if(isCropSeasonInserted){
	                                  cropSeason = dataManager.getCropSeasonById(cropSeasonId);
	                                  status = 0;
	                        }else{
	                                  status = RESULT_JSON_ERROR;
	                        }
	  } catch(UnknownHostException uhsex){
             status = RESULT_NETWORK_ERROR;
             Log.e(TAG, "Network cut", uhsex);
             handleSyncException(uhsex);
      }catch(IOException ioex){
            status=1;
            Log.e(TAG, "Network cut", ioex);
            handleSyncException(ioex);
      } catch(JSONException e){
            status=2;
            Log.e(TAG, "JSONException", e);
            handleSyncException(e);
      }
        finally{  
                   syncManager.onSyncProgress(cropSeason,status);
        } 	
        
       return isCropSeasonInserted;
	}
	

	/**
	 * Sets the operator data for synchronization
	 * @param operatorRecord operator data which needs to be synchronized
	 */
	public void setOperatorRecord(OperatorRecord operatorRecord) {
		// Setters also set syncType. Calling a second setter switches the task to that kind and
		// leaves the earlier record in place but unused by execute().
		this.operatorRecord = operatorRecord;
		this.syncType = SYNC_OPERATOR;
	}

	/**
	 * Sets the client data which needs to be synchronized
	 * @param clientRequest
	 */
	public void setClientRequest(ClientRequest clientRequest) {
		this.clientRequest = clientRequest;
		this.syncType = SYNC_CLIENT;
	}
	
	/**
	 * Sets the Asset data which needs to be synchronized
	 * @param assetRecord
	 */
	public void setAssetRecord(AssetRecord assetRecord){
		this.assetRecord=assetRecord;
		this.syncType = SYNC_ASSET;
	}
	/**
	 * Sets the crop season data which needs to be synchronized.
	 * @param cropSeasonData CropSeason data which needs to be insert or updated through synchronization
	 */
	public void setCropSeasonData(CropSeasonData cropSeasonData){
		this.cropSeasonData=cropSeasonData;
		this.syncType = SYNC_CROP_SEASON;
	}
	
	/**
	 * Sets the crop data which needs to be synchronized.
	 * @param orgCropData Crop data for the organization.
	 */
	public void setOrgCropData(OrgCropData orgCropData){
		this.orgCropData = orgCropData;
		this.syncType = SYNC_ORG_CROPS;
	}

	/**
	 * Sets the material data which needs to be synchronized.
	 * @param materialRecord
	 */
	public void setMaterialRecord(MaterialRecord materialRecord){
		
		this.materialRecord = materialRecord;
		this.syncType = SYNC_MATERIAL;
	}
	
	
	/**
	 * Sets the farm data which needs to be synchronized.
	 * @param farmRequest
	 */
	public void setFarmRequest(FarmRequest farmRequest){
		
		this.farmRequest = farmRequest;
		this.syncType = SYNC_FARM;
	}
	/**
	 * Sets the field data which needs to be synchronized.
	 * @param fieldRecord
	 */
	public void setFieldRecord(FieldRecord fieldRecord){
		
		this.fieldRecord = fieldRecord;
		this.syncType = SYNC_FIELD;
	}
	/**
	 * Sets the job data which needs to be synchronized.
	 * @param jobTitleData JobTitle data which needs to be insert or updated through synchronization
	 */
	public void setJobTitleData(JobTitleData jobTitleData){
		
		this.jobTitleData = jobTitleData;
		this.syncType = SYNC_JOB_TITLE;
	}
	/**
	 * Sets the costItem data which needs to be synchronized.
	 * @param costItem costItem data which needs to be insert or updated through synchronization
	 */
	public void setCostItem(CostItem costItem){
		
		this.costItem = costItem;
		this.syncType = SYNC_COST_ITEM;
	}

	private boolean syncOrgCrops() throws Exception {
		// Uploads the org's crops that belong to the selected master crops. Every crop becomes a Record with
		// status 1. In the foreground these rows are also stored locally first.
		boolean isCropDataUploaded = false;
		DataManager dataStore = syncManager.getDataStore();

        // An empty crop list still stores nothing and still calls submit.
        List<Crop> crops = new ArrayList<Crop>();
        for (Long masterCropId : orgCropData.getCropIds()) {
            crops.addAll(dataStore.getCropsByMasterCrop(masterCropId.longValue(), orgId));
        }

        List<Record> records = new ArrayList<Record>(crops.size());

        for(Crop crop : crops) {
            // a crop already of the organisation keeps its record
            Record r = dataStore.getOrgCropRecord(crop.getId(), orgId);
            r = r != null ? r : new Record();
            r.setCropId(crop.getId());
            r.setCropName(crop.getName());
            r.setOrgId(orgId);
            r.setStatus(1);
            records.add(r);
        }


        // Only the foreground pass writes the records locally; the background pass only submits
        // the request.
        if(foreground) {
                dataStore.insertOrUpdateOrgCrops(records);
        }


		// Offline in the foreground reports success with status 1, because the rows are already
		// stored locally.
		if(foreground){
			if(!AndroidUtils.isNetworkAvailable(syncManager.getContext())){
				isCropDataUploaded = true;
				syncManager.onSyncComplete(isCropDataUploaded,1);
                return isCropDataUploaded;
			}
		}
		
		int status = -1;
		// No background-thread guard here; getThreadName has no name for this type.
		try {
            isCropDataUploaded = syncManager.submit(orgCropData);
            // Maps the submit result to 0 on success and 2 on a false reply.
            status = isCropDataUploaded ? 0 : 2;

		} catch (UnknownHostException uhsex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG, "Network cut", uhsex);
			handleSyncException(uhsex);
		} catch (IOException ioex) {
			status = RESULT_NETWORK_ERROR;
			Log.e(TAG, "Network cut", ioex);
			handleSyncException(ioex);
		} catch (JSONException jsonex) {
			status = RESULT_JSON_ERROR;
			Log.e(TAG, "JSONException", jsonex);
			handleSyncException(jsonex);
		} finally {
			syncManager.onSyncComplete(isCropDataUploaded, status);
		}
    	return isCropDataUploaded;
	}

}
