/*
 * Builds Units records from a JSON array of unit objects and saves them through DataManager.
 * loadUnits needs a session user, reads each array element as a string and passes it to parseUnit.
 * parseUnit reads the id, names, abbreviation, system and domain ids, conversion and offset, and
 * tags the unit with the org id. It also keeps the local id of a stored unit with the same id and
 * org. All units are saved in one call after the loop.
 */
package com.welvavex.ag.nabu.units.parse;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.BaseParser;
import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.api.Session;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.ag.nabu.entity.Units;
import com.welvavex.ag.nabu.entity.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class UnitsParser extends BaseParser
{
	public static final String idKey = "iD";

	public static final String singularKey = "singular";

	public static final String pluralKey = "plural";

	public static final String abbrevKey = "abbrev";

	public static final String systemIdKey = "systemID";

	public static final String domainIdKey = "domainID";

	public static final String conversionKey = "conversion";

	public static final String offsetKey = "offset";
	
	private static final String logTag = "ACDC";

	/**
	 * A null or empty response and a missing user are only logged, and nothing is saved in either
	 * case. A JSONException while reading the array also ends the call before saveUnits is
	 * reached.
	 */
	public void loadUnits(String response, Context context, String orgId)
	{
		if (response == null || response.length() == 0)
		{
			Log.i(logTag, "readAllUnits json string is null");
		}
		else
		{
			try
			{
				User user = Session.getInstance(context).getUser();
				if(user == null)
				{
					Log.e(logTag, "readAllUnits of UnitsResponse no user name found");
				}
				else
				{
					JsonArrayWrapper jsonArray = new JsonArrayWrapper(response);
					int length = jsonArray.length();
					List<Units> units = new ArrayList<Units>(length);
					for (int i = 0; i < length; i++)
					{
						// Each element is read as a string here and parsed again as an object
						// inside parseUnit.
						String unitStr = jsonArray.getString(i);
						Units unit = parseUnit(unitStr, context, orgId);
						units.add(unit);
					}
					DataManager manager = DataManager.getInstance(context);
					manager.saveUnits(units);
				}
			}
			catch (JSONException e)
			{
				Log.e(logTag, "paser error", e);
			}
		}
	}

	public Units parseUnit(String response, Context context, String orgId)
	{
		// Returns null for a null or empty string. Otherwise a Units object is always returned,
		// even when a key is missing: the JSONException is caught below, after the fields read so
		// far were already set.
		Units unit = null;
		if (response == null || response.length() == 0)
		{
			Log.i(logTag, "readUnit json string is null");
		}
		else
		{
			unit = new Units();
			try
			{
				DataManager manager = DataManager.getInstance(context);
				JsonObjectWrapper json = new JsonObjectWrapper(response);
				long unitId = json.getLong(idKey);
				unit.setId(unitId);
				unit.setAbbrev(json.getString(abbrevKey));
				unit.setSystemId(json.getIntValue(systemIdKey));
				unit.setDomainId(json.getIntValue(domainIdKey));
				unit.setPlural(json.getString(pluralKey));
				unit.setConversion(json.getDouble(conversionKey));
				unit.setSingular(json.getString(singularKey));
				unit.setOffset(json.getLong(offsetKey));
				unit.setOrgId(orgId);
				unit.setUnitType(3);
				// Looked up by both id and orgId, so a unit with the same id in another org does
				// not lend its local id.
				Units localUnit = manager.getUnitById(unitId, orgId);
				if(localUnit != null)
				{
					unit.setLocalId(localUnit.getLocalId());
				}
			}
			catch (JSONException e)
			{
				Log.e(logTag, "paser error", e);
			}
		}
		return unit;
	}
}
