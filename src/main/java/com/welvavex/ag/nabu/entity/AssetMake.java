package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.AssetMakeDao;
import com.welvavex.ag.nabu.dao.DaoSession;

/**
 * Equipment make (manufacturer) of one organization, identified by its code within orgId.
 */
public class AssetMake {

    private Long id;
    private String code;
    private String name;
    private String orgId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AssetMakeDao assetMakeDao;

    public AssetMake() {
    }

    public AssetMake(Long id) {
        this.id = id;
    }

    public AssetMake(Long id, String code, String name, String orgId) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.orgId = orgId;
    }

    /** Binds this entity to a DAO session. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        assetMakeDao = daoSession != null ? daoSession.getAssetMakeDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return name;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    /** Convenient call for the DAO's insertOrReplace(Object). Entity must be attached to an entity context. */
    public void save() {
        if (assetMakeDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        assetMakeDao.insertOrReplace(this);
    }

    /** Convenient call for the DAO's update(Object). Entity must be attached to an entity context. */
    public void update() {
        if (assetMakeDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        assetMakeDao.update(this);
    }

    /** Convenient call for the DAO's delete(Object). Entity must be attached to an entity context. */
    public void delete() {
        if (assetMakeDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        assetMakeDao.delete(this);
    }

}
