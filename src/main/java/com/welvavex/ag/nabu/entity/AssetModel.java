/*
 * Holds one asset model row and lets it load and store itself through a greenDAO session. The
 * plain fields id, name, level and parentId back both their own accessors and a set of alias
 * accessors, so each alias pair reads and writes the same value. setDaoSession must run before
 * getParent, save, update or delete, which otherwise throw DaoException, and setDaoSession(null)
 * detaches the entity again. The parent make is loaded lazily from parentId and cached together
 * with the key it was loaded for.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.AssetModelDao;
import com.welvavex.ag.nabu.dao.DaoSession;

public class AssetModel {

    private Long id;
    private String name;
    private String code;
    private Integer level;
    private Long parentId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AssetModelDao assetModelDao;

    /**
     * Cached parent and the parentId it was loaded for; getParent reloads whenever the two no
     * longer match.
     */
    private AssetMake parent;
    private Long parentKey;


    public AssetModel() {
    }

    public AssetModel(Long id) {
        this.id = id;
    }

    public AssetModel(Long id, String name, String code, Integer level, Long parentId) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.level = level;
        this.parentId = parentId;
    }

    /** Binds this entity to a DAO session. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        assetModelDao = daoSession != null ? daoSession.getAssetModelDao() : null;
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

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    /**
     * Same field as getId, so setAssetModelID(5) makes getId() return 5.
     */
    public Long getAssetModelID() {
        return id;
    }

    public void setAssetModelID(Long assetModelID) {
        this.id = assetModelID;
    }

    /** Make code (column MAKE_CODE); the model parser stores it as name. */
    public String getMakeCode() {
        return name;
    }

    public void setMakeCode(String makeCode) {
        this.name = makeCode;
    }

    /**
     * The icon image id is kept in level, so setLevel and setDefaultIconImageID overwrite each
     * other.
     */
    public Integer getDefaultIconImageID() {
        return level;
    }

    public void setDefaultIconImageID(Integer defaultIconImageID) {
        this.level = defaultIconImageID;
    }

    /**
     * Alias for parentId, the key getParent loads the AssetMake by.
     */
    public Long getAssetMakeId() {
        return parentId;
    }

    public void setAssetMakeId(Long assetMakeId) {
        this.parentId = assetMakeId;
    }

    /** To-one relationship, resolved on first access. */
    public AssetMake getParent() {
        // Example: parentId 12 with parentKey null loads make 12 and records 12; later calls
        // return the cached make until parentId changes, for instance through setAssetMakeId.
        Long __key = this.parentId;
        if (parentKey == null || !parentKey.equals(__key)) {
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            AssetMake parentNew = (AssetMake) daoSession.getAssetMakeDao().load(__key);
            // The lock keeps parent and parentKey changing together; the load itself runs outside
            // it, so two threads may both load before one result is kept.
            synchronized (this) {
                parent = parentNew;
                parentKey = __key;
            }
        }
        return parent;
    }

    public void setParent(AssetMake parent) {
        synchronized (this) {
            this.parent = parent;
            // Takes the foreign key from the make's id so the cached object and the stored column
            // agree; null clears both.
            parentId = parent == null ? null : parent.getId();
            parentKey = parentId;
        }
    }

    public void setAssetMake(AssetMake assetMake) {
        setParent(assetMake);
    }

    /** Convenient call for the DAO's insertOrReplace(Object). Entity must be attached to an entity context. */
    public void save() {
        if (assetModelDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        assetModelDao.insertOrReplace(this);
    }

    /** Convenient call for the DAO's update(Object). Entity must be attached to an entity context. */
    public void update() {
        if (assetModelDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        assetModelDao.update(this);
    }

    /** Convenient call for the DAO's delete(Object). Entity must be attached to an entity context. */
    public void delete() {
        if (assetModelDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        assetModelDao.delete(this);
    }

}
