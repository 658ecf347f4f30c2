/*
 * Turns the server's client JSON into Client entities and writes them through DataManager.
 * parseClients reads the "clientList" array and builds each entry with createClient. It then
 * removes the region's stored clients that are absent from the response before inserting or
 * updating the rest, so the local table follows the server list. saveClient stores the server's
 * reply to a single ClientRequest, with the request's local id, name and external id overriding
 * the parsed values. createClient reuses the local id of a client already stored under the same
 * contact id and region.
 */
package com.welvavex.ag.nabu.field.parse;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.field.sync.ClientRequest;
import com.welvavex.ag.nabu.entity.Client;
import com.welvavex.ag.nabu.wrapper.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ClientParser extends BaseParser {
	private static final String TAG = "ACDC";

	private static final String CLIENT_LIST_KEY           = "clientList";
	private static final String ID_KEY                    = "iD";
	public static final String NAME_KEY                   = "name";
	
	public static final String IS_RETIRED_KEY             = "isRetired";


	/**
	 * Returns without touching the store on a null or empty string, when the session holds no
	 * username, or on any JSONException; in the last case neither the delete nor the insert runs,
	 * since both follow the loop.
	 */
	public void parseClients(String jsonString, Context context, String regionCode) {

		if ((jsonString == null) || (jsonString.length() == 0)) {
			Log.i(TAG, "json string is null");
			return;
		}

		try {
			Session session = Session.getInstance(context);

			if (session.getUsername() == null) {
				Log.e(TAG, " No username are stored in readAlertResponse");
				return;
			}

			JsonObjectWrapper json = new JsonObjectWrapper(jsonString);

			JsonArrayWrapper clients = new JsonArrayWrapper(
					json.getString(CLIENT_LIST_KEY));
			List<Client> clientList = new ArrayList<Client>(clients.length());

			DataManager dm = DataManager.getInstance(context);
			int clientArraySize = clients.length();
			// Each element is read back as a string and parsed again as its own object by
			// createClient.
			for (int i = 0; i < clientArraySize; i++) {
				String clientString = clients.getString(i);
				Client client = createClient(clientString, context, regionCode);
				clientList.add(client);
			}
			
			//delete clients not in returned clients
			dm.deleteClientsNotInList(clientList, regionCode);
			
			//insert or update clients in returned clients
			dm.insertOrUpdateClients(clientList, regionCode);

		} catch (JSONException e) {
			Log.e(TAG, "paser error", e);
		}
	}

	public void saveClient(String responseText, Context context,
			ClientRequest clientRequest) {
		
		DataManager dm = DataManager.getInstance(context);
		Client client = createClient(responseText, context, clientRequest.
				getExternalId());
		// The request's external id serves both as the region for the stored-client lookup in
		// createClient and as the region code saved on the client.
		client.setId(Long.valueOf(clientRequest.getLocalId()));
		client.setName(clientRequest.getName());
		client.setRegionCode(clientRequest.getExternalId());			
		dm.insertOrUpdateClient(client);
	}

	/**
	 * @return Client parsed from the json formated string
	 */
	private Client createClient(String clientString, Context context,
			String regionCode) {
		Client client = null;
		try {
			DataManager dm = DataManager.getInstance(context);
			JsonObjectWrapper clientJson = new JsonObjectWrapper(clientString);
			// When the inherited isStored() is true, the contact id comes from the inherited
			// registrationId instead of the JSON "iD" value.
			String idStr = isStored() ? String.valueOf(registrationId) : clientJson
					.getString(ID_KEY);
			String nameStr = clientJson.getString(NAME_KEY);

			boolean isRetired = clientJson.getBoolean(IS_RETIRED_KEY);
			client = new Client();

			client.setName(nameStr);
			client.setTier(Integer.valueOf(3));

			client.setEnabled(Boolean.valueOf(isRetired));
			// A non-numeric id throws NumberFormatException here, which is not a JSONException, so
			// it leaves this method and the caller's parse loop.
			long contactId = Long.parseLong(idStr);
			client.setContactId(Long.valueOf(contactId));

			//keep the local id of an already stored client
			Client storedClient = dm.getClientById(contactId, regionCode);
			if (storedClient != null) {
				client.setId(storedClient.getId());
			}

			client.setRegionCode(regionCode);
		} catch (JSONException e) {
			Log.e(TAG, "paser error", e);
		}

		return client;
	}
}
