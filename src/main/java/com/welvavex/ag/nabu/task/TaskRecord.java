/*
 * Holds one task's fields, from identifiers and names to dates, area, duration and position, as a
 * mutable record filled through setters. Numeric fields start at -1 and object fields at null, so
 * those values mark fields that were never set. Both persistence calls hand this record and its
 * userName to an optional TaskRecordStore, so setStore and setUserName should be called before
 * persist or isPersisted. Without a store, both calls return a neutral value and do nothing.
 */
package com.welvavex.ag.nabu.task;

import java.util.Date;

// One task as read from the task JSON.
public class TaskRecord {

	/**
	 * Optional back-reference; while null, persist returns 0 and isPersisted returns false without
	 * touching any store.
	 */
	private TaskRecordStore store = null;
	/**
	 * Defaults to 0, and setStatus stores any int without a range check.
	 */
	private int status = 0;
	private String taskId = null;
	private String name = null;
	private String operationType = null;
	/**
	 * -1 marks an unset id. The other long ids, harvestYear, totalArea and duration below use the
	 * same convention.
	 */
	private long grownCropId = -1;
	private Date startDate = null;
	private Date endDate = null;
	private double totalArea = -1;
	private double duration = -1;
	private long clientId = -1;
	private String clientName = null;
	private long farmId = -1;
	private String farmName = null;
	private long fieldId = -1;
	private String fieldName = null;
	private long cropSeasonId = -1;
	private long cropId =-1;
	private String cropName = null;
	private long harvestYear = -1;
	/**
	 * Unlike the other fields these two have no initializer, so they hold Java's default null
	 * until their setters run.
	 */
	private Date updateDate;
	private Date insertDate;
	private String userName = null;
	/**
	 * Starts true, so a record counts as licensed unless setLicensed(false) is called.
	 */
	private boolean licensed = true;
	/** Position, completion and moisture of the task; -1 / false when the server sent none. */
	private double latitude = -1;
	private double longitude = -1;
	private boolean completed = false;
	private double moisture = -1;
	
	public void setStore (TaskRecordStore store) {
		this.store = store;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getStatus () {
		return this.status;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public void setGrownCropId(long grownCropId) {
		this.grownCropId = grownCropId;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setTotalArea(double totalArea) {
		this.totalArea = totalArea;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public void setClientId(long clientId) {
		this.clientId = clientId;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public void setFarmId(long farmId) {
		this.farmId = farmId;
	}

	public void setFarmName(String farmName) {
		this.farmName = farmName;
	}

	public void setFieldId(long fieldId) {
		this.fieldId = fieldId;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setCropSeasonId(long cropSeasonId) {
		this.cropSeasonId = cropSeasonId;
	}

	public void setCropId(long cropId) {
		this.cropId = cropId;
	}

	public void setCropName(String cropName) {
		this.cropName = cropName;
	}

	public void setHarvestYear(long harvestYear) {
		this.harvestYear = harvestYear;
	}
	
	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}
	
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setLicensed(boolean licensed) {
		this.licensed = licensed;
	}
	
	@Override
	public String toString () {
		// Joins name and taskId with a comma, and a null field prints as the text null: a name of
		// Harvest with no id gives "Harvest,null".
		return this.name + "," + this.taskId;
	}

	public String getTaskId() {
		return this.taskId;
	}

	public long getFieldId() {
		return this.fieldId;
	}

	public int persist() {
		// Passes the current userName, which may still be null, together with this record, and
		// returns whatever int resolveServerIds produces.
		return this.store == null ? 0 : this.store.resolveServerIds(this.userName, this);
	}
	
	public boolean isPersisted() {
		// Calls storeTaskRecord on the store rather than reading a flag, so each call goes through
		// the store again and reports its boolean result.
		return this.store == null ? false : this.store.storeTaskRecord(this.userName, this);
	}

	public long getClientId() {
		return this.clientId;
	}

	public long getFarmId() {
		return this.farmId;
	}

	public long getCropSeasonId() {
		return this.cropSeasonId;
	}

	public double getTotalArea() {
		return this.totalArea;
	}

	public double getDuration() {
		return this.duration;
	}

	public Date getStartDate() {
		return this.startDate;
	}

	public Date getEndDate() {
		return this.endDate;
	}
	
	public Date getInsertDate() {
		return this.insertDate;
	}
	
	public Date getUpdateDate() {
		return this.updateDate;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public double getMoisture() {
		return moisture;
	}

	public void setMoisture(double moisture) {
		this.moisture = moisture;
	}

	public boolean isLicensed() {
		return this.licensed;
	}
}
