/*
 * Turns a JSON array of operation types into Template records and hands them to DataManager in a
 * single save call. loadOperationTypes walks the array, needs a session user, and passes each
 * element to parseOperationType. parseOperationType drops the Seeding and Unknown names and
 * carries over the code of a stored template with the same id. A parse error in any element ends
 * the load before anything is saved.
 */
package com.welvavex.ag.nabu.operationtypes;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.ag.nabu.entity.Template;
import com.welvavex.ag.nabu.entity.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class OperationTypesParser extends BaseParser
{
	private static final String logTag = "ACDC";
	
	private static final String unknownName = "Unknown";
	
	private static final String seedingName = "Seeding";

	/**
	 * Does nothing for a null or empty string. Elements are parsed in array order and null results
	 * are left out. The list is saved once, after the loop, so a JSONException from any element
	 * ends the call with nothing saved.
	 */
	public void loadOperationTypes(String readAllOperationTypeJSONResponse, Context context, String orgId)
	{
		if (readAllOperationTypeJSONResponse == null || readAllOperationTypeJSONResponse.length() == 0)
		{
			Log.i(logTag, "readAllOperationTypeResponse json string is null");
			return;
		}
		try
		{
			JsonArrayWrapper jsonArray = new JsonArrayWrapper(readAllOperationTypeJSONResponse);
			int length = jsonArray.length();
			List<Template> dbOperationTypeList = new ArrayList<Template>(length);
			DataManager manager = DataManager.getInstance(context);
			User user = Session.getInstance(context).getUser();
			for (int i = 0; i < length; i++)
			{
				JsonObjectWrapper jsonObject = jsonArray.getJsonObject(i);
				// With no session user the loop stops before any element is parsed, and the save
				// below still runs, with an empty list.
				if (null == user)
				{
					Log.e(logTag, " No username are stored in readAllOperationTypeResponse");
					break;
				}
				Template template = parseOperationType(jsonObject, orgId, context);
				if (template != null)
				{
					dbOperationTypeList.add(template);
				}
			}
			
			manager.saveOperationTypes(dbOperationTypeList);
		}
		catch (JSONException e)
		{
			Log.e(logTag, "paser error", e);
		}
	}

	private Template parseOperationType(JsonObjectWrapper operationType, String orgId, Context context) throws JSONException
	{
		String tempStr = operationType.getString("name");
		if (tempStr != null && (tempStr.equals(seedingName) || tempStr.equals(unknownName)))
		{
			// Skip the Seeding and Unknown type
			return null;
		}
		DataManager manager = DataManager.getInstance(context);
		long operationTypeId = operationType.getLong("iD");
		// The stored template is matched by id. When it exists, its code carries over to the new
		// template; otherwise code stays unset, and only id, key (the name) and description (taken
		// from the iconURL value) are filled.
		Template localTemplate = manager.getTemplateById(operationTypeId);
		Template template = new Template();
		template.setId(operationTypeId);
		template.setKey(tempStr);
		template.setDescription(operationType.getString("iconURL"));
		if (localTemplate != null)
		{
			template.setCode(localTemplate.getCode());
		}
		return template;
	}
}
