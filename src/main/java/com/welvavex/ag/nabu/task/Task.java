package com.welvavex.ag.nabu.task;

import android.content.Context;
import android.util.Log;

import com.welvavex.ag.nabu.api.JsonArrayWrapper;
import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.ag.nabu.entity.Product;
import com.welvavex.ag.nabu.wrapper.DataManager;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.util.Date;
import java.util.Vector;

import org.json.JSONException;

/**
 * A task received from a server. It starts empty and is filled by parseTaskResponse. Then
 * resolveMissingRecords maps the server ids of its parts to local records.
 */
public class Task {

	private static final String KEY_TASK_ID = "taskID";

	private static final String LOG_TAG = Task.class.getSimpleName();

	/**
	 * Bit flags returned by resolveMissingRecords, one per kind of record the device lacks. Bits 4
	 * to 7 are never set here; tank mixes use bit 8 (value 256).
	 */
	public static final int FLAG_ASSETS = 1;
	public static final int FLAG_IMPLEMENTS = 1 << 1;
	public static final int FLAG_OPERATORS = 1 << 2;
	public static final int FLAG_MATERIALS = 1 << 3;
	public static final int FLAG_RESERVED_16 = 1 << 4;
	public static final int FLAG_RESERVED_32 = 1 << 5;
	public static final int FLAG_RESERVED_64 = 1 << 6;
	public static final int FLAG_RESERVED_128 = 1 << 7;
	public static final int FLAG_TANK_MIXES = 1 << 8;

	private String remoteId = null;
	private String taskId = null;
	private Date startDate = null;
	private Date endDate = null;
	private double duration = -1;
	private double area = 0;
	private String notes = null;

	private Vector<TaskAreaEntry> assets = null;
	private Vector<Implement> implementList = null;
	private Vector<Operator> operators = null;
	private Vector<Material> materials = null;
	private Vector<TankMix> tankMixes = null;
	private WeatherCondition weatherCondition = null;
	private Harvest harvest = null;

	/**
	 * The data manager is taken once, at construction, and used by every resolve method.
	 */
	private DataManager database = null;
	private Context context = null;

	public Task(Context context) {
		this.context = context;
		database = DataManager.getInstance(context);
	}

	/**
	 * Call after parseTaskResponse. Before that, every list is null and this returns 0. All five
	 * lookups always run, and their flags are ORed. For example, missing implements and materials
	 * give 2 | 8 = 10.
	 */
	public int resolveMissingRecords(String server_url) {
		int missingFlags = 0;

		if (resolveAssets(server_url)) {
			missingFlags |= Task.FLAG_ASSETS;
		}

		if (resolveImplements(server_url)) {
			missingFlags |= Task.FLAG_IMPLEMENTS;
		}

		if (resolveOperators(server_url)) {
			missingFlags |= Task.FLAG_OPERATORS;
		}

		if (resolveMaterials(server_url)) {
			missingFlags |= Task.FLAG_MATERIALS;
		}

		if (resolveTankMixes(server_url)) {
			missingFlags |= Task.FLAG_TANK_MIXES;
		}

		return missingFlags;
	}

