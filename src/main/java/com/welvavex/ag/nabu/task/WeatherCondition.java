/*
 * Holds the weather and field conditions recorded for a task: wind, sky, temperature, humidity,
 * soil, growth stage, application method and the recording date. Instances are built by fromJson
 * or the constructor and are only read afterwards, since no setters exist.
 */
package com.welvavex.ag.nabu.task;

import com.welvavex.ag.nabu.api.JsonObjectWrapper;
import com.welvavex.mobile.android.util.AndroidUtils;

import java.util.Date;

import org.json.JSONException;

public class WeatherCondition {
	
	/**
	 * The windDirection default of 0 differs from the -1 used for the other numbers, but every
	 * field default is overwritten because the one constructor assigns all eleven fields.
	 */
	private int    windDirection       = 0;
	private double windSpeed           = -1;
	private double windGustSpeed       = -1;
	private String skyConditions       = null;
	private double temperature         = -1;
	private double humidity            = -1;
	private String soilConditions      = null;
	private String soilType            = null;
	private String growthStage         = null;
	private String appMethod           = null;
	private Date   recordedDate        = null;
	
	public WeatherCondition(int windDirection, double windSpeed, double windGustSpeed,
			String skyConditions, double temperature, double humidity,
			String soilConditions, String soilType, String growthStage,
			String appMethod, Date recordedDate) {
		super();
		this.windDirection = windDirection;
		this.windSpeed = windSpeed;
		this.windGustSpeed = windGustSpeed;
		this.skyConditions = skyConditions;
		this.temperature = temperature;
		this.humidity = humidity;
		this.soilConditions = soilConditions;
		this.soilType = soilType;
		this.growthStage = growthStage;
		this.appMethod = appMethod;
		this.recordedDate = recordedDate;
	}
	
	/**
	 * Only a JSONException from the wrapper can leave this method as a checked exception, and it
	 * propagates to the caller.
	 */
	public static WeatherCondition fromJson(JsonObjectWrapper json) throws JSONException {
		
		// The recorded date string is parsed first and passed as the last constructor argument.
		Date date = AndroidUtils.parseDate(json.getStringValue("recordedUTC"));
		
		// The argument order must match the constructor exactly. Several neighbouring parameters
		// share a type, such as windSpeed and windGustSpeed or soilType and growthStage, so a swap
		// would still compile but would store values in the wrong fields.
		return new WeatherCondition(
				json.getIntValue("windDirection"),
				json.getDoubleValue("windSpeed"),
				json.getDoubleValue("windGustSpeed"),
				json.getStringValue("skyConditions"),
				json.getDoubleValue("temperature"),
				json.getDoubleValue("humidity"),
				json.getStringValue("soilConditions"),
				json.getStringValue("soilType"),
				json.getStringValue("growthStage"),
				json.getStringValue("appMethod"),
				date);
	}

	public double getHumidity() {
		return humidity;
	}

	public double getTemperature() {
		return temperature;
	}

	public double getWindGustSpeed() {
		return windGustSpeed;
	}

	/**
	 * This is the only int field, and it is read with getIntValue.
	 */
	public int getWindDirection() {
		return windDirection;
	}

	public String getSoilConditions() {
		return soilConditions;
	}

	public String getSkyConditions() {
		return skyConditions;
	}

	public double getWindSpeed() {
		return windSpeed;
	}

	public String getSoilType() {
		return soilType;
	}

	public String getGrowthStage() {
		return growthStage;
	}

	public String getAppMethod() {
		return appMethod;
	}

	public Date getRecordedDate() {
		return recordedDate;
	}
	
}
