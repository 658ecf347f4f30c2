/*
 * Holds the name, date, local id, remote id, status and icon code of one record for display in the
 * record lists. Only status can change after construction.
 */
package com.welvavex.ag.nabu.record.view;

import java.util.Date;

public class Record {
	
	private String name = null;
	private Date date = null;
	private long id = -1;
	private int status = 0;
	private long remoteId = 0;
	private String iconCode = null;
	
	
	public Record(String recName, Date recDate, long recId, int recStatus, long remoteId, String recIconCode){
		this.name = recName;
		this.date = recDate;
		this.id = recId;
		this.status = recStatus;
		this.remoteId = remoteId;
		this.iconCode = recIconCode;
	}

	public Date getDate() {
		return date;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Joins the name and Date.toString() with a comma; with both null this gives "null,null".
	 */
	@Override
	public String toString() {
		return name + "," + date;
	}

	public long getRemoteId() {
		return remoteId;
	}

	public String getIconCode() {
		return iconCode;
	}
	
	
	

}
