package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.AssetGroupAssetMapDao;
import com.welvavex.ag.nabu.dao.DaoSession;

/**
 * Membership row: one Asset (assetId) in one AssetGroup (assetGroupId).
 */
public class AssetGroupAssetMap {

    private Long id;
    private Long assetGroupId;
    private Long assetId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AssetGroupAssetMapDao assetGroupAssetMapDao;

    public AssetGroupAssetMap() {
    }

    public AssetGroupAssetMap(Long id) {
        this.id = id;
    }

    public AssetGroupAssetMap(Long id, Long assetGroupId, Long assetId) {
        this.id = id;
        this.assetGroupId = assetGroupId;
        this.assetId = assetId;
    }

    /** Binds this entity to a DAO session. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        assetGroupAssetMapDao = daoSession != null ? daoSession.getAssetGroupAssetMapDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAssetGroupId() {
        return assetGroupId;
    }

    public void setAssetGroupId(Long assetGroupId) {
        this.assetGroupId = assetGroupId;
    }

    public Long getAssetId() {
        return assetId;
    }

    public void setAssetId(Long assetId) {
        this.assetId = assetId;
    }

    /** Convenient call for the DAO's insertOrReplace(Object). Entity must be attached to an entity context. */
    public void save() {
        if (assetGroupAssetMapDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        assetGroupAssetMapDao.insertOrReplace(this);
    }

    /** Convenient call for the DAO's update(Object). Entity must be attached to an entity context. */
    public void update() {
        if (assetGroupAssetMapDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        assetGroupAssetMapDao.update(this);
    }

    /** Convenient call for the DAO's delete(Object). Entity must be attached to an entity context. */
    public void delete() {
        if (assetGroupAssetMapDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        assetGroupAssetMapDao.delete(this);
    }

}
