/*
 * Holds one seed row linked to a Crop through siteId and to a Material through batchId. Each link
 * is loaded lazily through the DaoSession and cached with the key it was loaded for. Changing a
 * key through a setter makes the next getter reload, while setting the object updates the key and
 * the cache together. setDao is needed before either getter and before save, update and delete,
 * which otherwise throw DaoException.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.SeedDao;

import de.greenrobot.dao.DaoException;

public class Seed
{
    private Crop site;
    /**
     * Key the cached site was loaded or set for; getSite compares it with siteId to decide whether
     * to reload.
     */
    private Long loadedSiteId;
    private Material batch;
    private Long loadedBatchId;
    private transient DaoSession dao;
    private transient SeedDao seedDao;
    private Long id;
    private Long siteId;
    private String label;
    private Long batchId;
    /** Server id of the material this row details. */
    private Long syncId;
    /** Seed type. SEED has no column for it: it lives on this object only. */
    private Long seedTypeId;
    
    public Seed() {
    }
    
    public Seed(final Long id) {
        this.id = id;
    }
    
    public Seed(final Long id, final Long siteId, final String label, final Long batchId, final Long syncId) {
        this.id = id;
        this.siteId = siteId;
        this.label = label;
        this.batchId = batchId;
        this.syncId = syncId;
    }
    
    /**
     * Null detaches the entity; both the session and the SeedDao become null.
     */
    public void setDao(final DaoSession dao) {
        this.dao = dao;
        this.seedDao = ((dao != null) ? dao.getSeedDao() : null);
    }
    
    public Long getId() {
        return this.id;
    }
    
    public void setId(final Long id) {
        this.id = id;
    }
    
    public Long getSiteId() {
        return this.siteId;
    }
    
    public void setSiteId(final Long siteId) {
        this.siteId = siteId;
    }
    
    public String getLabel() {
        return this.label;
    }
    
    public void setLabel(final String label) {
        this.label = label;
    }
    
    public Long getBatchId() {
        return this.batchId;
    }
    
    public void setBatchId(final Long batchId) {
        this.batchId = batchId;
    }

    /** The material this row details; the same key as batchId. */
    public void setMaterialId(final Long materialId) {
        // Like setBatchId, this leaves loadedBatchId alone, so if the new key differs from the
        // cached one the next getBatch loads the new material.
        this.batchId = materialId;
    }

    public Long getSyncId() {
        return this.syncId;
    }

    public void setSyncId(final Long syncId) {
        this.syncId = syncId;
    }

    public Long getSeedTypeId() {
        return this.seedTypeId;
    }
    
    /**
     * Reloads when nothing is cached or siteId has moved, for example cached 3L with siteId now
     * 4L; equals compares by value. A null siteId leaves the cached key null, so each call asks
     * the DAO again.
     */
    public Crop getSite() {
        final Long siteId = this.siteId;
        if (this.loadedSiteId == null || !this.loadedSiteId.equals(siteId)) {
            if (this.dao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            final Crop newSite = (Crop)this.dao.getCropDao().load(siteId);
            synchronized (this) {
                this.site = newSite;
                this.loadedSiteId = siteId;
            }
        }
        return this.site;
    }
    
    /**
     * Object, siteId and the cached key change under one lock, so getSite next returns this crop
     * without a load; null clears all three.
     */
    public void setSite(final Crop site) {
        synchronized (this) {
            this.site = site;
            this.loadedSiteId = (this.siteId = ((site == null) ? null : site.getId()));
        }
    }
    
    /**
     * Same rule as getSite, applied to batchId and the material DAO.
     */
    public Material getBatch() {
        final Long batchId = this.batchId;
        if (this.loadedBatchId == null || !this.loadedBatchId.equals(batchId)) {
            if (this.dao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            final Material newBatch = (Material)this.dao.getMaterialDao().load(batchId);
            synchronized (this) {
                this.batch = newBatch;
                this.loadedBatchId = batchId;
            }
        }
        return this.batch;
    }
    
    public void setBatch(final Material batch) {
        synchronized (this) {
            this.batch = batch;
            this.loadedBatchId = (this.batchId = ((batch == null) ? null : batch.getId()));
        }
    }
    
    /**
     * insertOrReplace handles new and existing rows alike.
     */
    public void save() {
        if (this.seedDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        this.seedDao.insertOrReplace(this);
    }
    
    public void update() {
        if (this.seedDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        this.seedDao.update(this);
    }
    
    public void delete() {
        if (this.seedDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        this.seedDao.delete(this);
    }
}
