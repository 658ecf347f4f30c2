/*
 * Talks to the server's field endpoints for one session: a paged download that replaces a region's
 * stored fields, a create and a delete. syncFields fetches pages of up to 500 until a short page
 * arrives, collecting fields and boundaries through FieldParser. It writes to DataManager only
 * when every page succeeded, then removes the "Field" storage directory and the region's map
 * folder. addNewField and deleteField each send one FieldRecord and hand a successful reply to
 * FieldParser.saveField. On a 401 with an unauthorized body, each call renews the ticket and
 * repeats itself recursively when the renewal returns a ticket whose expired flag is set.
 */
package com.welvavex.ag.nabu.field.sync;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.common.StoragePaths;
import com.welvavex.ag.nabu.api.HttpClient;
import com.welvavex.ag.nabu.api.HttpRequest;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.field.parse.FieldParser;
import com.welvavex.ag.nabu.transport.ServerResponse;
import com.welvavex.ag.nabu.transport.Ticket;
import com.welvavex.ag.nabu.entity.Boundary;
import com.welvavex.ag.nabu.entity.Field;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class FieldService {

	private static final String TAG                 = "ACDC";
	private static final String LIST_URL_FORMAT     = "%s://%s/FarmResources/v1/Fields?includeRetired=true";
	private static final String ITEM_URL_FORMAT     = "%s://%s/FarmResources/v1/Fields/%s";
	private static final String PAGED_LIST_URL_FORMAT     = "%s://%s/FarmResources/v2/Fields?includeRetired=true&skip=%s&take=%s";
	private static final String ADD_URL_FORMAT      = "%s://%s/FarmResources/v1/Fields";
	private              Context context            = null;
	
	public FieldService(Context context) {
		this.context = context;
	}

	/**
	 * synchronized lets only one sync per service instance run at a time; without a ticket it
	 * returns false and sends nothing.
	 */
	public synchronized boolean syncFields(Session session, String regionCode) throws UnknownHostException, IOException {
		if (session.getTicket() == null) {
			Log.i(TAG, "Get Fields Return No ticket found");
			return false;
		}

		ServerResponse serverResponse = null;
		int statusCode = 0;
		boolean success = true;
		
		String url = null;
		HttpClient client = new HttpClient(context);
		FieldParser parser = new FieldParser();
		// Paging state: with take 500, a first page of 500 moves skip to 500 and requests again,
		// and a following page of 120 ends the loop with skip still at 500.
		int iSkip = 0;
		int iTake = 500;
		int iCurrentTake = 0;
		boolean hasMoreFields = false;
		
		ArrayList<Boundary> boundaryList = new ArrayList<Boundary>();
		ArrayList<Field> fieldList = new ArrayList<Field>();
		
		do {
			
		  url = String.format(PAGED_LIST_URL_FORMAT, session.getProtocol(), session.getHost(), 
					 								iSkip, iTake);
			Log.i(TAG, "Get Fields URL:" + url);
			HttpRequest request = new HttpRequest(url, null, 1, 3, session.getTicket(), false);
			serverResponse = client.execute(request);
			try {
				String jsonString = client.fetch(serverResponse.url);
				// A null body ends the loop as a failure, whatever the status code.
				if (jsonString != null) {
					statusCode = serverResponse.statusCode;
					Log.i(TAG, "Get Fields  Response code:" + statusCode);
					Log.i(TAG, "Get Fields  Response:" + jsonString);
					
					if (HttpURLConnection.HTTP_OK != statusCode) {
						success = false;
						hasMoreFields = false;
						Log.i(TAG, "Get Fields Exception-ErrorCode:" + statusCode);
						if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {// 401
							if (parser.isUnauthorized(jsonString)) {					
								Ticket ticket = session.renewTicket(false);
								if (ticket != null && ticket.expired) {
									// The recursive call starts again from skip 0 with fresh
									// lists, so pages already read are discarded, and its result
									// is returned directly.
									return syncFields(session, regionCode);
								}else
								{
									success = false;		
								}
							}
						}
					} else {
						//get the boundries and fields 
						iCurrentTake = parser.parseFields(jsonString, context, regionCode, boundaryList, fieldList);
						
						// parseFields counts every array entry, including the ones it skipped, so
						// only a page shorter than take stops the loop.
						if (iCurrentTake >= iTake)
						{
							//a full page came back, ask for the next one
							hasMoreFields = true;	
						}
						else
						{
							hasMoreFields = false;
						}
						
						if (hasMoreFields)
						{
							iSkip = iSkip + iCurrentTake;
						}
						
						Log.i(TAG, "Get Fields hasMoreField :" + hasMoreFields + " , iSkip:" + iSkip + " ,iCurrentTake:" + iCurrentTake);						
					}
					parser.toString();
					Log.i(TAG, "Get Fields -Responsecode:" + statusCode
							+ ";Response:");
				} else {
					success = false;
					hasMoreFields = false;
				}
			} catch (Throwable throwable) {
				throw throwable;
			}
		} while (hasMoreFields);
		
		// If any page failed, nothing is deleted or written, so the stored fields stay as they
		// were.
		if (!success)
		{
			return success;
		}
		
		//save the field and boundry records
		DataManager dm = DataManager.getInstance(context);
		
		//delete fields not in returned fields
		dm.deleteFieldsNotInList(fieldList, regionCode);
		
		//save the field records
		dm.insertOrUpdateFields(fieldList, regionCode);
		
		//save the boundry records
		dm.insertOrUpdateBoundaries(boundaryList);	

		//delete the "Field" folder
		File dir = StoragePaths.getDirectory(context, "Field");
		FileUtil.deleteRecursive(dir.getAbsolutePath());
	
		//delete the region's folder in the map folder
		StringBuilder mapPath = new StringBuilder();
		// The path is the osmdroid base path, a separator, the region code and an underscore; for
		// region code R1 it ends in R1_.
		mapPath.append(org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants.OSMDROID_PATH.getAbsolutePath())
			.append(File.separator)
			.append(regionCode)
			.append("_");
		FileUtil.deleteRecursive(mapPath.toString());
			
		return success;
	}

	public boolean addNewField(FieldRecord newField, Session session) throws ClientProtocolException, SocketException, IOException, JSONException {
		
		boolean success = false;
		if (newField == null) {
			return success;
		}
		if (session.getTicket() == null) {
			Log.i(TAG, " addNewField Return No ticket found");
			return success;
		}
		
		String url = String.format(ADD_URL_FORMAT, session.getProtocol(), session.getHost());
		HttpClient client = new HttpClient(context);
		Log.i(TAG, "addNewFieldURL:" + url);
		
		// Captured before toJson runs, because the retry further down needs the original local ids
		// to resolve them again.
		long clientLocalId = newField.getClientId(), farmLocalId = newField.getFarmId();
		String jsonString = newField.toJson(context, session);
		Log.i(TAG, "addNewField - JsonString = " + jsonString);
		
		HttpRequest request = new HttpRequest(url, jsonString, 0, 1, session.getTicket(), false);
		ServerResponse serverResponse = client.execute(request);
		
		String responseText = client.fetch(serverResponse.url);
		
		if (responseText != null) {
			int statusCode = serverResponse.statusCode;
			Log.i(TAG, "addNewField  Response code:" + statusCode);
			Log.i(TAG, "addNewField  Response:" + responseText);
			FieldParser parser = new FieldParser();
			// A body that isSuccessBody recognizes counts as success even with another status
			// code.
			if ((HttpURLConnection.HTTP_OK == statusCode)
					|| (HttpURLConnection.HTTP_CREATED == statusCode)
					|| parser.isSuccessBody(responseText)) {
				// saveField gets the session's context rather than this service's, and sets the
				// record's id to the server's id.
				parser.saveField(responseText, session.getContext(), newField);
				success = true;
			} else {
				Log.i(TAG, "addNewField Exception-ErrorCode:" + statusCode);
				if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					if (parser.isUnauthorized(responseText)) {
						Ticket ticket = session.renewTicket(false);
						if (ticket != null && ticket.expired) {
							// toJson replaced the local client and farm ids with contact ids
							newField.setClientId(clientLocalId);
							newField.setFarmId(farmLocalId);
							success = addNewField(newField, session);
						}
					}
				}
			}
			String log = parser.toString();
			Log.i(TAG, "addNewField -Responsecode:" + statusCode
					+ ";Response:" + log);
		} else {
			// A null body is reported as success without any local write.
			success = true;
		}

		return success;
	}

	public boolean deleteField(FieldRecord deleteField, Session session) throws ClientProtocolException, SocketException, IOException, JSONException {
		
		boolean success = false;
		if (deleteField == null) {
			return success;
		}
		if (session.getTicket() == null) {
			Log.i(TAG, " deleteField Return No ticket found");
			return success;
		}
		
		// getId is the server id, which stays -1 unless set, for example by saveField.
		String url = String.format(ITEM_URL_FORMAT, session.getProtocol(), session.getHost(), deleteField.getId());
		HttpClient client = new HttpClient(context);
		Log.i(TAG, "deleteField URL:" + url);
		
		HttpRequest request = new HttpRequest(url, null, 3, 3, session.getTicket(), false);
		ServerResponse serverResponse = client.execute(request);
		
		String responseText = client.fetch(serverResponse.url);
		
		if (responseText != null) {
			int statusCode = serverResponse.statusCode;
			Log.i(TAG, "deleteField  Response code:" + statusCode);
			Log.i(TAG, "deleteField  Response:" + responseText);
			FieldParser parser = new FieldParser();
			// Only 200 counts here, unlike creation, which also accepts 201 and success bodies;
			// the reply is still passed to saveField.
			if (HttpURLConnection.HTTP_OK == statusCode) {
				parser.saveField(responseText, context, deleteField);
				success = true;
			} else {
				Log.i(TAG, "deleteField Exception-ErrorCode:" + statusCode);
				if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					if (parser.isUnauthorized(responseText)) {
						Ticket ticket = session.renewTicket(false);
						if (ticket != null && ticket.expired) {
							success = deleteField(deleteField, session);
						}
					}
				}
			}
			String log = parser.toString();
			Log.i(TAG, "deleteField -Responsecode:" + statusCode
					+ ";Response:" + log);
		} else {
			// As with creation, a null body returns true.
			success = true;
		}

		return success;
	}
}
