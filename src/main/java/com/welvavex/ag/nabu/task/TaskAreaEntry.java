/*
 * Holds one asset's id, duration, area and charge-by-area flag from a task, plus a local id that
 * is filled in later; -1 marks a numeric value that has not been set.
 */
package com.welvavex.ag.nabu.task;

import com.welvavex.ag.nabu.api.JsonObjectWrapper;

import org.json.JSONException;

/**
 * Represents a single Asset entry within a Task
 */
public class TaskAreaEntry {
	private long id = -1;
	private double duration = -1;
	private double area = -1;
	private boolean chargeByArea = false;
	// set once the entry has been looked up locally
	private long serverId = -1;

	public TaskAreaEntry(long id, double duration, double area, boolean chargeByArea) {
		this.id = id;
		this.duration = duration;
		this.area = area;
		this.chargeByArea = chargeByArea;
	}

	/**
	 * The id comes from the caller, not the JSON, and a missing duration or area becomes 0.0
	 * rather than the -1 field default.
	 */
	public static TaskAreaEntry fromJson(long id, JsonObjectWrapper jobj) throws JSONException {
		TaskAreaEntry entry = new TaskAreaEntry(id,
		jobj.getDoubleOrDefault("duration", 0.0),
		jobj.getDoubleOrDefault("area", 0.0), jobj.getBoolean("chargeByArea"));
		return entry;
	}

	public long getId() {
		return id;
	}

	public double getDuration() {
		return duration;
	}

	/**
	 * TaskRecordStore writes the local Asset id here so later passes skip the lookup.
	 */
	public void setServerId(long serverId) {
		this.serverId = serverId;
	}

	public long getServerId() {
		return serverId;
	}
}
