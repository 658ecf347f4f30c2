/*
 * Holds one resource row and lazily fetches two child lists by its id through a DaoSession:
 * PicklistAttributeInfo items and InputField children. Each list is queried once, cached, and kept
 * until clearItems or clearChildren nulls it. Writes go through the ResourceDao that setDao picks.
 * Without setDao, or after deserialization (the session fields are transient), the lazy getters
 * and save, update and delete throw DaoException.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.ResourceDao;

import de.greenrobot.dao.DaoException;

import java.util.List;

public class Resource
{
    private transient DaoSession dao;
    private transient ResourceDao resourceDao;
    private Long id;
    private String name;
    private String kind;
    private String location;
    private String description;
    private Integer sortOrder;
    private Integer version;
    /**
     * Null means not loaded yet; any non-null result, even an empty list, stays cached and is not
     * queried again.
     */
    private List<PicklistAttributeInfo> items;
    private List<InputField> children;
    
    public Resource() {
    }
    
    public Resource(final Long id) {
        this.id = id;
    }
    
    /**
     * Sets the stored columns only; the two child lists stay null until first requested.
     */
    public Resource(final Long id, final String name, final String kind, final String location, final String description, final Integer sortOrder, final Integer version) {
        this.id = id;
        this.name = name;
        this.kind = kind;
        this.location = location;
        this.description = description;
        this.sortOrder = sortOrder;
        this.version = version;
    }
    
    /**
     * Null detaches: both fields become null.
     */
    public void setDao(final DaoSession dao) {
        this.dao = dao;
        this.resourceDao = ((dao != null) ? dao.getResourceDao() : null);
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
    
    public String getKind() {
        return this.kind;
    }
    
    public void setKind(final String kind) {
        this.kind = kind;
    }
    
    public String getLocation() {
        return this.location;
    }
    
    public void setLocation(final String location) {
        this.location = location;
    }
    
    public String getDescription() {
        return this.description;
    }
    
    public void setDescription(final String description) {
        this.description = description;
    }
    
    public Integer getSortOrder() {
        return this.sortOrder;
    }
    
    public void setSortOrder(final Integer sortOrder) {
        this.sortOrder = sortOrder;
    }
    
    public Integer getVersion() {
        return this.version;
    }
    
    public void setVersion(final Integer version) {
        this.version = version;
    }
    
    /**
     * Queries outside the lock, then stores the result under the lock only if the field is still
     * null, so concurrent first calls end up sharing whichever list was stored first.
     */
    public List<PicklistAttributeInfo> getItems() {
        if (this.items == null) {
            if (this.dao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            final List<PicklistAttributeInfo> _items = this.dao.getPicklistAttributeInfoDao().queryByResourceId(this.id);
            synchronized (this) {
                if (this.items == null) {
                    this.items = _items;
                }
            }
        }
        return this.items;
    }
    
    /**
     * Drops the cached list so the next getItems queries again; needed after rows for this
     * resource change in the store.
     */
    public synchronized void clearItems() {
        this.items = null;
    }
    
    /**
     * Same pattern as getItems, via the InputField DAO's findByResourceId.
     */
    public List<InputField> getChildren() {
        if (this.children == null) {
            if (this.dao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            final List<InputField> _children = this.dao.getInputFieldDao().findByResourceId(this.id);
            synchronized (this) {
                if (this.children == null) {
                    this.children = _children;
                }
            }
        }
        return this.children;
    }
    
    public synchronized void clearChildren() {
        this.children = null;
    }
    
    /**
     * Inserts or replaces by key; update and delete need the same attached DAO.
     */
    public void save() {
        if (this.resourceDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        this.resourceDao.insertOrReplace(this);
    }
    
    public void update() {
        if (this.resourceDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        this.resourceDao.update(this);
    }
    
    public void delete() {
        if (this.resourceDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        this.resourceDao.delete(this);
    }
}
