package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.AssetTypeDao;
import com.welvavex.ag.nabu.dao.DaoSession;

import java.util.List;

/**
 * Persistent asset type. code doubles as the key of its group Organization, and items are the
 * Asset rows loaded by this type's id.
 */
public class AssetType {

    private Long id;
    private String name;
    /**
     * Also the foreign key read by getGroup. setGroup replaces it with the group's key, so
     * changing the group changes the code.
     */
    private String code;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AssetTypeDao assetTypeDao;

    private Organization group;
    /**
     * Key the cached group was loaded for. Null means nothing is cached yet.
     */
    private String groupKey;
    private List<Asset> items;


    public AssetType() {
    }

    public AssetType(Long id) {
        this.id = id;
    }

    public AssetType(Long id, String name, String code) {
        this.id = id;
        this.name = name;
        this.code = code;
    }

    /** Binds this entity to a DAO session. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        assetTypeDao = daoSession != null ? daoSession.getAssetTypeDao() : null;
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

    public Long getAssetTypeId() {
        return id;
    }

    public void setAssetTypeId(Long assetTypeId) {
        this.id = assetTypeId;
    }

    /** Organization key (column ORG_ID). */
    public String getOrgId() {
        return code;
    }

    public void setOrgId(String orgId) {
        this.code = orgId;
    }

    /** To-one relationship, resolved on first access. */
    public Organization getGroup() {
        // The group is looked up by code. There is no separate group id column.
        String __key = this.code;
        if (groupKey == null || groupKey != __key) {
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            Organization groupNew = (Organization) daoSession.getOrganizationDao().load(__key);
            synchronized (this) {
                group = groupNew;
                groupKey = __key;
            }
        }
        return group;
    }

    public void setGroup(Organization group) {
        synchronized (this) {
            this.group = group;
            code = group == null ? null : group.getKey();
            groupKey = code;
        }
    }

    public void setOrganization(Organization organization) {
        setGroup(organization);
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Asset> getItems() {
        if (items == null) {
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            // Queries by id, so the entity needs its id assigned before the first call.
            List<Asset> itemsNew = daoSession.getAssetDao().queryAssetTypeItems(id);
            synchronized (this) {
                // Checked again under the lock. If two threads load at once, the first list stored
                // is kept and the later one is discarded.
                if (items == null) {
                    items = itemsNew;
                }
            }
        }
        return items;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetItems() {
        // Lists already handed to callers are left as they are. Only the next getItems queries
        // again.
        items = null;
    }

    /** Convenient call for the DAO's insertOrReplace(Object). Entity must be attached to an entity context. */
    public void save() {
        if (assetTypeDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        assetTypeDao.insertOrReplace(this);
    }

    /** Convenient call for the DAO's update(Object). Entity must be attached to an entity context. */
    public void update() {
        if (assetTypeDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        assetTypeDao.update(this);
    }

    /** Convenient call for the DAO's delete(Object). Entity must be attached to an entity context. */
    public void delete() {
        if (assetTypeDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        assetTypeDao.delete(this);
    }

}
