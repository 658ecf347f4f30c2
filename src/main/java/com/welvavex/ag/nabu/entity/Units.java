package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.UnitsDao;

/**
 * Unit of measure of table UNITS. unitsID is the local key (also named localId); staticServerId is
 * the server's unit id (also named id), looked up together with orgId.
 */
public class Units {

    private Long unitsID;
    private Long staticServerId;
    private String singular;
    private String plural;
    private String abbrev;
    private Integer systemID;
    /** Measurement domain; also read as the unit type. */
    private Integer domainID;
    /** Factor to the domain's base unit (the exp value). */
    private Double conversion;
    /** Offset added on conversion (the exp offset). */
    private Long offset;
    private Integer flags;
    private String orgId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient UnitsDao unitsDao;

    public Units() {
    }

    public Units(Long unitsID) {
        this.unitsID = unitsID;
    }

    public Units(Long unitsID, Long staticServerId, String singular, String plural, String abbrev, Integer systemID, Integer domainID, Double conversion, Long offset, Integer flags, String orgId) {
        this.unitsID = unitsID;
        this.staticServerId = staticServerId;
        this.singular = singular;
        this.plural = plural;
        this.abbrev = abbrev;
        this.systemID = systemID;
        this.domainID = domainID;
        this.conversion = conversion;
        this.offset = offset;
        this.flags = flags;
        this.orgId = orgId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        unitsDao = daoSession != null ? daoSession.getUnitsDao() : null;
    }

    public Long getUnitsID() {
        return unitsID;
    }

    public void setUnitsID(Long unitsID) {
        this.unitsID = unitsID;
    }

    public Long getLocalId() {
        return unitsID;
    }

    public void setLocalId(Long localId) {
        this.unitsID = localId;
    }

    public Long getStaticServerId() {
        return staticServerId;
    }

    public void setStaticServerId(Long staticServerId) {
        this.staticServerId = staticServerId;
    }

    public Long getId() {
        return staticServerId;
    }

    public void setId(Long id) {
        this.staticServerId = id;
    }

    public String getSingular() {
        return singular;
    }

    public void setSingular(String singular) {
        this.singular = singular;
    }

    public String getName() {
        return singular;
    }

    public String getPlural() {
        return plural;
    }

    public void setPlural(String plural) {
        this.plural = plural;
    }

    public String getAbbrev() {
        return abbrev;
    }

    public void setAbbrev(String abbrev) {
        this.abbrev = abbrev;
    }

    public String getAbbreviation() {
        return abbrev;
    }

    public String getSymbol() {
        return abbrev;
    }

    public Integer getSystemID() {
        return systemID;
    }

    public void setSystemID(Integer systemID) {
        this.systemID = systemID;
    }

    public void setSystemId(Integer systemId) {
        this.systemID = systemId;
    }

    public Integer getDomainID() {
        return domainID;
    }

    public void setDomainID(Integer domainID) {
        this.domainID = domainID;
    }

    public void setDomainId(Integer domainId) {
        this.domainID = domainId;
    }

    public Integer getUnitType() {
        return domainID;
    }

    /** The parser's type of a stored unit (3) goes in FLAGS; the domain stays. */
    public void setUnitType(Integer unitType) {
        this.flags = unitType;
    }

    public Double getConversion() {
        return conversion;
    }

    public void setConversion(Double conversion) {
        this.conversion = conversion;
    }

    public double getExpValue() {
        return conversion != null ? conversion : 0.0;
    }

    public Long getOffset() {
        return offset;
    }

    public void setOffset(Long offset) {
        this.offset = offset;
    }

    public double getExpOffset() {
        return offset != null ? offset : 0L;
    }

    public Integer getFlags() {
        return flags;
    }

    public void setFlags(Integer flags) {
        this.flags = flags;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    /** Convenient call for the DAO's insertOrReplace(Object). Entity must be attached to an entity context. */
    public void save() {
        if (unitsDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        unitsDao.insertOrReplace(this);
    }

    /** Convenient call for the DAO's update(Object). Entity must be attached to an entity context. */
    public void update() {
        if (unitsDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        unitsDao.update(this);
    }

    /** Convenient call for the DAO's delete(Object). Entity must be attached to an entity context. */
    public void delete() {
        if (unitsDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        unitsDao.delete(this);
    }

}
