/*
 * Merges weather and site values from a PicklistResult into a JSON object. The object is parsed
 * from the given JSON text or started empty, so matching keys overwrite existing values. Each id
 * selects one output key. Numeric fields are skipped when blank, while picklist text fields are
 * written as they arrive. null is returned when result is null.
 */
package com.welvavex.ag.nabu.export.json;

import android.content.Context;

import com.welvavex.ag.nabu.record.view.PicklistResult;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherExporter extends BaseExporter {
	private static final String TAG = WeatherExporter.class.getSimpleName();
	public static final String WIND_DIRECTION = "windDirection";
	public static final String WIND_SPEED = "windSpeed";
	public static final String WIND_GUST_SPEED = "windGustSpeed";
	public static final String SKY_CONDITIONS = "skyConditions";
	public static final String TEMPERATURE = "temperature";
	public static final String HUMIDITY = "humidity";
	public static final String SOIL_CONDITIONS = "soilConditions";
	public static final String SOIL_TYPE = "soilType";
	public static final String GROWTH_STAGE = "growthStage";
	public static final String APP_METHOD = "appMethod";
	public static final String RECORDED_UTC = "recordedUTC";

	public WeatherExporter(Context c) {
		super(c);
	}

	/**
	 * -1 marks null or blank input, so a stored value of exactly -1 is also skipped by the
	 * callers. Non-numeric text throws NumberFormatException.
	 */
	private double parseValue(String rawValue) {
		double weatherValue = -1;
		if (rawValue != null && rawValue.trim().length() != 0) {
			weatherValue = Double.parseDouble(rawValue);
		}
		return weatherValue;
	}
	
	public JSONObject mergeIntoJson(PicklistResult result, String json, Context c) throws JSONException {
		JSONObject environment = null;
		if (result != null) {
			if (json != null) {
				environment = new JSONObject(json);
			} else {
				environment = new JSONObject();
			}
			// Names and ids are parallel arrays read by the same index, so names must be at least
			// as long as ids. Ids not handled by the switch are ignored.
			String[] pickListResult = result.getNames();
			int i = 0;
			for (long value : result.getIds()) {
				String rawValue = pickListResult[i++];
				switch ((int) value) {
				case 30:
					if (rawValue != null && rawValue.trim().length() != 0) {
						// The raw value is parsed as epoch milliseconds before formatting.
						environment.put(RECORDED_UTC, AndroidUtils.formatDate(new Date(Long.parseLong(rawValue))));
					}
					break;
				case 36:
					double windSpeedValue = parseValue(rawValue);
					if (windSpeedValue != -1) {
						environment.put(WIND_SPEED, windSpeedValue);
					}
					break;
				case 33:
					double windGustSpeedValue = parseValue(rawValue);
					if (windGustSpeedValue != -1) {
						environment.put(WIND_GUST_SPEED, windGustSpeedValue);
					}
					break;
				case 34:
					// This needs numeric text, such as the angle value that buildPicklist returns
					// for type 34. Label text here throws NumberFormatException.
					double windDirectionValue = parseValue(rawValue);
					if (windDirectionValue != -1) {
						environment.put(WIND_DIRECTION, windDirectionValue);
					}
					break;
				case 35:
					// A null value, which buildPicklist gives for an unresolved picklist key,
					// makes JSONObject.put remove the key instead of writing null.
					environment.put(SKY_CONDITIONS,
							rawValue);
					break;
				case 32:
					double temperatureValue = parseValue(rawValue);
					if (temperatureValue != -1) {
						environment.put(TEMPERATURE,
								temperatureValue);
					}
					break;
				case 37:
					double humidityValue = parseValue(rawValue);
					if (humidityValue != -1) {
						environment.put(HUMIDITY,
								humidityValue);
					}
					break;
				case 40:
					environment.put(SOIL_CONDITIONS,
							rawValue);
					break;
				case 41:
					environment.put(SOIL_TYPE,
							rawValue);
					break;
				case 39:
					environment.put(
							GROWTH_STAGE,
							rawValue);
					break;
				case 42:
					environment.put(APP_METHOD,
							rawValue);
					break;
				}
			}
		}
		return environment;
	}
	
}
