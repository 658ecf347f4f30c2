/*
 * Holds one asset status row of measurements (minimum, maximum, average, total, weight, height,
 * depth) with a date, note and sort order, and links it to an Organization through statusCode. The
 * full constructor sets every stored field in one call. setDaoSession must run before getStatus,
 * save, update or delete, which otherwise throw DaoException. The organization is loaded lazily by
 * statusCode and cached with the key it was loaded for.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.AssetStatusDao;
import com.welvavex.ag.nabu.dao.DaoSession;

public class AssetStatus {

    private Long id;
    private java.util.Date date;
    private Double minimum;
    private Double maximum;
    private Double average;
    private Double total;
    private String note;
    private Double weight;
    private Double height;
    private Double depth;
    private Long sortOrder;
    /**
     * Organization key this status points to; getStatus loads by it.
     */
    private String statusCode;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AssetStatusDao assetStatusDao;

    /**
     * Cached organization and the statusCode string it was loaded for.
     */
    private Organization status;
    private String statusKey;


    public AssetStatus() {
    }

    public AssetStatus(Long id) {
        this.id = id;
    }

    public AssetStatus(Long id, java.util.Date date, Double minimum, Double maximum, Double average, Double total, String note, Double weight, Double height, Double depth, Long sortOrder, String statusCode) {
        this.id = id;
        this.date = date;
        this.minimum = minimum;
        this.maximum = maximum;
        this.average = average;
        this.total = total;
        this.note = note;
        this.weight = weight;
        this.height = height;
        this.depth = depth;
        this.sortOrder = sortOrder;
        this.statusCode = statusCode;
    }

    /** Binds this entity to a DAO session. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears the DAO, returning the entity to the detached state in which
        // save, update and delete throw.
        assetStatusDao = daoSession != null ? daoSession.getAssetStatusDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public Double getMinimum() {
        return minimum;
    }

    public void setMinimum(Double minimum) {
        this.minimum = minimum;
    }

    public Double getMaximum() {
        return maximum;
    }

    public void setMaximum(Double maximum) {
        this.maximum = maximum;
    }

    public Double getAverage() {
        return average;
    }

    public void setAverage(Double average) {
        this.average = average;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public Double getDepth() {
        return depth;
    }

    public void setDepth(Double depth) {
        this.depth = depth;
    }

    public Long getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Long sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    /** To-one relationship, resolved on first access. */
    public Organization getStatus() {
        String __key = this.statusCode;
        // Reloads when nothing is cached yet or statusKey is not the same String instance as
        // statusCode; setStatus makes them the same instance, so a status set that way is returned
        // without a load.
        if (statusKey == null || statusKey != __key) {
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            // The Organization is looked up by its string key, the same value setStatus copies
            // from getKey().
            Organization statusNew = (Organization) daoSession.getOrganizationDao().load(__key);
            // Status and key are swapped together under the lock; the load above runs unlocked.
            synchronized (this) {
                status = statusNew;
                statusKey = __key;
            }
        }
        return status;
    }

    public void setStatus(Organization status) {
        synchronized (this) {
            this.status = status;
            // Copies the organization's key into statusCode so the stored column follows the
            // linked object; null clears the link and the column.
            statusCode = status == null ? null : status.getKey();
            statusKey = statusCode;
        }
    }

    /** Convenient call for the DAO's insertOrReplace(Object). Entity must be attached to an entity context. */
    public void save() {
        if (assetStatusDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        assetStatusDao.insertOrReplace(this);
    }

    /** Convenient call for the DAO's update(Object). Entity must be attached to an entity context. */
    public void update() {
        if (assetStatusDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        assetStatusDao.update(this);
    }

    /** Convenient call for the DAO's delete(Object). Entity must be attached to an entity context. */
    public void delete() {
        if (assetStatusDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        assetStatusDao.delete(this);
    }

}
