package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.ChemicalDao;
import com.welvavex.ag.nabu.dao.DaoSession;

/**
 * Persistent chemical whose unit is a Material loaded lazily by unitId.
 */
public class Chemical {

    private Long id;
    private String name;
    private String code;
    private String description;
    /**
     * Foreign key for unit. getUnit reloads whenever this differs from unitKey, so setUnitId is
     * picked up on the next read.
     */
    private Long unitId;
    /** Server id of the material this row details. */
    private Long syncId;
    /**
     * Type, sub type and class of the chemical. CHEMICAL has no columns for them: they live on this
     * object only, and a row read back has none.
     */
    private Long typeId;
    private Long subTypeId;
    private Long classId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ChemicalDao chemicalDao;

    private Material unit;
    /**
     * Key the cached unit was loaded for. Null means nothing is cached yet.
     */
    private Long unitKey;


    public Chemical() {
    }

    public Chemical(Long id) {
        this.id = id;
    }

    public Chemical(Long id, String name, String code, String description, Long unitId, Long syncId) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.description = description;
        this.unitId = unitId;
        this.syncId = syncId;
    }

    /** Binds this entity to a DAO session. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, and after that save, update and delete throw.
        chemicalDao = daoSession != null ? daoSession.getChemicalDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getUnitId() {
        return unitId;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    /** The material this row details; the same key as unitId. */
    public void setMaterialId(Long materialId) {
        this.unitId = materialId;
    }

    public Long getSyncId() {
        return syncId;
    }

    public void setSyncId(Long syncId) {
        this.syncId = syncId;
    }

    public Long getTypeId() {
        return typeId;
    }

    public Long getSubTypeId() {
        return subTypeId;
    }

    public Long getClassId() {
        return classId;
    }

    /** To-one relationship, resolved on first access. */
    public Material getUnit() {
        Long __key = this.unitId;
        // While unitId is null, unitKey stays null and every call goes back to the session.
        if (unitKey == null || !unitKey.equals(__key)) {
            if (daoSession == null) {
                // Only reached when a reload is needed, so a cached unit is still returned after
                // detaching.
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            Material unitNew = (Material) daoSession.getMaterialDao().load(__key);
            synchronized (this) {
                unit = unitNew;
                unitKey = __key;
            }
        }
        return unit;
    }

    public void setUnit(Material unit) {
        synchronized (this) {
            this.unit = unit;
            // A null unit clears unitId, and the key is kept equal to it so no reload follows.
            unitId = unit == null ? null : unit.getId();
            unitKey = unitId;
        }
    }

    /** Convenient call for the DAO's insertOrReplace(Object). Entity must be attached to an entity context. */
    public void save() {
        if (chemicalDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        chemicalDao.insertOrReplace(this);
    }

    /** Convenient call for the DAO's update(Object). Entity must be attached to an entity context. */
    public void update() {
        if (chemicalDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        chemicalDao.update(this);
    }

    /** Convenient call for the DAO's delete(Object). Entity must be attached to an entity context. */
    public void delete() {
        if (chemicalDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        chemicalDao.delete(this);
    }

}