	/**
	 * Parse task json string from server and build a task object with all the
	 * data.
	 * 
	 * @param response task json string
	 * @param server server the task was received from
	 */
	public void parseTaskResponse(String response, String server) {

		// A null or blank response leaves every field unchanged.
		if (response == null || response.trim().length() == 0) {
			Log.i(LOG_TAG, "readTaskResponse receive empty or null string");
			return;
		}

		// A JSONException on any top-level key stops parsing there. Fields read before it keep
		// their new values, and later ones keep their previous values.
		try {

			JsonObjectWrapper json = new JsonObjectWrapper(response);

			// ----------------------------------------------------------------------------------------
			// Retrieve remote id this server.
			this.remoteId = json.getString("iD");

			// ------------------------------------------------------------------------------------------
			// Retrieve task id
			taskId = json.getString(KEY_TASK_ID);

			// ------------------------------------------------------------------------------------------
			// Retrieve task start date
			String date_str = json.getString("startUTC");
			// Start and end times are parsed as date-times, unlike the weather record time.
			startDate = AndroidUtils.parseDateTime(date_str);

			// ------------------------------------------------------------------------------------------
			// Retrive task end date
			date_str = json.getString("endUTC");
			endDate = AndroidUtils.parseDateTime(date_str);

			// ------------------------------------------------------------------------------------------
			// Retrieve duration
			duration = json.getDouble("duration");

			// ------------------------------------------------------------------------------------------
			// Retrieve area
			area = json.getDouble("area");

			// ------------------------------------------------------------------------------------------
			// Retrive notes
			notes = json.getString("notes");

			// ------------------------------------------------------------------------------------------
			// Retrive assets
			String assetStr = json.getString("assets");
			// Each collection arrives as a string and is parsed on its own. A parse error inside a
			// sub-parser is logged there and does not stop the following ones.
			parseAssets(assetStr, server);

			// ------------------------------------------------------------------------------------------
			// Retrive implements
			String implementStr = json.getString("implements");
			parseImplements(implementStr, server);

			// ------------------------------------------------------------------------------------------
			// Retrieve operators
			String operatorStr = json.getString("operators");
			parseOperators(operatorStr, server);

			// Retrieve tank mixes
			String tankMixStr = json.getString("tankMixes");
			parseTankMixes(tankMixStr, server);

			// ------------------------------------------------------------------------------------------
			// Retrieve materials
			String materialsStr = json.getString("materials");
			parseMaterials(materialsStr, server);

			// ------------------------------------------------------------------------------------------
			// Retrieve weather condition
			String weatherConditionStr = json.getString("conditions");
			// Weather and harvest are single JSON objects, not arrays.
			parseWeatherCondition(weatherConditionStr);

			// ------------------------------------------------------------------------------------------
			// Retrieve havests
			String harvestStr = json.getString("harvest");
			parseHarvest(harvestStr);

		} catch (JSONException jsonExcept) {
			Log.e(LOG_TAG, jsonExcept.getMessage(), jsonExcept);
		}
	}

	/**
	 * Parse asset json string from server and build a TaskAreaEntry vector.
	 * Cancel parsing if exception happens during parsing.
	 * 
	 * @param json asset json array string
	 */
	private void parseAssets(String json, String server) {

		// On empty input, assets keeps its previous value, which is null on a fresh task.
		if (json == null || json.trim().length() == 0) {
			Log.i(LOG_TAG, "readAssets receive empty or null string");
			return;
		}

		JsonObjectWrapper tentryjson = null;

		try {

			JsonArrayWrapper jsonArray = new JsonArrayWrapper(json);

			// Get the count
			final int count = jsonArray.length();
			// The vector is replaced before the loop. If an entry fails, it keeps only the entries
			// before that one.
			assets = new Vector<TaskAreaEntry>(count);

			for (int i = 0; i < count; i++) {

				tentryjson = jsonArray.getObjectWrapper(i);

				// The asset id is read from the entry and passed separately from the entry itself.
				TaskAreaEntry tae = TaskAreaEntry.fromJson(tentryjson.getLong("assetID"), tentryjson);

				if (tae != null) {
					assets.add(tae);
				}
			}
		} catch (JSONException jexcpt) {
			Log.e(LOG_TAG, jexcpt.getMessage(), jexcpt);
			return;
		}
	}

	/**
	 * Parse implement json string from server and build a Implement vector.
	 * Cancel parsing if exception happens during parsing.
	 * 
	 * @param json implement json array string
	 */
	private void parseImplements(String json, String server) {

		if (json == null || json.trim().length() == 0) {
			Log.i(LOG_TAG, "readImplements receive empty or null string");
			return;
		}

		JsonObjectWrapper implementjson = null;

		try {
			JsonArrayWrapper jsonArray = new JsonArrayWrapper(json);
			final int count = jsonArray.length();
			// The list is replaced before the loop, so a failing entry leaves only the implements
			// parsed before it.
			implementList = new Vector<Implement>(count);

			for (int i = 0; i < count; i++) {

				implementjson = jsonArray.getObjectWrapper(i);
				Implement implement = Implement.fromJson(implementjson, implementjson.getLong("implementID"));

				if (implement != null) {
					implementList.add(implement);
				}
			}

		} catch (JSONException jexcpt) {
			Log.e(LOG_TAG, jexcpt.getMessage(), jexcpt);
			return;
		}
	}

