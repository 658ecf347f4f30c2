package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.CommodityDao;
import com.welvavex.ag.nabu.dao.CropDao;
import com.welvavex.ag.nabu.dao.CropSeasonsDao;
import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.OrgCommodityDao;

import java.util.List;

/**
 * Parent of three lazily loaded lists (seasons, commodities and records), each fetched by this
 * crop's id.
 */
public class Crop {

    /** Used for active entity operations. */
    private transient CropDao cropDao;
    private transient DaoSession daoSession;

    private Long id;
    private String name;
    private Boolean active;
    private String notes;

    private List<CropSeason> seasons;

    private List<Commodity> commodities;

    private List<OrgCommodity> records;

    public Crop(Long id, String name, Boolean active, String notes) {
        this.id = id;
        this.name = name;
        this.active = active;
        this.notes = notes;
    }

    public Crop() {
    }

    public Crop(Long id) {
        this.id = id;
    }

    /** Binds this entity to a session so relations and persistence calls can be used. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears cropDao, so insert, update and delete throw until attach is called
        // again with a session.
        cropDao = this.daoSession != null ? this.daoSession.getCropDao() : null;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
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
     * Harvest density of the crop's default commodity (COMMODITY.PRICE of the row marked ACTIVE,
     * filled from harvestDensity and isDefaultHarvest), or -1 when it has none. Needs a session.
     */
    public double getFactor() {
        for (Commodity commodity : getCommodities()) {
            if (Boolean.TRUE.equals(commodity.getActive()) && commodity.getPrice() != null) {
                return commodity.getPrice();
            }
        }
        return -1;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<CropSeason> getSeasons() {
        // The query runs outside the lock. The second null check inside it keeps whichever list
        // was stored first, so a concurrent loader's result is dropped and all callers share one
        // instance.
        if (seasons == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            CropSeasonsDao targetDao = daoSession.getCropSeasonsDao();
            List<CropSeason> seasonsNew = targetDao.loadByMasterCropId(id);
            synchronized (this) {
                if (seasons == null) {
                    seasons = seasonsNew;
                }
            }
        }
        // The cached list is not refreshed when rows change. Call resetSeasons to make the next
        // call query again.
        return seasons;
    }

    /**Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSeasons() {
        // Only drops the cache. The next getSeasons queries again with the current id.
        seasons = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Commodity> getCommodities() {
        if (commodities == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            CommodityDao targetDao = daoSession.getCommodityDao();
            // Same load pattern as getSeasons, filtered by this crop's id through the commodity
            // DAO.
            List<Commodity> commoditiesNew = targetDao._queryCrop_Commodities(id);
            synchronized (this) {
                if (commodities == null) {
                    commodities = commoditiesNew;
                }
            }
        }
        return commodities;
    }

    /**Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCommodities() {
        commodities = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<OrgCommodity> getRecords() {
        if (records == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            OrgCommodityDao targetDao = daoSession.getOrgCommodityDao();
            // Same load pattern for records, read through OrgCommodityDao.
            List<OrgCommodity> recordsNew = targetDao.listByMasterCropId(id);
            synchronized (this) {
                if(records == null) {
                    records = recordsNew;
                }
            }
        }
        return records;
    }

    /**Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRecords() {
        records = null;
    }

    /**
     * Throws unless attach was given a non-null session.
     */
    public void insert() {
        if (cropDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        cropDao.insert(this);
    }

    public void update() {
        if (cropDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        cropDao.update(this);
    }

    public void delete() {
        if (cropDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        cropDao.delete(this);
    }
}
