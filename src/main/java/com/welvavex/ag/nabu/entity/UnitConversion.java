package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.UnitConversionDao;

/**
 * One conversion of table UNIT_CONVERSION from a unit to another of the same UnitType. Both
 * factors are format strings over the input value ("%f*2.54"): conversionFactor (also named
 * forward format) goes from fromUnitKey (also named code) to toUnitKey, reverseConversionFactor back.
 */
public class UnitConversion {

    private Long unitConversionId;
    private String fromUnitKey;
    private String toUnitKey;
    private String conversionFactor;
    private String reverseConversionFactor;
    private Long unitTypeId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient UnitConversionDao unitConversionDao;

    private UnitType unitType;
    private Long unitTypeKey;

    public UnitConversion() {
    }

    public UnitConversion(Long unitConversionId) {
        this.unitConversionId = unitConversionId;
    }

    public UnitConversion(Long unitConversionId, String fromUnitKey, String toUnitKey, String conversionFactor, String reverseConversionFactor, Long unitTypeId) {
        this.unitConversionId = unitConversionId;
        this.fromUnitKey = fromUnitKey;
        this.toUnitKey = toUnitKey;
        this.conversionFactor = conversionFactor;
        this.reverseConversionFactor = reverseConversionFactor;
        this.unitTypeId = unitTypeId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        unitConversionDao = daoSession != null ? daoSession.getUnitConversionDao() : null;
    }

    public Long getUnitConversionId() {
        return unitConversionId;
    }

    public void setUnitConversionId(Long unitConversionId) {
        this.unitConversionId = unitConversionId;
    }

    public Long getId() {
        return unitConversionId;
    }

    public void setId(Long id) {
        this.unitConversionId = id;
    }

    public String getFromUnitKey() {
        return fromUnitKey;
    }

    public void setFromUnitKey(String fromUnitKey) {
        this.fromUnitKey = fromUnitKey;
    }

    public String getCode() {
        return fromUnitKey;
    }

    public void setCode(String code) {
        this.fromUnitKey = code;
    }

    public String getFromUnitCode() {
        return fromUnitKey;
    }

    public String getToUnitKey() {
        return toUnitKey;
    }

    public void setToUnitKey(String toUnitKey) {
        this.toUnitKey = toUnitKey;
    }

    public void setToUnit(String toUnit) {
        this.toUnitKey = toUnit;
    }

    public String getToUnitCode() {
        return toUnitKey;
    }

    public String getConversionFactor() {
        return conversionFactor;
    }

    public void setConversionFactor(String conversionFactor) {
        this.conversionFactor = conversionFactor;
    }

    public String getForwardFormat() {
        return conversionFactor;
    }

    public void setForwardFormat(String forwardFormat) {
        this.conversionFactor = forwardFormat;
    }

    public String getReverseConversionFactor() {
        return reverseConversionFactor;
    }

    public void setReverseConversionFactor(String reverseConversionFactor) {
        this.reverseConversionFactor = reverseConversionFactor;
    }

    public String getReverseFormat() {
        return reverseConversionFactor;
    }

    public Long getUnitTypeId() {
        return unitTypeId;
    }

    public void setUnitTypeId(Long unitTypeId) {
        this.unitTypeId = unitTypeId;
    }

    /** To-one relationship, resolved on first access. */
    public UnitType getUnitType() {
        Long __key = this.unitTypeId;
        if (unitTypeKey == null || !unitTypeKey.equals(__key)) {
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            UnitType unitTypeNew = daoSession.getUnitTypeDao().load(__key);
            synchronized (this) {
                unitType = unitTypeNew;
                unitTypeKey = __key;
            }
        }
        return unitType;
    }

    public void setUnitType(UnitType unitType) {
        synchronized (this) {
            this.unitType = unitType;
            unitTypeId = unitType == null ? null : unitType.getUnitTypeId();
            unitTypeKey = unitTypeId;
        }
    }

    /** Convenient call for the DAO's insertOrReplace(Object). Entity must be attached to an entity context. */
    public void save() {
        if (unitConversionDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        unitConversionDao.insertOrReplace(this);
    }

    /** Convenient call for the DAO's update(Object). Entity must be attached to an entity context. */
    public void update() {
        if (unitConversionDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        unitConversionDao.update(this);
    }

    /** Convenient call for the DAO's delete(Object). Entity must be attached to an entity context. */
    public void delete() {
        if (unitConversionDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        unitConversionDao.delete(this);
    }

}
