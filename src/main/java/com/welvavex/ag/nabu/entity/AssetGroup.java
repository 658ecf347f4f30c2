/*
 * Holds one asset-group row and lazily pulls in related rows through a DaoSession: its
 * Organization by string key, and its AssetGroupAssetMap members and Asset rules by this group's
 * id. setDao must run first. Until then, and after Java deserialization (the session fields are
 * transient), every lazy getter and save, update and delete throws DaoException. A to-one object
 * is cached together with the key it was loaded for. To-many lists stay cached until the matching
 * clear method nulls them, and writes go through the AssetGroupDao that setDao takes from the
 * session.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.AssetGroupDao;
import com.welvavex.ag.nabu.dao.DaoSession;

import de.greenrobot.dao.DaoException;

import java.util.List;

public class AssetGroup
{
    /**
     * Cached Organization, valid only together with loadedOrganizationId, the key it was loaded or
     * set for.
     */
    private Organization organization;
    private String loadedOrganizationId;
    /**
     * Not serialized; null means detached, which every DAO-backed method checks before doing
     * anything.
     */
    private transient DaoSession dao;
    private transient AssetGroupDao assetGroupDao;
    private Long id;
    private String name;
    private Integer size;
    private Long parentId;
    private String organizationId;
    private List<AssetGroupAssetMap> members;
    private List<Asset> rules;
    
    public AssetGroup() {
    }
    
    public AssetGroup(final Long id) {
        this.id = id;
    }
    
    public AssetGroup(final Long id, final String name, final Integer size, final Long parentId, final String organizationId) {
        this.id = id;
        this.name = name;
        this.size = size;
        this.parentId = parentId;
        this.organizationId = organizationId;
    }
    
    /**
     * Passing null detaches the entity again: both the session and the AssetGroupDao become null,
     * so later lazy loads and writes throw.
     */
    public void setDao(final DaoSession dao) {
        this.dao = dao;
        this.assetGroupDao = ((dao != null) ? dao.getAssetGroupDao() : null);
    }
    
    public Long getId() {
        return this.id;
    }
    
    public void setId(final Long id) {
        this.id = id;
    }
    
    public String getName() {
        return this.name;
    }
    
    public void setName(final String name) {
        this.name = name;
    }
    
    public Integer getSize() {
        return this.size;
    }
    
    public void setSize(final Integer size) {
        this.size = size;
    }
    
    public Long getParentId() {
        return this.parentId;
    }
    
    public void setParentId(final Long parentId) {
        this.parentId = parentId;
    }
    
    public String getOrganizationId() {
        return this.organizationId;
    }
    
    public void setOrganizationId(final String organizationId) {
        this.organizationId = organizationId;
    }
    
    /**
     * Reads organizationId once into a local so the load and the cached key use the same value;
     * the fetched row and its key are stored together under the lock.
     */
    public Organization getOrganization() {
        final String organizationId = this.organizationId;
        if (this.loadedOrganizationId == null || this.loadedOrganizationId != organizationId) {
            if (this.dao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            final Organization newOrganization = (Organization)this.dao.getOrganizationDao().load(organizationId);
            synchronized (this) {
                this.organization = newOrganization;
                this.loadedOrganizationId = organizationId;
            }
        }
        return this.organization;
    }
    
    /**
     * Sets the object, the foreign key and the cached key in one locked step, so a following
     * getOrganization returns this organization without a DAO call; null clears all three.
     */
    public void setOrganization(final Organization organization) {
        synchronized (this) {
            this.organization = organization;
            this.loadedOrganizationId = (this.organizationId = ((organization == null) ? null : organization.getKey()));
        }
    }
    
    /**
     * The query runs outside the lock; under the lock its result is stored only if no other thread
     * stored one first, so every caller ends up sharing one list.
     */
    public List<AssetGroupAssetMap> getMembers() {
        if (this.members == null) {
            if (this.dao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            final List<AssetGroupAssetMap> _members = this.dao.getAssetGroupAssetMapDao().queryByAssetGroupId(this.id);
            synchronized (this) {
                if (this.members == null) {
                    this.members = _members;
                }
            }
        }
        return this.members;
    }
    
    /**
     * Only drops the cache; the next getMembers queries again, so call it after this group's
     * members change in the store.
     */
    public synchronized void clearMembers() {
        this.members = null;
    }
    
    /**
     * Same lazy pattern as getMembers, over the Asset DAO keyed by this group's id.
     */
    public List<Asset> getRules() {
        if (this.rules == null) {
            if (this.dao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            final List<Asset> _rules = this.dao.getAssetDao().queryByAssetGroupId(this.id);
            synchronized (this) {
                if (this.rules == null) {
                    this.rules = _rules;
                }
            }
        }
        return this.rules;
    }
    
    public synchronized void clearRules() {
        this.rules = null;
    }
    
    /**
     * insertOrReplace writes the row whether or not one with this id already exists; update and
     * delete below need the same attached DAO.
     */
    public void save() {
        if (this.assetGroupDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        this.assetGroupDao.insertOrReplace(this);
    }
    
    public void update() {
        if (this.assetGroupDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        this.assetGroupDao.update(this);
    }
    
    public void delete() {
        if (this.assetGroupDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        this.assetGroupDao.delete(this);
    }
}
