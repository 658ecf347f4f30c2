package com.welvavex.ag.nabu.sync;

import android.content.Context;

import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.core.asset.model.AssetRecord;
import com.welvavex.ag.nabu.model.item.CostItem;
import com.welvavex.ag.nabu.crops.request.CropSeasonData;
import com.welvavex.ag.nabu.crops.request.OrgCropData;
import com.welvavex.ag.nabu.field.sync.ClientRequest;
import com.welvavex.ag.nabu.field.sync.FarmRequest;
import com.welvavex.ag.nabu.field.sync.FieldRecord;
import com.welvavex.ag.nabu.a.m.model.JobTitleData;
import com.welvavex.ag.nabu.sync.model.MaterialRecord;
import com.welvavex.ag.nabu.cloud.operator.model.OperatorRecord;
import com.welvavex.ag.nabu.wrapper.DataManager;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Vector;

import org.json.JSONException;

/**
 * Manager to perform synchronization
 * 
 * 
 */
public final class SyncManager implements Cloneable {

	/**
	 * Process-wide single instance, created lazily by getInstance.
	 */
	private static SyncManager instance = null;
	private SyncManager(Context context) {
		
		// Only getInstance should construct; a second construction throws IllegalAccessError.
		if (instance != null) {
			throw new IllegalAccessError("use getInstance for obtain Instance");
		}
		// The application context is kept so the singleton does not hold an activity.
		this.context = context.getApplicationContext();
		// Session and DataManager receive the caller's context, not the application one.
		serverClient = Session.getInstance(context);
		dataStore = DataManager.getInstance(context);
	}

	/**
	 * Synchronized so that two threads cannot both create the instance. Only the first caller's
	 * context is used; later context arguments are ignored.
	 */
	public static synchronized SyncManager getInstance(Context context) {
		if (instance == null) {
			instance = new SyncManager(context);
		}
		return instance;
			
	}

	private Context context = null;
	private Session serverClient = null;
	private DataManager dataStore = null;
	
	/**
	 * Submits {@link CropSeasonData} for adding.
	 * 
	 * @param season
	 *            {@link CropSeasonData} to be submitted.
	 * @return {@code true} if create is successful. {@code false} if create failed.
	 * @throws IOException 
	 * @throws UnknownHostException 
	 * @throws JSONException
	 */
	public boolean submit(CropSeasonData season) throws UnknownHostException, IOException, JSONException{
		// Each submit overload delegates to Session, returns its result and passes its exceptions
		// on unchanged.
		return serverClient.submit(season);
	}
	
	/**
	 * Submits {@link OperatorRecord} for adding.
	 * 
	 * @param operator
	 *            {@link OperatorRecord} to be submitted.
	 * @return {@code true} if create is successful. {@code false} if create failed.
	 * 
	 * @throws IOException 
	 * @throws UnknownHostException 
	 * @throws JSONException
	 */
	public boolean submit(OperatorRecord operator) throws UnknownHostException, IOException, JSONException{
		return serverClient.submit(operator);
	}
	
	/**
	 * Submits {@link CostItem} for adding.
	 * 
	 * @param cost
	 *            {@link CostItem} to be submitted.
	 * @return {@code true} if create is successful. {@code false} if create failed.
	 * @throws IOException 
	 * @throws UnknownHostException 
	 * @throws JSONException
	 */
	public boolean submit(CostItem cost) throws UnknownHostException, IOException, JSONException{
		return serverClient.submit(cost);
	}
	
	/**
	 * Submits {@link MaterialRecord} for adding.
	 * 
	 * @param material
	 *            {@link MaterialRecord} to be submitted.
	 * @return {@code true} if create is successful. {@code false} if create failed.
	 * @throws IOException 
	 * @throws UnknownHostException 
	 * @throws JSONException
	 */
	public boolean submit(MaterialRecord material) throws UnknownHostException, IOException, JSONException{
		return serverClient.submit(material);
	}
	
	/**
	 * Submits {@link JobTitleData} for adding.
	 * 
	 * @param jobData
	 *            {@link JobTitleData} to be submitted.
	 * @return {@code true} if create is successful. {@code false} if create failed.
	 * @throws IOException 
	 * @throws UnknownHostException 
	 * @throws JSONException
	 */
	public boolean submit(JobTitleData jobData) throws UnknownHostException, IOException, JSONException{
		return serverClient.submit(jobData);
	}
	
