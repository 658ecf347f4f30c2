/*
 * Commodity is a record for one crop, linked by cropId and persisted through its DAO. attach
 * supplies the session, and getCrop, insert, update and delete throw DaoException without it.
 * getCrop caches the loaded Crop with the key it was loaded for, so a changed cropId forces a
 * fresh load.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.CommodityDao;
import com.welvavex.ag.nabu.dao.CropDao;
import com.welvavex.ag.nabu.dao.DaoSession;

public class Commodity {

    /** Used for active entity operations. */
    private transient CommodityDao commodityDao;
    /**
     * Set with commodityDao by attach; getCrop reads it to reach the Crop DAO.
     */
    private transient DaoSession daoSession;

    private Long id;
    private Long cropId;
    private String name;
    private Double price;
    private Double cost;
    private Boolean active;
    private String notes;

    private Crop crop;

    public Commodity(Long id, Long cropId, String name,
            Double price, Double cost, Boolean active, String notes) {
        this.id = id;
        this.cropId = cropId;
        this.name = name;
        this.price = price;
        this.cost = cost;
        this.active = active;
        this.notes = notes;
    }

    public Commodity() {
    }

    public Commodity(Long id) {
        this.id = id;
    }

    /** Binds this entity to a session so relations and persistence calls can be used. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears the DAO as well, so insert, update and delete throw afterwards.
        commodityDao = this.daoSession != null ? this.daoSession.getCommodityDao() : null;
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

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getPrice() {
        return this.price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getCost() {
        return this.cost;
    }

    public void setCost(Double cost) {
        this.cost = cost;
    }

    public Boolean getActive() {
        return this.active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getNotes() {
        return this.notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Key the cached crop was loaded for; getCrop compares it with cropId to tell whether crop is
     * stale.
     */
    private transient Long cropKey;

    /** To-one relationship, resolved on first access. */
    public Crop getCrop() {
        Long __key = this.cropId;
        // Example: after a load with cropId 5, cropKey is 5 and later calls return the cached
        // crop. After setCropId(7) the keys differ, so the next call loads crop 7. A null cropId
        // keeps cropKey null, so every call goes back to the DAO.
        if (cropKey == null || !cropKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            CropDao targetDao = daoSession.getCropDao();
            Crop cropNew = targetDao.load(__key);
            // The load runs outside the lock; only the paired write of crop and its key is
            // guarded, so the two change together.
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
            // Keeps cropId and cropKey in step with the object given, so the next getCrop returns
            // it without a load; null clears the foreign key.
            cropId = crop == null ? null : crop.getId();
            cropKey = cropId;
        }
    }

    public void insert() {
        if (commodityDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        commodityDao.insert(this);
    }

    public void update() {
        if (commodityDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        commodityDao.update(this);
    }

    public void delete() {
        if (commodityDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        commodityDao.delete(this);
    }

}
