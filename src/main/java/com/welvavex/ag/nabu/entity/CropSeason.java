/*
 * CropSeason is a season record persisted through its DAO, linked to one crop by cropId and to
 * many GrownCrop tasks by its own id. attach must come first: getCrop, getTasks, insert, update
 * and delete throw DaoException without a session. getSyncId and setSyncId use the same field as
 * farmId, and setOrgId writes label, so each pair aliases one value.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.CropDao;
import com.welvavex.ag.nabu.dao.CropSeasonsDao;
import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.GrownCropDao;

import java.util.Date;
import java.util.List;

public class CropSeason {

	/** Used for active entity operations. */
	private transient CropSeasonsDao cropSeasonsDao;
	private transient DaoSession daoSession;

	private Long id;
	private Long cropId;
	private Integer year;
	private Date startDate;
	private Date endDate;
	private Integer status;
	private Long farmId;
	private String label;
	private Boolean active;
    
	private Crop crop;

	private List<GrownCrop> tasks;

	public CropSeason(Long id, Long cropId, Integer year, Date startDate, Date endDate, Integer status,
			Long farmId, String label, Boolean active) {
		this.id = id;
		this.cropId = cropId;
		this.year = year;
		this.startDate = startDate;
		this.endDate = endDate;
		this.status = status;
		this.farmId = farmId;
		this.label = label;
		this.active = active;
	}

	public CropSeason() {
	}

	public CropSeason(Long id) {
		this.id = id;
	}

	/** Binds this entity to a session so relations and persistence calls can be used. */
	public void attach(DaoSession daoSession) {
		this.daoSession = daoSession;
		cropSeasonsDao = this.daoSession != null ? this.daoSession.getCropSeasonsDao() : null;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCropId() {
		return this.cropId;
	}

	public void setCropId(Long cropId) {
		this.cropId = cropId;
	}

	public Integer getYear() {
		return this.year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}

	public Date getStartDate() {
		return this.startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return this.endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Integer getStatus() {
		return this.status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Long getFarmId() {
		return this.farmId;
	}

	public void setFarmId(Long farmId) {
		this.farmId = farmId;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Boolean getActive() {
		return this.active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	/** Server id (column SERVER_ID); -1 while the season is not on the server. */
	public Long getSyncId() {
		// Returns farmId, so getFarmId and getSyncId always return the same value.
		return this.farmId;
	}

	public void setSyncId(Long syncId) {
		// Overwrites farmId; setting a sync id replaces any farm id stored before.
		this.farmId = syncId;
	}

	/** Organization key (column ORG_ID). */
	public void setOrgId(String orgId) {
		// Overwrites label, so getLabel afterwards returns the org key.
		this.label = orgId;
	}

	/**
	 * Key the cached crop belongs to; when it no longer equals cropId, getCrop loads again.
	 */
	private transient Long cropKey;

	/** To-one relationship, resolved on first access. */
	public Crop getCrop() {
		Long __key = this.cropId;
		// Example: with cropId 4, the first call loads and stores 4, and later calls reuse crop
		// until cropId changes. A null cropId leaves cropKey null, so each call reloads.
		if (cropKey == null || !cropKey.equals(__key)) {
			final DaoSession daoSession = this.daoSession;
			if (daoSession == null) {
				throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
			}
			CropDao targetDao = daoSession.getCropDao();
			Crop cropNew = targetDao.load(__key);
			synchronized (this) {
				crop = cropNew;
				cropKey = __key;
			}
		}
		return crop;
	}

	public void setCrop(Crop crop) {
		synchronized (this) {
			this.crop = crop;
			// Updating the key here means the next getCrop returns this object instead of
			// querying.
			cropId = crop == null ? null : crop.getId();
			cropKey = cropId;
		}
	}

	/** To-many relationship, resolved on first access (and after reset). */
	public List<GrownCrop> getTasks() {
		// Tasks are fetched by this season's id. A list fetched once stays until resetTasks, so
		// tasks added later are not seen before a reset.
		if (tasks == null) {
			final DaoSession daoSession = this.daoSession;
			if (daoSession == null) {
				throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
			}
			GrownCropDao targetDao = daoSession.getGrownCropDao();
			// The query runs outside the lock; the recheck inside keeps the first stored list when
			// two threads load at once.
			List<GrownCrop> tasksNew = targetDao.queryByCropSeasonId(id);
			synchronized (this) {
				if (tasks == null) {
					tasks = tasksNew;
				}
			}
		}
		return tasks;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetTasks() {
		tasks = null;
	}

	public void insert() {
		if (cropSeasonsDao == null) {
			throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
		}
		cropSeasonsDao.insert(this);
	}

	public void update() {
		if (cropSeasonsDao == null) {
			throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
		}
		cropSeasonsDao.update(this);
	}

	public void delete() {
		if (cropSeasonsDao == null) {
			throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
		}
		cropSeasonsDao.delete(this);
	}

	/** True when a status is set and it is not 3. */
	public boolean isNotCompleted() {
		// Example: status 3 gives false and status 1 gives true; a null status also gives false.
		Integer seasonStatus = getStatus();
		return seasonStatus != null && seasonStatus != 3;
	}
}
