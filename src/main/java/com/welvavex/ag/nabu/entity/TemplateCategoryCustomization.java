package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.TemplateCategoryCustomizationDao;

/**
 * Organization-specific setting of one category: a property name (for example the category flags)
 * and its value as a string. templateCategoryId (also named templateCategoryKey) links the row to a
 * TemplateCategory; value is also read as properties.
 */
public class TemplateCategoryCustomization {

    private Long id;
    private Long templateCategoryId;
    private Long categoryId;
    private String orgId;
    private String property;
    private String value;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TemplateCategoryCustomizationDao templateCategoryCustomizationDao;

    public TemplateCategoryCustomization() {
    }

    public TemplateCategoryCustomization(Long id) {
        this.id = id;
    }

    public TemplateCategoryCustomization(Long id, Long templateCategoryId, Long categoryId, String orgId, String property, String value) {
        this.id = id;
        this.templateCategoryId = templateCategoryId;
        this.categoryId = categoryId;
        this.orgId = orgId;
        this.property = property;
        this.value = value;
    }

    /** Binds this entity to a DAO session. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        templateCategoryCustomizationDao = daoSession != null ? daoSession.getTemplateCategoryCustomizationDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTemplateCategoryId() {
        return templateCategoryId;
    }

    public void setTemplateCategoryId(Long templateCategoryId) {
        this.templateCategoryId = templateCategoryId;
    }

    public void setTemplateCategoryKey(Long templateCategoryKey) {
        this.templateCategoryId = templateCategoryKey;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getProperties() {
        return value;
    }

    /** Convenient call for the DAO's insertOrReplace(Object). Entity must be attached to an entity context. */
    public void save() {
        if (templateCategoryCustomizationDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        templateCategoryCustomizationDao.insertOrReplace(this);
    }

    /** Convenient call for the DAO's update(Object). Entity must be attached to an entity context. */
    public void update() {
        if (templateCategoryCustomizationDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        templateCategoryCustomizationDao.update(this);
    }

    /** Convenient call for the DAO's delete(Object). Entity must be attached to an entity context. */
    public void delete() {
        if (templateCategoryCustomizationDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        templateCategoryCustomizationDao.delete(this);
    }

}