	/**
	 * Parse operator json string from server and build an Operator vector.
	 * Cancel parsing if exception happens during parsing.
	 * 
	 * @param json operator json array string
	 */
	private void parseOperators(String json, String server) {

		if (json == null || json.trim().length() == 0) {
			Log.i(LOG_TAG, "readOperators receive empty or null string");
			return;
		}

		JsonObjectWrapper operatorjson = null;

		try {

			JsonArrayWrapper jsonArray = new JsonArrayWrapper(json);
			final int count = jsonArray.length();
			// The list is replaced before the loop, so a failing entry leaves only the operators
			// parsed before it.
			operators = new Vector<Operator>(count);

			for (int i = 0; i < count; i++) {

				operatorjson = jsonArray.getObjectWrapper(i);
				Operator operator = Operator.fromJson(operatorjson,operatorjson.getLong("operatorID"));

				if (operator != null) {
					operators.add(operator);
				}
			}

		} catch (JSONException jexcpt) {
			Log.e(LOG_TAG, jexcpt.getMessage(), jexcpt);
			return;
		}
	}

	/**
	 * Parse material json string from server and build a Material vector.
	 * Cancel parsing if exception happens during parsing.
	 * 
	 * @param json material json array string
	 */
	private void parseMaterials(String json, String server) {

		if (json == null || json.trim().length() == 0) {
			Log.i(LOG_TAG, "readMaterials receive empty or null string");
			return;
		}

		JsonObjectWrapper materialjson = null;

		try {

			JsonArrayWrapper jsonArray = new JsonArrayWrapper(json);
			final int count = jsonArray.length();
			// The list is replaced before the loop, so a failing entry leaves only the materials
			// parsed before it.
			materials = new Vector<Material>(count);

			for (int i = 0; i < count; i++) {

				materialjson = jsonArray.getObjectWrapper(i);
				Material material = Material.fromJson(materialjson,materialjson.getLong("materialID"));
				

				if (material != null) {
					materials.add(material);
					
				
				}

			}

		} catch (JSONException jexcpt) {
			Log.e(LOG_TAG, jexcpt.getMessage(), jexcpt);
			return;
		}
	}

	/**
	 * Parse tank mixes json string from server and build a TankMix vector.
	 * Cancel parsing if exception happens during parsing.
	 * 
	 * @param json tank mix json array string
	 */
	private void parseTankMixes(String json, String server) {

		if (json == null || json.trim().length() == 0) {
			Log.i(LOG_TAG, "readTanxMix receive empty or null string");
			return;
		}

		JsonObjectWrapper tankMixjson = null;

		try {
			JsonArrayWrapper jsonArray = new JsonArrayWrapper(json);
			final int count = jsonArray.length();
			// Unlike the other lists, the tank mix id is read inside TankMix.fromJson.
			tankMixes = new Vector<TankMix>(count);

			for (int i = 0; i < count; i++) {

				tankMixjson = jsonArray.getObjectWrapper(i);
				TankMix tankMix = TankMix.fromJson(tankMixjson);

				if (tankMix != null) {
					tankMixes.add(tankMix);
				}
			}

		} catch (JSONException jexcpt) {
			Log.e(LOG_TAG, jexcpt.getMessage(), jexcpt);
			return;
		}
	}

	/**
	 * Parse weather condition json string from server and build a WeatherCondition.
	 * Cancel parsing if exception happens during parsing.
	 * 
	 * @param json weather condition json string
	 */
	private void parseWeatherCondition(String json) {

		if (json == null || json.trim().length() == 0) {
			Log.i(LOG_TAG, "readWeatherCondition receive empty or null string");
			return;
		}

		try {

			JsonObjectWrapper weatherjson = new JsonObjectWrapper(json);
			WeatherCondition wc = WeatherCondition.fromJson(weatherjson);

			// The weather is replaced only when parsing succeeds; a failure keeps the previous
			// value.
			if (wc != null) {
				weatherCondition = wc;
			}
		} catch (JSONException jexcpt) {
			Log.e(LOG_TAG, jexcpt.getMessage(), jexcpt);
			return;
		}
	}

	/**
	 * Parse harvest json string from server and build a Harvest object.
	 * Cancel parsing if exception happens during parsing.
	 * 
	 * @param json harvest json string
	 */
	private void parseHarvest(String json) {

		if (json == null || json.trim().length() == 0) {
			Log.i(LOG_TAG, "readHarvest receive empty or null string");
			return;
		}

		try {
			JsonObjectWrapper harvestjson = new JsonObjectWrapper(json);
			Harvest h = Harvest.fromJson(harvestjson);

			// The harvest is replaced only when parsing succeeds; a failure keeps the previous
			// value.
			if (h != null) {
				harvest = h;
			}
		} catch (JSONException jexcpt) {
			Log.e(LOG_TAG, jexcpt.getMessage(), jexcpt);
			return;
		}
	}

