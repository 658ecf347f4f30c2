/*
 * Device is a record of serial, firmware, hardware, manufacturer, location, farm and capacity,
 * persisted through its DAO and linked to an Organization by the string key typeCode. getType
 * loads that organization through the session and caches it with the key it was loaded for.
 * setType writes the object and the key together. attach must come first: getType, insert, update
 * and delete throw DaoException without a session.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.DeviceDao;
import com.welvavex.ag.nabu.dao.OrganizationDao;

public class Device {

	/** Used for active entity operations. */
	private transient DeviceDao deviceDao;
	private transient DaoSession daoSession;

	private Long id;
	private String serial;
	private String firmware;
	private String hardware;
	private String manufacturer;
	private String location;
	private Long farmId;
	private Double capacity;

	private String typeCode;

	private Organization type;

	/**
	 * Key the cached type was loaded for; null until the first load or setType.
	 */
	private transient String typeKey;

	public Device(Long id, String serial, String firmware, String hardware, String manufacturer, String location,
			Long farmId, Double capacity, String typeCode) {
		this.id = id;
		this.serial = serial;
		this.firmware = firmware;
		this.hardware = hardware;
		this.manufacturer = manufacturer;
		this.location = location;
		this.farmId = farmId;
		this.capacity = capacity;
		this.typeCode = typeCode;
	}

	public Device() {
	}

	public Device(Long id) {
		this.id = id;
	}

	/** Binds this entity to a session so relations and persistence calls can be used. */
	public void attach(DaoSession daoSession) {
		this.daoSession = daoSession;
		// A null session clears the DAO too, after which insert, update and delete throw.
		deviceDao = this.daoSession != null ? this.daoSession.getDeviceDao() : null;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSerial() {
		return this.serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getFirmware() {
		return this.firmware;
	}

	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}

	public String getHardware() {
		return this.hardware;
	}

	public void setHardware(String hardware) {
		this.hardware = hardware;
	}

	public String getManufacturer() {
		return this.manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getLocation() {
		return this.location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public Long getFarmId() {
		return this.farmId;
	}

	public void setFarmId(Long farmId) {
		this.farmId = farmId;
	}

	public Double getCapacity() {
		return this.capacity;
	}

	public void setCapacity(Double capacity) {
		this.capacity = capacity;
	}

	public String getTypeCode() {
		return this.typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	/** To-one relationship, resolved on first access. */
	public Organization getType() {
		String __key = this.typeCode;
		// A null typeCode keeps typeKey null, so every call made without a type code goes back to
		// the DAO.
		if (typeKey == null || typeKey != __key) {
			final DaoSession daoSession = this.daoSession;
			if (daoSession == null) {
				throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
			}
			OrganizationDao targetDao = daoSession.getOrganizationDao();
			// Loaded outside the lock; only the paired write of type and its key is guarded.
			Organization typeNew = targetDao.load(__key);
			synchronized (this) {
				type = typeNew;
				typeKey = __key;
			}
		}
		return type;
	}

	public void setType(Organization type) {
		synchronized (this) {
			this.type = type;
			// Uses the organization's getKey() as the foreign key, so typeCode follows the object
			// given; null clears it.
			typeCode = type == null ? null : type.getKey();
			// Storing the key as well lets the next getType return this object without a load.
			typeKey = typeCode;
		}
	}

	public void insert() {
		if (deviceDao == null) {
			throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
		}
		deviceDao.insert(this);
	}

	public void update() {
		if (deviceDao == null) {
			throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
		}
		deviceDao.update(this);
	}

	public void delete() {
		if (deviceDao == null) {
			throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
		}
		deviceDao.delete(this);
	}

}
