/*
 * Represents one attribute value of a picklist, linking the picklist that owns it to the
 * attribute-info row that describes it. Both links are to-one. Each getter loads its target
 * through the attached session and caches it with the key it was loaded for, reloading only when
 * the foreign key no longer equals that key. attachDao must come before those getters and before
 * save, update or delete, which throw DaoException when no session is attached.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.PicklistAttributeDao;

public class PicklistAttribute {

    private Long key;
    private String value;
    /**
     * Foreign key to the owning Picklist; Picklist.getCachedAttributes finds this row by querying
     * with that picklist's key.
     */
    private Long picklistKey;
    private Long attributeInfoKey;
    /** Used to resolve relations */
    private transient DaoSession dao;

    /** Used for active entity operations. */
    private transient PicklistAttributeDao picklistAttributeDao;

    private Picklist cachedPicklist;
    private Long cachedPicklistKey;
    private PicklistAttributeInfo cachedAttributeInfo;
    private Long cachedAttributeInfoKey;

    public PicklistAttribute() {
    }

    public PicklistAttribute(Long key) {
        this.key = key;
    }

    public PicklistAttribute(Long key, String value, Long picklistKey, Long attributeInfoKey) {
        this.key = key;
        this.value = value;
        this.picklistKey = picklistKey;
        this.attributeInfoKey = attributeInfoKey;
    }

    /**
     * Null detaches the entity; the getters and persistence methods then throw.
     */
    public void attachDao(DaoSession dao) {
        this.dao = dao;
        picklistAttributeDao = dao != null ? dao.getPicklistAttributeDao() : null;
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Long getPicklistKey() {
        return picklistKey;
    }

    public void setPicklistKey(Long picklistKey) {
        this.picklistKey = picklistKey;
    }

    public Long getAttributeInfoKey() {
        return attributeInfoKey;
    }

    public void setAttributeInfoKey(Long attributeInfoKey) {
        this.attributeInfoKey = attributeInfoKey;
    }

    /**
     * Alias of getAttributeInfoKey: returns the attribute-info foreign key, not this row's own
     * key.
     */
    public Long getAttributeId() {
        return attributeInfoKey;
    }

    /** To-one relationship, resolved on first access. */
    public Picklist getCachedPicklist() {
        // Example: picklistKey 4 with cachedPicklistKey 4 returns the cached picklist; after
        // setPicklistKey(9) the keys differ and picklist 9 is loaded. A null picklistKey keeps
        // cachedPicklistKey null, so each call loads again.
        Long __key = this.picklistKey;
        if (cachedPicklistKey == null || !cachedPicklistKey.equals(__key)) {
            if (dao == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock and two threads may both do it; the assignment is
            // unconditional, so the last thread into the lock wins.
            Picklist cachedPicklistNew = dao.getPicklistDao().load(__key);
            synchronized (this) {
                cachedPicklist = cachedPicklistNew;
                cachedPicklistKey = __key;
            }
        }
        return cachedPicklist;
    }

    /** To-one relationship, resolved on first access. */
    public PicklistAttributeInfo getCachedAttributeInfo() {
        Long __key = this.attributeInfoKey;
        // Same key check as getCachedPicklist, applied to attributeInfoKey.
        if (cachedAttributeInfoKey == null || !cachedAttributeInfoKey.equals(__key)) {
            if (dao == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            PicklistAttributeInfo cachedAttributeInfoNew = dao.getPicklistAttributeInfoDao().load(__key);
            synchronized (this) {
                cachedAttributeInfo = cachedAttributeInfoNew;
                cachedAttributeInfoKey = __key;
            }
        }
        return cachedAttributeInfo;
    }

    public void setCachedPicklist(Picklist cachedPicklist) {
        synchronized (this) {
            this.cachedPicklist = cachedPicklist;
            // Setting the object also sets both keys, so the next getCachedPicklist returns it
            // without a load; null clears the link and both keys.
            picklistKey = cachedPicklist == null ? null : cachedPicklist.getKey();
            cachedPicklistKey = picklistKey;
        }
    }

    public void setCachedAttributeInfo(PicklistAttributeInfo cachedAttributeInfo) {
        synchronized (this) {
            this.cachedAttributeInfo = cachedAttributeInfo;
            // The key comes from the info object's getKey, so getAttributeId and
            // getAttributeInfoKey then return it.
            attributeInfoKey = cachedAttributeInfo == null ? null : cachedAttributeInfo.getKey();
            cachedAttributeInfoKey = attributeInfoKey;
        }
    }

    /** Passes this entity to the DAO's h call. Entity must be attached to a DAO context. */
    public void save() {
        if (picklistAttributeDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        picklistAttributeDao.insertOrReplace(this);
    }

    /** Passes this entity to the DAO's k call. Entity must be attached to a DAO context. */
    public void update() {
        if (picklistAttributeDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        picklistAttributeDao.update(this);
    }

    /** Passes this entity to the DAO's j call. Entity must be attached to a DAO context. */
    public void delete() {
        if (picklistAttributeDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        picklistAttributeDao.delete(this);
    }

}
