/*
 * Holds one transaction row tied to an owning Record2 through ownerId, plus code, sequence and
 * note. getOwner loads the owner lazily via the session's record DAO and caches it with the key it
 * came from; setOwner fills that cache directly. setDao must be called before getOwner, save,
 * update or delete, each of which otherwise throws DaoException. The session fields are transient,
 * so a deserialized copy is detached until setDao runs again.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.RecordTransactionDao;

import de.greenrobot.dao.DaoException;

public class RecordTransaction
{
    /**
     * Cached owner, valid only while loadedOwnerId equals ownerId.
     */
    private Record2 owner2;
    private Long loadedOwnerId;
    private transient DaoSession dao;
    private transient RecordTransactionDao recordTransactionDao;
    private Long id;
    private Long ownerId;
    private String code;
    private Integer sequence;
    private String note;
    
    public RecordTransaction() {
    }
    
    public RecordTransaction(final Long id) {
        this.id = id;
    }
    
    public RecordTransaction(final Long id, final Long ownerId, final String code, final Integer sequence, final String note) {
        this.id = id;
        this.ownerId = ownerId;
        this.code = code;
        this.sequence = sequence;
        this.note = note;
    }
    
    public void setDao(final DaoSession dao) {
        this.dao = dao;
        this.recordTransactionDao = ((dao != null) ? dao.getRecordTransactionDao() : null);
    }
    
    public Long getId() {
        return this.id;
    }
    
    public void setId(final Long id) {
        this.id = id;
    }
    
    public Long getOwnerId() {
        return this.ownerId;
    }
    
    public void setOwnerId(final Long ownerId) {
        this.ownerId = ownerId;
    }
    
    public String getCode() {
        return this.code;
    }
    
    public void setCode(final String code) {
        this.code = code;
    }
    
    public Integer getSequence() {
        return this.sequence;
    }
    
    public void setSequence(final Integer sequence) {
        this.sequence = sequence;
    }
    
    public String getNote() {
        return this.note;
    }
    
    public void setNote(final String note) {
        this.note = note;
    }
    
    /**
     * Reloads when nothing is cached or ownerId has changed since, for example after
     * setOwnerId(7L) with 5L cached. equals compares values, so two distinct Long objects holding
     * 5 count as a hit. If ownerId is null the cached key stays null, so each call goes to the DAO
     * again.
     */
    public Record2 getOwner() {
        final Long ownerId = this.ownerId;
        if (this.loadedOwnerId == null || !this.loadedOwnerId.equals(ownerId)) {
            if (this.dao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            final Record2 newOwner = (Record2)this.dao.getRecordDao().load(ownerId);
            synchronized (this) {
                this.owner2 = newOwner;
                this.loadedOwnerId = ownerId;
            }
        }
        return this.owner2;
    }
    
    /**
     * Writes the object, ownerId and the cached key under one lock, so the next getOwner returns
     * this owner without a load; null clears all three.
     */
    public void setOwner(final Record2 owner) {
        synchronized (this) {
            this.owner2 = owner;
            this.loadedOwnerId = (this.ownerId = ((owner == null) ? null : owner.getKey()));
        }
    }
    
    /**
     * insertOrReplace covers both new and existing rows; update and delete use the same DAO.
     */
    public void save() {
        if (this.recordTransactionDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        this.recordTransactionDao.insertOrReplace(this);
    }
    
    public void update() {
        if (this.recordTransactionDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        this.recordTransactionDao.update(this);
    }
    
    public void delete() {
        if (this.recordTransactionDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        this.recordTransactionDao.delete(this);
    }
}
