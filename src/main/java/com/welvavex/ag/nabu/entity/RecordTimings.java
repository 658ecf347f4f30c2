/*
 * Represents one timed interval, a start and an end date, attached to a record attribute by
 * recordAttributeKey. getCachedRecordAttribute loads that attribute through the attached session
 * and caches it with the key used, while setCachedRecordAttribute sets the object and the key
 * together. attachDao must come first, otherwise the getter and save, update and delete throw
 * DaoException.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.RecordTimingsDao;

public class RecordTimings {

    private Long key;
    private java.util.Date startTime;
    private java.util.Date endTime;
    /**
     * Foreign key to RecordAttribute; RecordAttribute.getCachedTimings finds this row by querying
     * with that attribute's key.
     */
    private Long recordAttributeKey;
    /** Used to resolve relations */
    private transient DaoSession dao;

    /** Used for active entity operations. */
    private transient RecordTimingsDao recordTimingsDao;

    private RecordAttribute cachedRecordAttribute;
    private Long cachedRecordAttributeKey;

    public RecordTimings() {
    }

    public RecordTimings(Long key) {
        this.key = key;
    }

    public RecordTimings(Long key, java.util.Date startTime, java.util.Date endTime, Long recordAttributeKey) {
        this.key = key;
        this.startTime = startTime;
        this.endTime = endTime;
        this.recordAttributeKey = recordAttributeKey;
    }

    /**
     * Null detaches the entity; the getter and persistence methods then throw.
     */
    public void attachDao(DaoSession dao) {
        this.dao = dao;
        recordTimingsDao = dao != null ? dao.getRecordTimingsDao() : null;
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public java.util.Date getStartTime() {
        return startTime;
    }

    public void setStartTime(java.util.Date startTime) {
        this.startTime = startTime;
    }

    public java.util.Date getEndTime() {
        return endTime;
    }

    public void setEndTime(java.util.Date endTime) {
        this.endTime = endTime;
    }

    public Long getRecordAttributeKey() {
        return recordAttributeKey;
    }

    public void setRecordAttributeKey(Long recordAttributeKey) {
        this.recordAttributeKey = recordAttributeKey;
    }

    /** To-one relationship, resolved on first access. */
    public RecordAttribute getCachedRecordAttribute() {
        Long __key = this.recordAttributeKey;
        // Example: recordAttributeKey 20 with cached key 20 returns the cached attribute; after
        // setRecordAttributeKey(21) attribute 21 is loaded. A null key leaves the cached key null,
        // so each call loads again.
        if (cachedRecordAttributeKey == null || !cachedRecordAttributeKey.equals(__key)) {
            if (dao == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock; the two assignments below are unconditional, so the
            // last thread to enter wins.
            RecordAttribute cachedRecordAttributeNew = dao.getRecordAttributeDao().load(__key);
            synchronized (this) {
                cachedRecordAttribute = cachedRecordAttributeNew;
                cachedRecordAttributeKey = __key;
            }
        }
        return cachedRecordAttribute;
    }

    public void setCachedRecordAttribute(RecordAttribute cachedRecordAttribute) {
        synchronized (this) {
            this.cachedRecordAttribute = cachedRecordAttribute;
            // The key comes from the attribute's getKey, so the getter then returns this object
            // without a load; the attribute's cached timings list is not updated.
            recordAttributeKey = cachedRecordAttribute == null ? null : cachedRecordAttribute.getKey();
            cachedRecordAttributeKey = recordAttributeKey;
        }
    }

    /** Passes this entity to the DAO's h call. Entity must be attached to a DAO context. */
    public void save() {
        if (recordTimingsDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        recordTimingsDao.insertOrReplace(this);
    }

    /** Passes this entity to the DAO's k call. Entity must be attached to a DAO context. */
    public void update() {
        if (recordTimingsDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        recordTimingsDao.update(this);
    }

    /** Passes this entity to the DAO's j call. Entity must be attached to a DAO context. */
    public void delete() {
        if (recordTimingsDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        recordTimingsDao.delete(this);
    }

}
