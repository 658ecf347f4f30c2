/*
 * Holds one template row and lazily fetches its TemplateCategory rows and DefaultValue sections by
 * its id through a DaoSession, caching each list until the matching clear method runs. Several
 * members read or write other columns: getNameKey returns name, setTemplateTypeId writes orgId and
 * getIcon returns description. toString and the lookup and display helpers all build on key.
 * setDao must run before the lazy getters and before save, update and delete, which throw
 * DaoException while detached.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.TemplateDao;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

public class Template
{
    private transient DaoSession dao;
    private transient TemplateDao templateDao;
    private Long id;
    private String name;
    private Integer version;
    private Long orgId;
    private Long parentId;
    private String description;
    /**
     * Kept as the passed Date object, not a copy, so later changes to that object show here.
     */
    private Date createdAt;
    private Integer sortOrder;
    private String code;
    /**
     * The value behind toString, getLookupKey and getDisplayName.
     */
    private String key;
    private List<TemplateCategory> categories;
    /**
     * Filled from the DefaultValue DAO, queried by this template's id.
     */
    private List<DefaultValue> sections;
    
    public Template() {
    }
    
    public Template(final Long id) {
        this.id = id;
    }
    
    /**
     * Sets the stored columns only; the two lists stay null until first asked for.
     */
    public Template(final Long id, final String name, final Integer version, final Long orgId, final Long parentId, final String description, final Date createdAt, final Integer sortOrder, final String code, final String key) {
        this.id = id;
        this.name = name;
        this.version = version;
        this.orgId = orgId;
        this.parentId = parentId;
        this.description = description;
        this.createdAt = createdAt;
        this.sortOrder = sortOrder;
        this.code = code;
        this.key = key;
    }
    
    public void setDao(final DaoSession dao) {
        this.dao = dao;
        // Null detaches both the session and the TemplateDao.
        this.templateDao = ((dao != null) ? dao.getTemplateDao() : null);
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

    /** String key of the template name. */
    public String getNameKey() {
        return this.name;
    }
    
    public Integer getVersion() {
        return this.version;
    }
    
    public void setVersion(final Integer version) {
        this.version = version;
    }
    
    public Long getOrgId() {
        return this.orgId;
    }
    
    public void setOrgId(final Long orgId) {
        this.orgId = orgId;
    }
    
    public Long getParentId() {
        return this.parentId;
    }
    
    public void setParentId(final Long parentId) {
        this.parentId = parentId;
    }
    
    public String getDescription() {
        return this.description;
    }
    
    public void setDescription(final String description) {
        this.description = description;
    }
    
    public Date getCreatedAt() {
        return this.createdAt;
    }
    
    public void setCreatedAt(final Date createdAt) {
        this.createdAt = createdAt;
    }
    
    public Integer getSortOrder() {
        return this.sortOrder;
    }
    
    public void setSortOrder(final Integer sortOrder) {
        this.sortOrder = sortOrder;
    }
    
    public String getCode() {
        return this.code;
    }
    
    public void setCode(final String code) {
        this.code = code;
    }
    
    public String getKey() {
        return this.key;
    }
    
    public void setKey(final String key) {
        this.key = key;
    }

    /** Template type id (column ORG_ID); operation types use the template id. */
    public void setTemplateTypeId(final Long templateTypeId) {
        // Any value set here is also what getOrgId returns afterwards.
        this.orgId = templateTypeId;
    }

    /** Icon url of the template, kept in description. */
    public String getIcon() {
        return this.description;
    }
    
    /**
     * Queries outside the lock and stores the result under it only if the field is still null, so
     * the first list stored wins for all callers.
     */
    public List<TemplateCategory> getCategories() {
        if (this.categories == null) {
            if (this.dao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            final List<TemplateCategory> _categories = this.dao.getTemplateCategoryDao().queryByTemplateId(this.id);
            synchronized (this) {
                if (this.categories == null) {
                    this.categories = _categories;
                }
            }
        }
        return this.categories;
    }
    
    /**
     * Forces the next getCategories to query again.
     */
    public synchronized void clearCategories() {
        this.categories = null;
    }
    
    /**
     * Same pattern as getCategories, over the DefaultValue DAO.
     */
    public List<DefaultValue> getSections() {
        if (this.sections == null) {
            if (this.dao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            final List<DefaultValue> _sections = this.dao.getDefaultValueDao().queryByTemplateId(this.id);
            synchronized (this) {
                if (this.sections == null) {
                    this.sections = _sections;
                }
            }
        }
        return this.sections;
    }
    
    public synchronized void clearSections() {
        this.sections = null;
    }
    
    /**
     * insertOrReplace handles new and existing rows; update and delete share the attached DAO.
     */
    public void save() {
        if (this.templateDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        this.templateDao.insertOrReplace(this);
    }
    
    public void update() {
        if (this.templateDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        this.templateDao.update(this);
    }
    
    public void delete() {
        if (this.templateDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        this.templateDao.delete(this);
    }
    
    /**
     * Returns key as stored, so a list or log of templates shows their keys.
     */
    @Override
    public String toString() {
        return this.key;
    }
    
    public String getLookupKey() {
        // Appends an underscore: key "crop" gives "crop_", and a null key gives "null_" under Java
        // string concatenation.
        return this.key + "_";
    }
    
    public String getDisplayName() {
        // Prefixes the key: "crop" gives "Template_crop", and null gives "Template_null".
        return "Template_" + this.key;
    }
}
