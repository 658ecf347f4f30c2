package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.PicklistAttributeInfoDao;

import java.util.List;

/**
 * Entity with a position and label, a to-one link to a Resource through attributeTypeKey, and a
 * to-many list of PicklistAttribute rows queried by this entity's key.
 */
public class PicklistAttributeInfo {

    private Long key;
    private Integer position;
    private String label;
    private Long attributeTypeKey;
    /** Used to resolve relations */
    private transient DaoSession dao;

    /** Used for active entity operations. */
    private transient PicklistAttributeInfoDao picklistAttributeInfoDao;

    private Resource cachedAttributeType;
    /**
     * Key the cached resource was loaded for. A mismatch with attributeTypeKey forces a reload.
     */
    private Long cachedAttributeTypeKey;
    private List<PicklistAttribute> cachedAttributes;

    public PicklistAttributeInfo() {
    }

    public PicklistAttributeInfo(Long key) {
        this.key = key;
    }

    public PicklistAttributeInfo(Long key, Integer position, String label, Long attributeTypeKey) {
        this.key = key;
        this.position = position;
        this.label = label;
        this.attributeTypeKey = attributeTypeKey;
    }

    public void attachDao(DaoSession dao) {
        this.dao = dao;
        picklistAttributeInfoDao = dao != null ? dao.getPicklistAttributeInfoDao() : null;
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Long getAttributeTypeKey() {
        return attributeTypeKey;
    }

    public void setAttributeTypeKey(Long attributeTypeKey) {
        this.attributeTypeKey = attributeTypeKey;
    }

    public Long getId() {
        return key;
    }

    /** To-one relationship, resolved on first access. */
    public Resource getCachedAttributeType() {
        Long __key = this.attributeTypeKey;
        // Never loaded, or attributeTypeKey changed since: query again. While attributeTypeKey is
        // null, this queries on every call.
        if (cachedAttributeTypeKey == null || !cachedAttributeTypeKey.equals(__key)) {
            if (dao == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            Resource cachedAttributeTypeNew = dao.getResourceDao().load(__key);
            synchronized (this) {
                cachedAttributeType = cachedAttributeTypeNew;
                cachedAttributeTypeKey = __key;
            }
        }
        return cachedAttributeType;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<PicklistAttribute> getCachedAttributes() {
        if (cachedAttributes == null) {
            if (dao == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            // Uses this entity's key. The list stays cached, even across a key change, until
            // clearCachedAttributes.
            List<PicklistAttribute> cachedAttributesNew = dao.getPicklistAttributeDao().queryByAttributeInfo(key);
            synchronized (this) {
                if (cachedAttributes == null) {
                    cachedAttributes = cachedAttributesNew;
                }
            }
        }
        return cachedAttributes;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void clearCachedAttributes() {
        cachedAttributes = null;
    }

    /**
     * The resource's getId() becomes attributeTypeKey. Null clears both keys, so the next getter
     * call queries again.
     */
    public void setCachedAttributeType(Resource cachedAttributeType) {
        synchronized (this) {
            this.cachedAttributeType = cachedAttributeType;
            attributeTypeKey = cachedAttributeType == null ? null : cachedAttributeType.getId();
            cachedAttributeTypeKey = attributeTypeKey;
        }
    }

    /** Passes this entity to the DAO's h call. Entity must be attached to a DAO context. */
    public void save() {
        if (picklistAttributeInfoDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        picklistAttributeInfoDao.insertOrReplace(this);
    }

    /** Passes this entity to the DAO's k call. Entity must be attached to a DAO context. */
    public void update() {
        if (picklistAttributeInfoDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        picklistAttributeInfoDao.update(this);
    }

    /** Passes this entity to the DAO's j call. Entity must be attached to a DAO context. */
    public void delete() {
        if (picklistAttributeInfoDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        picklistAttributeInfoDao.delete(this);
    }

}