	/**
	 * Each cancel overload delegates to Session in the same way as submit.
	 */
	public boolean cancel(JobTitleData jobData) throws UnknownHostException,IOException,JSONException {
		return serverClient.cancel(jobData);
	}
	
	public boolean cancel(CostItem costItem) throws UnknownHostException, IOException, JSONException{
		return serverClient.cancel(costItem);
	}
	
	public boolean submit(AssetRecord aSecord) throws UnknownHostException, IOException, JSONException{
		return serverClient.submit(aSecord);
	}
	
	public boolean cancel(OperatorRecord operatorRecord) throws UnknownHostException, IOException, JSONException{
		return serverClient.cancel(operatorRecord);
	}
	
	/**
	 * Only this cancel locks the manager; the other calls can run at the same time.
	 */
	public synchronized boolean cancel(MaterialRecord materialRecord) throws UnknownHostException, IOException, JSONException{
		return serverClient.cancel(materialRecord);
	}
	
	public boolean submit(FieldRecord fieldRecord) throws UnknownHostException, IOException, JSONException{
		return serverClient.submit(fieldRecord);
	}
	
	public boolean cancel(AssetRecord aSecord) throws UnknownHostException, IOException, JSONException{
		return serverClient.cancel(aSecord);
	}

	public boolean submit(ClientRequest clientRequest) throws UnknownHostException, IOException, JSONException {
		return serverClient.submit(clientRequest);
	}

	public boolean cancel(ClientRequest clientRequest) throws UnknownHostException, IOException, JSONException {
		return serverClient.cancel(clientRequest);
	}

	public boolean submit(FarmRequest farmRequest) throws UnknownHostException, IOException, JSONException {
		return serverClient.submit(farmRequest);
	}

	public boolean cancel(FarmRequest farmRequest) throws UnknownHostException, IOException, JSONException {
		return serverClient.cancel(farmRequest);
	}

	public boolean submit(OrgCropData orgCropData) throws UnknownHostException, IOException, JSONException {
		return serverClient.submit(orgCropData);
	}
	
	public  boolean cancel(FieldRecord toServerField) throws UnknownHostException, IOException, JSONException {
		return serverClient.cancel(toServerField);
	}
	
	
	/**
	 * Guarded by explicit synchronized blocks, so the contains-then-add check below is atomic.
	 */
	private Vector<SyncListener> listeners = new Vector<SyncListener>();

	public boolean addListener(SyncListener listener) {
		boolean status = false;
		if (listener != null) {
			synchronized (listeners) {
				// A null or already registered listener returns false and is not added twice.
				status = (listeners.contains(listener))?  false : listeners.add(listener);
			}
		}
		return status;
	}

	public boolean removeListener(SyncListener listener) {
		boolean status = false;
		if(listener !=null){
			synchronized (listeners) {				
				// Returns false when the listener was not registered.
				status = listeners.remove(listener);
			}
		}
		return status;
	}

	/**
	 * to notify SyncStart to all listners
	 */
	public void notifySyncStart() {

		synchronized (listeners) {
			// Walks from last to first, so the newest listener is notified first. A listener may
			// remove itself during its callback without skipping the others, because lower indices
			// do not shift. Callbacks run while the lock is held, so other threads block on add or
			// remove until the loop ends.
			for (int i = listeners.size() - 1; i >= 0; i--) {
				listeners.get(i).onSyncStart();
			}
		}	
		
	}

	/**
	 * to notify SyncComplete to all listners
	 */
	public void onSyncComplete(boolean status, int event) {

		synchronized (listeners) {
			// Same last-to-first order and locking as notifySyncStart.
			for (int i = listeners.size() - 1; i >= 0; i--) {
				listeners.get(i).onSyncComplete(status, event);
			}
		}
	}
	/**
	 * to notify SyncProgress to all listners
	 */
	public void onSyncProgress(Object progress, int event) {

		synchronized (listeners) {
			// Same last-to-first order and locking as notifySyncStart.
			for (int i = listeners.size() - 1; i >= 0; i--) {
				listeners.get(i).onSyncProgress(progress, event);
			}
		}
	}

	/**
	 * @return the dataStore
	 */
	public DataManager getDataStore() {
		return dataStore;
	}
	
	/**
	 * @return the serverClient
	 */
	public Session getServerClient() {
		return serverClient;
	}

	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}
}
