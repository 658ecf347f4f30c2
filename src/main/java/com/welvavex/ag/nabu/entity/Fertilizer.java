/*
 * Fertilizer is a record persisted through its DAO. It holds a rate, a to-one link to a Material
 * through unitId and a to-many list of NutrientFertilizer rows fetched by its own id. attach must
 * run before getUnit, getApplications, insert, update or delete, which throw DaoException without
 * a session.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.FertilizerDao;
import com.welvavex.ag.nabu.dao.MaterialDao;
import com.welvavex.ag.nabu.dao.Nutrient_FertilizerDao;

import java.util.List;

public class Fertilizer {

	/** Used for active entity operations. */
	private transient FertilizerDao fertilizerDao;
	private transient DaoSession daoSession;

	private Long id;
    private Double rate;

	private Long unitId;

	/** Server id of the material this row details. */
	private Long syncId;

	private Material unit;

	private List<NutrientFertilizer> applications;

	/**
	 * Key the cached unit was loaded for; getUnit reloads when it no longer equals unitId.
	 */
	private transient Long unit__resolvedKey;

	public Fertilizer(Long id, Double rate, Long unitId, Long syncId) {
		this.id = id;
		this.rate = rate;
		this.unitId = unitId;
		this.syncId = syncId;
	}

	public Fertilizer() {
	}

	public Fertilizer(Long id) {
		this.id = id;
	}

	/** Binds this entity to a session so relations and persistence calls can be used. */
	public void attach(DaoSession daoSession) {
		this.daoSession = daoSession;
		// A null session also clears the DAO, so persistence calls throw afterwards.
		fertilizerDao = this.daoSession != null ? this.daoSession.getFertilizerDao() : null;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Double getRate() {
		return this.rate;
	}

	public void setRate(Double rate) {
		this.rate = rate;
	}

	public Long getUnitId() {
		return this.unitId;
	}

	public void setUnitId(Long unitId) {
		this.unitId = unitId;
	}

	/** The material this row details; the same key as unitId. */
	public void setMaterialId(Long materialId) {
		// Writes the same field as setUnitId, so it also changes which Material the next getUnit
		// loads.
		this.unitId = materialId;
	}

	public Long getSyncId() {
		return this.syncId;
	}

	public void setSyncId(Long syncId) {
		this.syncId = syncId;
	}

	/** To-one relationship, resolved on first access. */
	public Material getUnit() {
		Long __key = this.unitId;
		// Example: with unitId 6, the first call loads and stores 6, and later calls reuse unit
		// until setUnitId or setMaterialId changes the id. A null unitId keeps the key null, so
		// every call reloads.
		if (unit__resolvedKey == null || !unit__resolvedKey.equals(__key)) {
			final DaoSession daoSession = this.daoSession;
			if (daoSession == null) {
				throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
			}
			MaterialDao targetDao = daoSession.getMaterialDao();
			Material unitNew = targetDao.load(__key);
			synchronized (this) {
				unit = unitNew;
				unit__resolvedKey = __key;
			}
		}
		return unit;
	}

	public void setUnit(Material unit) {
		synchronized (this) {
			this.unit = unit;
			// Keeps unitId and the resolved key in step with the object given, so getUnit returns
			// it without a query; null clears the link.
			unitId = unit == null ? null : unit.getId();
			unit__resolvedKey = unitId;
		}
	}

	/**
	 * To-many relationship, resolved on first access (and after reset).
	 */
	public List<NutrientFertilizer> getApplications() {
		if (applications == null) {
			final DaoSession daoSession = this.daoSession;
			if (daoSession == null) {
				throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
			}
			Nutrient_FertilizerDao targetDao = daoSession.getNutrientFertilizerDao();
			// Loaded outside the lock. The recheck inside keeps the first stored list if two
			// threads load at once, and that list stays until resetApplications.
			List<NutrientFertilizer> applicationsNew = targetDao.queryByFertilizerId(id);
			synchronized (this) {
				if (applications == null) {
					applications = applicationsNew;
				}
			}
		}
		return applications;
	}

	/**
	 * Resets a to-many relationship, making the next get call to query for a
	 * fresh result.
	 */
	public synchronized void resetApplications() {
		applications = null;
	}

	public void insert() {
		if (fertilizerDao == null) {
			throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
		}
		fertilizerDao.insert(this);
	}

	public void update() {
		if (fertilizerDao == null) {
			throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
		}
		fertilizerDao.update(this);
	}

	public void delete() {
		if (fertilizerDao == null) {
			throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
		}
		fertilizerDao.delete(this);
	}

}
