/*
 * Links one template to one category for an organization and lazily resolves each of the three
 * keys to its entity, caching each with the key it was loaded for. templateId and categoryId are
 * primitive longs, and the setters for all three to-one objects reject null with DaoException. Two
 * child lists, CategoryInputField items and TemplateCategoryCustomization attributes, are queried
 * by this row's id on first use and cached until cleared. setDao must run before any lazy getter
 * and before save, update and delete.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.TemplateCategoryDao;

import de.greenrobot.dao.DaoException;

import java.util.List;

public class TemplateCategory
{
    private Template template;
    private Long loadedTemplateId;
    private Category category;
    private Long loadedCategoryId;
    private Organization organization;
    /**
     * String key that the cached organization belongs to.
     */
    private String loadedOrgId;
    private transient DaoSession dao;
    private transient TemplateCategoryDao templateCategoryDao;
    private Long id;
    /**
     * Primitive long, so it defaults to 0 rather than null.
     */
    private long templateId;
    private long categoryId;
    private String orgId;
    private List<CategoryInputField> items;
    private List<TemplateCategoryCustomization> attributes;
    
    public TemplateCategory() {
    }
    
    public TemplateCategory(final Long id) {
        this.id = id;
    }
    
    /**
     * templateId and categoryId are primitives and cannot be null; orgId may still be passed as
     * null.
     */
    public TemplateCategory(final Long id, final long templateId, final long categoryId, final String orgId) {
        this.id = id;
        this.templateId = templateId;
        this.categoryId = categoryId;
        this.orgId = orgId;
    }
    
    public void setDao(final DaoSession dao) {
        this.dao = dao;
        // Null detaches both the session and the TemplateCategoryDao.
        this.templateCategoryDao = ((dao != null) ? dao.getTemplateCategoryDao() : null);
    }
    
    public Long getId() {
        return this.id;
    }
    
    public void setId(final Long id) {
        this.id = id;
    }
    
    public long getTemplateId() {
        return this.templateId;
    }
    
    public void setTemplateId(final long templateId) {
        this.templateId = templateId;
    }
    
    public long getCategoryId() {
        return this.categoryId;
    }
    
    public void setCategoryId(final long categoryId) {
        this.categoryId = categoryId;
    }
    
    public String getOrgId() {
        return this.orgId;
    }
    
    public void setOrgId(final String orgId) {
        this.orgId = orgId;
    }
    
    /**
     * The long key is boxed for equals, so a cached 5L matches templateId 5 and skips the load,
     * while after setTemplateId(6) the next call loads template 6. Because templateId cannot be
     * null, the cached key is set after the first load and later calls only reach the DAO when the
     * id changes.
     */
    public Template getTemplate() {
        final long __key = this.templateId;
        if (this.loadedTemplateId == null || !this.loadedTemplateId.equals(__key)) {
            if (this.dao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            final Template newTemplate = (Template)this.dao.getTemplateDao().load(__key);
            synchronized (this) {
                this.template = newTemplate;
                this.loadedTemplateId = __key;
            }
        }
        return this.template;
    }
    
    /**
     * Rejects null before touching state, so a failed call leaves the old link intact.
     * template.getId() is unboxed into templateId, so a template whose id is still null throws
     * NullPointerException there.
     */
    public void setTemplate(final Template template) {
        if (template == null) {
            throw new DaoException("To-one property 'templateId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.template = template;
            this.loadedTemplateId = (this.templateId = template.getId());
        }
    }
    
    /**
     * Same as getTemplate, for categoryId and the category DAO.
     */
    public Category getCategory() {
        final long __key = this.categoryId;
        if (this.loadedCategoryId == null || !this.loadedCategoryId.equals(__key)) {
            if (this.dao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            final Category newCategory = (Category)this.dao.getCategoryDao().load(__key);
            synchronized (this) {
                this.category = newCategory;
                this.loadedCategoryId = __key;
            }
        }
        return this.category;
    }
    
    /**
     * Null is refused as in setTemplate; the object, key and cached key then change under one
     * lock.
     */
    public void setCategory(final Category category) {
        if (category == null) {
            throw new DaoException("To-one property 'categoryId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.category = category;
            this.loadedCategoryId = (this.categoryId = category.getId());
        }
    }
    
    public Organization getOrganization() {
        // Reads orgId once so the load and the cached key use the same value.
        final String __key = this.orgId;
        if (this.loadedOrgId == null || this.loadedOrgId != __key) {
            if (this.dao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            final Organization newOrganization = (Organization)this.dao.getOrganizationDao().load(__key);
            synchronized (this) {
                this.organization = newOrganization;
                this.loadedOrgId = __key;
            }
        }
        return this.organization;
    }
    
    /**
     * Refuses null even though orgId itself can still become null through setOrgId or the
     * constructor; otherwise sets the object, orgId and the cached key under one lock.
     */
    public void setOrganization(final Organization organization) {
        if (organization == null) {
            throw new DaoException("To-one property 'orgId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.organization = organization;
            this.loadedOrgId = (this.orgId = organization.getKey());
        }
    }
    
    /**
     * The query runs outside the lock; the result is kept only if no list was stored meanwhile, so
     * all callers share one list until clearItems.
     */
    public List<CategoryInputField> getItems() {
        if (this.items == null) {
            if (this.dao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            final List<CategoryInputField> _items = this.dao.getCategoryInputFieldDao().queryByTemplateCategoryId(this.id);
            synchronized (this) {
                if (this.items == null) {
                    this.items = _items;
                }
            }
        }
        return this.items;
    }
    
    public synchronized void clearItems() {
        this.items = null;
    }
    
    /**
     * Same pattern as getItems, over the customization DAO.
     */
    public List<TemplateCategoryCustomization> getAttributes() {
        if (this.attributes == null) {
            if (this.dao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            final List<TemplateCategoryCustomization> _attributes = this.dao.getTemplateCategoryCustomizationDao().queryByTemplateCategoryId(this.id);
            synchronized (this) {
                if (this.attributes == null) {
                    this.attributes = _attributes;
                }
            }
        }
        return this.attributes;
    }
    
    /**
     * The next getAttributes queries again.
     */
    public synchronized void clearAttributes() {
        this.attributes = null;
    }
    
    /**
     * insertOrReplace writes new or existing rows; update and delete need the same attached DAO.
     */
    public void save() {
        if (this.templateCategoryDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        this.templateCategoryDao.insertOrReplace(this);
    }
    
    public void update() {
        if (this.templateCategoryDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        this.templateCategoryDao.update(this);
    }
    
    public void delete() {
        if (this.templateCategoryDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        this.templateCategoryDao.delete(this);
    }
}
