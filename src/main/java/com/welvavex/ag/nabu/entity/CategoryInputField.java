/*
 * Joins a template category to an input field: each row holds an optional categoryId and a
 * required inputFieldId, and lazily loads the TemplateCategory and InputField they point to. The
 * input field key is a primitive long, so it is never null and is 0 on an object built without it,
 * while categoryId may be null. setDaoSession must run before either loading getter, and before
 * save, update or delete, which otherwise throw DaoException. Each loaded object is cached with
 * the key it was loaded for and reloaded once that key changes.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.CategoryInputFieldDao;
import com.welvavex.ag.nabu.dao.DaoSession;

public class CategoryInputField {

    private Long id;
    private Long categoryId;
    /**
     * Primitive, unlike the other keys: the constructor and setter take a long, and setInputField
     * rejects null.
     */
    private long inputFieldId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CategoryInputFieldDao categoryInputFieldDao;

    private TemplateCategory category;
    /**
     * Boxed key each cached object was loaded for; null means nothing has been loaded yet.
     */
    private Long categoryKey;
    private InputField inputField;
    private Long inputFieldKey;


    public CategoryInputField() {
    }

    public CategoryInputField(Long id) {
        this.id = id;
    }

    public CategoryInputField(Long id, Long categoryId, long inputFieldId) {
        this.id = id;
        this.categoryId = categoryId;
        this.inputFieldId = inputFieldId;
    }

    /** Binds this entity to a DAO session. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        categoryInputFieldDao = daoSession != null ? daoSession.getCategoryInputFieldDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public long getInputFieldId() {
        return inputFieldId;
    }

    public void setInputFieldId(long inputFieldId) {
        this.inputFieldId = inputFieldId;
    }

    /** To-one relationship, resolved on first access. */
    public TemplateCategory getCategory() {
        Long __key = this.categoryId;
        // Example: categoryId 4 with categoryKey null loads category 4; repeated calls reuse it
        // until categoryId changes.
        if (categoryKey == null || !categoryKey.equals(__key)) {
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            TemplateCategory categoryNew = (TemplateCategory) daoSession.getTemplateCategoryDao().load(__key);
            synchronized (this) {
                category = categoryNew;
                categoryKey = __key;
            }
        }
        return category;
    }

    public void setCategory(TemplateCategory category) {
        synchronized (this) {
            this.category = category;
            // Copies the category's id into categoryId; a null category clears it and the cached
            // key.
            categoryId = category == null ? null : category.getId();
            categoryKey = categoryId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public InputField getInputField() {
        long __key = this.inputFieldId;
        // __key is boxed to a Long for equals, so the test compares numbers; a fresh entity with
        // inputFieldId 0 loads input field 0 on the first call.
        if (inputFieldKey == null || !inputFieldKey.equals(__key)) {
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            // Boxes the primitive key because load takes an object key.
            InputField inputFieldNew = (InputField) daoSession.getInputFieldDao().load(Long.valueOf(__key));
            synchronized (this) {
                inputField = inputFieldNew;
                inputFieldKey = __key;
            }
        }
        return inputField;
    }

    /** The input field is mandatory; null is rejected. */
    public void setInputField(InputField inputField) {
        if (inputField == null) {
            throw new de.greenrobot.dao.DaoException("To-one property 'inputFieldId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.inputField = inputField;
            inputFieldId = inputField.getId();
            inputFieldKey = inputFieldId;
        }
    }

    /** Convenient call for the DAO's insertOrReplace(Object). Entity must be attached to an entity context. */
    public void save() {
        if (categoryInputFieldDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        categoryInputFieldDao.insertOrReplace(this);
    }

    /** Convenient call for the DAO's update(Object). Entity must be attached to an entity context. */
    public void update() {
        if (categoryInputFieldDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        categoryInputFieldDao.update(this);
    }

    /** Convenient call for the DAO's delete(Object). Entity must be attached to an entity context. */
    public void delete() {
        if (categoryInputFieldDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        categoryInputFieldDao.delete(this);
    }

}