	public String getTaskId() {
		return taskId;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public double getDuration() {
		return duration;
	}

	public String getNotes() {
		return notes;
	}

	public double getArea() {
		return area;
	}

	public Vector<TaskAreaEntry> getAssets() {
		return assets;
	}

	public Vector<Implement> getImplements() {
		return implementList;
	}

	public Vector<Operator> getOperators() {
		return operators;
	}

	public Vector<Material> getMaterials() {
		return materials;
	}

	public Vector<TankMix> getTankMixes() {
		return tankMixes;
	}

	public WeatherCondition getWeatherCondition() {
		return weatherCondition;
	}

	public Harvest getHarvest() {
		return harvest;
	}

	/**
	 * Resolve missing assets by get asset product by specific id sent by the
	 * server.
	 * 
	 * @param server_url
	 * @return true if one asset is missed by the device.
	 */
	private boolean resolveAssets(String server_url) {
		boolean result = false;

		// A null asset list counts as nothing missing. Every entry is looked up, and the loop does
		// not stop at the first miss.
		if (assets != null) {

			for (TaskAreaEntry asset : assets) {

				long rid = asset.getId();
				com.welvavex.ag.nabu.entity.Asset as = database.findAsset(rid, server_url);

				// An id of -1 is never counted as missing.
				if (as == null && rid != -1)
					result = true;
				else if (as != null)
					asset.setServerId(as.getAssetId().longValue());
			}
		}
		return result;
	}

	/**
	 * Resolve missing implements by get implement product by specific id sent by the
	 * server.
	 * 
	 * @param server_url
	 * @return true if one implement is missed by the device.
	 */
	private boolean resolveImplements(String server_url) {
		boolean result = false;

		// A null or empty list counts as nothing missing.
		if (implementList == null || implementList.size() == 0) {
			return result;
		}

		for (Implement implement : implementList) {
			// Implements are matched as products; the local id is taken from the product's id.
			Product p = database.findImplement(implement.getImplementId(), server_url);

			if (p == null && implement.getImplementId() != -1)
				result = true;
			else if (p != null)
				implement.setLocalId(p.getId().longValue());
		}
		return result;
	}

	/**
	 * Resolve missing operators by get operator sent by the server.
	 * 
	 * @param server_url
	 * @return true if one operator is missed by the device.
	 */
	private boolean resolveOperators(String server_url) {
		boolean result = false;

		if (operators == null || operators.size() == 0) {
			return result;
		}

		for (Operator operator : operators) {
			com.welvavex.ag.nabu.entity.Operator op = database.findOperator(operator.getOperatorId(), server_url);

			if (op == null && operator.getOperatorId() != -1)
				result = true;
			else if (op != null)
				operator.setLocalId(op.getId().longValue());
		}
		return result;
	}

	/**
	 * Resolve missing materials by get material sent by the server.
	 * 
	 * @param server_url
	 * @return true if one material is missed by the device.
	 */
	private boolean resolveMaterials(String server_url) {
		boolean result = false;

		if (materials == null || materials.size() == 0) {
			return result;
		}

		for (Material material : materials) {
			com.welvavex.ag.nabu.entity.Material mt = database.findMaterial(material.getMaterialId(), server_url);

			if (mt == null && material.getMaterialId() != -1)
				result = true;
			else if (mt != null)
				material.setLocalId(mt.getId().longValue());
		}
		return result;
	}

	/**
	 * Resolve missing tank mixes by looking them up as materials on the device.
	 * 
	 * @param server_url
	 * @return true if one tankMix is missed by the device.
	 */
	private boolean resolveTankMixes(String server_url) {
		boolean result = false;

		if (tankMixes == null || tankMixes.size() == 0) {
			return result;
		}

		for (TankMix tankMix : tankMixes) {
			// Tank mixes are stored on the device as materials, so they are looked up with
			// findMaterial by tank mix id.
			com.welvavex.ag.nabu.entity.Material tm = database.findMaterial(tankMix.getTankMixId(), server_url);

			if (tm == null && tankMix.getTankMixId() != -1)
				result = true;
			else if (tm != null)
				tankMix.setLocalId(tm.getId().longValue());
		}
		return result;
	}
}
