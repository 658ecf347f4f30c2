package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.AssetIconDao;
import com.welvavex.ag.nabu.dao.DaoSession;

/**
 * Equipment icon of one organization. The stored row holds the server id, the icon's relative url
 * (also named path), the make code and asset type id it belongs to, and the AssetMake it was linked
 * to (makeId). AssetIconManager builds display copies with the group and name labels and a full
 * url; those and the category, material, state and timestamp it passes along are not stored.
 */
public class AssetIcon {

    private Long id;
    private String url;
    private String makeCode;
    private String orgId;
    private String typeId;
    private Long makeId;

    /** Display-only values of the copies AssetIconManager builds. */
    private String group;
    private String name;
    private String category;
    private String material;
    private Integer state;
    private Long timestamp;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AssetIconDao assetIconDao;

    private AssetMake make;
    private Long makeKey;

    public AssetIcon() {
    }

    public AssetIcon(Long id) {
        this.id = id;
    }

    public AssetIcon(Long id, String url, String makeCode, String orgId, String typeId, Long makeId) {
        this.id = id;
        this.url = url;
        this.makeCode = makeCode;
        this.orgId = orgId;
        this.typeId = typeId;
        this.makeId = makeId;
    }

    /** Display copy: path is the icon's full url. */
    public AssetIcon(Long id, String category, String path, String material, Integer state, Long timestamp) {
        this.id = id;
        this.category = category;
        this.url = path;
        this.material = material;
        this.state = state;
        this.timestamp = timestamp;
    }

    /** Display copy within an icon group, labelled with name. */
    public AssetIcon(String group, String name, Long id, String category, String path, String material,
            Integer state, Long timestamp) {
        this(id, category, path, material, state, timestamp);
        this.group = group;
        this.name = name;
    }

    /** Binds this entity to a DAO session. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        assetIconDao = daoSession != null ? daoSession.getAssetIconDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return url;
    }

    public String getMakeCode() {
        return makeCode;
    }

    public void setMakeCode(String makeCode) {
        this.makeCode = makeCode;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public Long getMakeId() {
        return makeId;
    }

    public void setMakeId(Long makeId) {
        this.makeId = makeId;
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getMaterial() {
        return material;
    }

    public Integer getState() {
        return state;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    /** To-one relationship, resolved on first access. */
    public AssetMake getMake() {
        Long __key = this.makeId;
        if (makeKey == null || !makeKey.equals(__key)) {
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            AssetMake makeNew = daoSession.getAssetMakeDao().load(__key);
            synchronized (this) {
                make = makeNew;
                makeKey = __key;
            }
        }
        return make;
    }

    public void setMake(AssetMake make) {
        synchronized (this) {
            this.make = make;
            makeId = make == null ? null : make.getId();
            makeKey = makeId;
        }
    }

    /** Convenient call for the DAO's insertOrReplace(Object). Entity must be attached to an entity context. */
    public void save() {
        if (assetIconDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        assetIconDao.insertOrReplace(this);
    }

    /** Convenient call for the DAO's update(Object). Entity must be attached to an entity context. */
    public void update() {
        if (assetIconDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        assetIconDao.update(this);
    }

    /** Convenient call for the DAO's delete(Object). Entity must be attached to an entity context. */
    public void delete() {
        if (assetIconDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        assetIconDao.delete(this);
    }

}
