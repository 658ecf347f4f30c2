/*
 * Holds an organization's commodity row with price, value range, unit, grade and code, and links
 * it to a Crop through commodityId as a cached to-one relation. The Crop is loaded through the
 * session's Crop DAO on first access. It is loaded again whenever commodityId differs from the key
 * it was last loaded for. Insert, update and delete run through the session's OrgCommodityDao and
 * need attachSession to have been called with a non-null session.
 */
package com.welvavex.ag.nabu.entity;

import de.greenrobot.dao.DaoException;
import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.OrgCommodityDao;

public class OrgCommodity {

    private Long id;
    /**
     * Foreign key read by getCommodity; nullable, so the link may be empty.
     */
    private Long commodityId;
    private String name;
    private Double unitPrice;
    private Double minValue;
    private Double maxValue;
    /**
     * Stored as given; nothing in this class computes it from minValue and maxValue.
     */
    private Double averageValue;
    private String unit;
    private Long grade;
    private String code;

    /** Used to resolve relations */
    private transient DaoSession session;

    /** Used for active entity operations. */
    private transient OrgCommodityDao orgCommodityDao;

    private Crop commodity;
    /**
     * Key of the cached commodity; null before the first load.
     */
    private Long cachedCommodityId;

    public OrgCommodity() {
    }

    public OrgCommodity(Long id) {
        this.id = id;
    }

    public OrgCommodity(Long id, Long commodityId, String name, Double unitPrice, Double minValue, Double maxValue, Double averageValue, String unit, Long grade, String code) {
        this.id = id;
        this.commodityId = commodityId;
        this.name = name;
        this.unitPrice = unitPrice;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.averageValue = averageValue;
        this.unit = unit;
        this.grade = grade;
        this.code = code;
    }

    /**
     * Sets session and DAO together. A null argument detaches both, and a deserialized object
     * starts detached because both are transient.
     */
    public void attachSession(DaoSession session) {
        this.session = session;
        orgCommodityDao = session != null? session.getOrgCommodityDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(Long commodityId) {
        this.commodityId = commodityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public Double getMinValue() {
        return minValue;
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }

    public Double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    public Double getAverageValue() {
        return averageValue;
    }

    public void setAverageValue(Double averageValue) {
        this.averageValue = averageValue;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Long getGrade() {
        return grade;
    }

    public void setGrade(Long grade) {
        this.grade = grade;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /** To-one relationship, resolved on first access. */
    public Crop getCommodity() {
        // Example: commodityId 6 with the cache at 6 returns the held Crop; setCommodityId(8)
        // makes the keys differ and Crop 8 is loaded on the next call. A null commodityId makes
        // each call query again.
        Long __key = this.commodityId;
        if (cachedCommodityId == null || !cachedCommodityId.equals(__key)) {
            if (session == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Crop commodityNew = (Crop) session.getCropDao().load(__key);
            synchronized (this) {
                commodity = commodityNew;
            	cachedCommodityId = __key;
            }
        }
        return commodity;
    }

    public void setCommodity(Crop commodity) {
        synchronized (this) {
            this.commodity = commodity;
            // Takes the Crop's own id, or null for a null crop, and marks that key as cached. For
            // a non-null crop, the next get returns it without loading.
            commodityId = commodity == null ? null : commodity.getId();
            cachedCommodityId = commodityId;
        }
    }

    /** Entity must be attached to a DAO session. */
    public void insert() {
        // Only the DAO reference is checked; the session field is not needed for writes.
        if (orgCommodityDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        orgCommodityDao.insert(this);
    }

    /** Entity must be attached to a DAO session. */
    public void update() {
        if (orgCommodityDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        orgCommodityDao.update(this);
    }

    /** Entity must be attached to a DAO session. */
    public void delete() {
        if (orgCommodityDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        orgCommodityDao.delete(this);
    }

}
