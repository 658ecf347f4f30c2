package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.CategoryDao;
import com.welvavex.ag.nabu.dao.DaoSession;

import java.util.List;

/**
 * Persistent category with two separately cached to-many relations: inputFields holds
 * TemplateCategory rows and children holds DefaultValue rows. Each relation is cleared by its own
 * reset method.
 */
public class Category {

    private Long id;
    private String name;
    private Integer sortOrder;
    /**
     * Stored as a plain column. No getter in this class resolves it to an object.
     */
    private Long parentId;
    private String icon;
    private java.util.Date created;
    private Integer version;
    private String colour;
    private String description;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CategoryDao categoryDao;

    private List<TemplateCategory> inputFields;
    private List<DefaultValue> children;


    public Category() {
    }

    public Category(Long id) {
        this.id = id;
    }

    public Category(Long id, String name, Integer sortOrder, Long parentId, String icon, java.util.Date created, Integer version, String colour, String description) {
        this.id = id;
        this.name = name;
        this.sortOrder = sortOrder;
        this.parentId = parentId;
        this.icon = icon;
        this.created = created;
        this.version = version;
        this.colour = colour;
        this.description = description;
    }

    /** Binds this entity to a DAO session. */
    public void setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity, and after that save, update and delete throw.
        this.daoSession = daoSession;
        categoryDao = daoSession != null ? daoSession.getCategoryDao() : null;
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

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public java.util.Date getCreated() {
        return created;
    }

    public void setCreated(java.util.Date created) {
        this.created = created;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategoryName(String categoryName) {
        this.name = categoryName;
    }

    /** Server id of the category (column SERVER_ID). */
    public void setServerId(Long serverId) {
        this.parentId = serverId;
    }

    public void setDescHint(String descHint) {
        this.description = descHint;
    }

    /** Template version text of the category; kept with colour, apart from the integer flags. */
    public void setVersion(String version) {
        this.colour = version;
    }

    public void setIconLocation(String iconLocation) {
        this.icon = iconLocation;
    }

    /** Category flags (column FLAGS), for example 0x008 shown and 0x200 hidden. */
    public void setFlag(Integer flag) {
        this.version = flag;
    }

    public Integer getState() {
        return version;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<TemplateCategory> getInputFields() {
        if (inputFields == null) {
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            // id.longValue() throws NullPointerException when id is null, so the category must
            // have an id before the first call. getChildren passes the boxed id instead.
            List<TemplateCategory> inputFieldsNew = daoSession.getTemplateCategoryDao().queryCategoryInputFields(id.longValue());
            synchronized (this) {
                // Checked again under the lock, so the first list stored wins if two threads load
                // at once.
                if (inputFields == null) {
                    inputFields = inputFieldsNew;
                }
            }
        }
        return inputFields;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetInputFields() {
        // Only this relation is cleared. Children stay cached.
        inputFields = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<DefaultValue> getChildren() {
        if (children == null) {
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            List<DefaultValue> childrenNew = daoSession.getDefaultValueDao().queryCategoryChildren(id);
            synchronized (this) {
                // Checked again under the lock, so the first list stored wins if two threads load
                // at once.
                if (children == null) {
                    children = childrenNew;
                }
            }
        }
        return children;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetChildren() {
        children = null;
    }

    /** Convenient call for the DAO's insertOrReplace(Object). Entity must be attached to an entity context. */
    public void save() {
        if (categoryDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        categoryDao.insertOrReplace(this);
    }

    /** Convenient call for the DAO's update(Object). Entity must be attached to an entity context. */
    public void update() {
        if (categoryDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        categoryDao.update(this);
    }

    /** Convenient call for the DAO's delete(Object). Entity must be attached to an entity context. */
    public void delete() {
        if (categoryDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        categoryDao.delete(this);
    }

    // KEEP METHODS - put your custom methods here
    @Override
    public String toString() {
        // Returns the description unchanged, so the result is null when no description is set. The
        // name is not used.
        return description;
    }
    // KEEP METHODS END

}
