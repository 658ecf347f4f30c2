package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.UnitTypeDao;

/**
 * Unit type of table UNIT_TYPE (length, area, temperature ...). unitTypeId (also named id) holds
 * the unit_type_id of unit_list.json; nameKey (also named name) is a string resource key.
 */
public class UnitType {

    private Long unitTypeId;
    private Long staticUnitTypeId;
    private String nameKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient UnitTypeDao unitTypeDao;

    public UnitType() {
    }

    public UnitType(Long unitTypeId) {
        this.unitTypeId = unitTypeId;
    }

    public UnitType(Long unitTypeId, Long staticUnitTypeId, String nameKey) {
        this.unitTypeId = unitTypeId;
        this.staticUnitTypeId = staticUnitTypeId;
        this.nameKey = nameKey;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        unitTypeDao = daoSession != null ? daoSession.getUnitTypeDao() : null;
    }

    public Long getUnitTypeId() {
        return unitTypeId;
    }

    public void setUnitTypeId(Long unitTypeId) {
        this.unitTypeId = unitTypeId;
    }

    public Long getId() {
        return unitTypeId;
    }

    public void setId(Long id) {
        this.unitTypeId = id;
    }

    /**
     * The type's fixed id from unit_list.json, which orders the types and marks the special one
     * (4, signed values). UnitListLoader stores it as the key.
     */
    public Long getSortOrder() {
        return unitTypeId;
    }

    public Long getStaticUnitTypeId() {
        return staticUnitTypeId;
    }

    public void setStaticUnitTypeId(Long staticUnitTypeId) {
        this.staticUnitTypeId = staticUnitTypeId;
    }

    public String getNameKey() {
        return nameKey;
    }

    public void setNameKey(String nameKey) {
        this.nameKey = nameKey;
    }

    public String getName() {
        return nameKey;
    }

    public void setName(String name) {
        this.nameKey = name;
    }

    /** Convenient call for the DAO's insertOrReplace(Object). Entity must be attached to an entity context. */
    public void save() {
        if (unitTypeDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        unitTypeDao.insertOrReplace(this);
    }

    /** Convenient call for the DAO's update(Object). Entity must be attached to an entity context. */
    public void update() {
        if (unitTypeDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        unitTypeDao.update(this);
    }

    /** Convenient call for the DAO's delete(Object). Entity must be attached to an entity context. */
    public void delete() {
        if (unitTypeDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        unitTypeDao.delete(this);
    }

}
