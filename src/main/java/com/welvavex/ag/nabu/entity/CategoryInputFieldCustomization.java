/*
 * Holds a label and value that customize one input field within a template category customization,
 * with to-one links to the TemplateCategoryCustomization through customizationId and to the
 * InputField through inputFieldId. Both keys are boxed and may be null, and both setters for the
 * linked objects accept null and clear the key. setDaoSession must run before either loading
 * getter, and before save, update or delete, which otherwise throw DaoException. Each linked
 * object is loaded on first access and cached with the key it was loaded for.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.CategoryInputFieldCustomizationDao;
import com.welvavex.ag.nabu.dao.DaoSession;

public class CategoryInputFieldCustomization {

    private Long id;
    private Long customizationId;
    private Long inputFieldId;
    private String label;
    private String value;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CategoryInputFieldCustomizationDao customizationDao;

    private TemplateCategoryCustomization customization;
    /**
     * Keys the cached objects were loaded for; null until the first load or a setter call.
     */
    private Long customizationKey;
    private InputField inputField;
    private Long inputFieldKey;


    public CategoryInputFieldCustomization() {
    }

    public CategoryInputFieldCustomization(Long id) {
        this.id = id;
    }

    public CategoryInputFieldCustomization(Long id, Long customizationId, Long inputFieldId, String label, String value) {
        this.id = id;
        this.customizationId = customizationId;
        this.inputFieldId = inputFieldId;
        this.label = label;
        this.value = value;
    }

    /** Binds this entity to a DAO session. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // The DAO kept for save, update and delete is this entity's own, even though the field is
        // named customizationDao; the related customization is loaded through
        // getTemplateCategoryCustomizationDao instead.
        customizationDao = daoSession != null ? daoSession.getCategoryInputFieldCustomizationDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCustomizationId() {
        return customizationId;
    }

    public void setCustomizationId(Long customizationId) {
        this.customizationId = customizationId;
    }

    public Long getInputFieldId() {
        return inputFieldId;
    }

    public void setInputFieldId(Long inputFieldId) {
        this.inputFieldId = inputFieldId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** To-one relationship, resolved on first access. */
    public TemplateCategoryCustomization getCustomization() {
        Long __key = this.customizationId;
        // Example: customizationId 3 with customizationKey null loads customization 3 and records
        // 3; later calls return it until customizationId changes. If customizationId is null,
        // customizationKey stays null, so every call goes through the load again.
        if (customizationKey == null || !customizationKey.equals(__key)) {
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            TemplateCategoryCustomization customizationNew = (TemplateCategoryCustomization) daoSession.getTemplateCategoryCustomizationDao().load(__key);
            // Only the assignment of object and key is locked, keeping them paired; concurrent
            // callers may each perform the load.
            synchronized (this) {
                customization = customizationNew;
                customizationKey = __key;
            }
        }
        return customization;
    }

    public void setCustomization(TemplateCategoryCustomization customization) {
        synchronized (this) {
            this.customization = customization;
            // Copies the customization's id into customizationId so the stored column follows the
            // linked object.
            customizationId = customization == null ? null : customization.getId();
            customizationKey = customizationId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public InputField getInputField() {
        Long __key = this.inputFieldId;
        // Same cache test as getCustomization, comparing Long values with equals.
        if (inputFieldKey == null || !inputFieldKey.equals(__key)) {
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            InputField inputFieldNew = (InputField) daoSession.getInputFieldDao().load(__key);
            synchronized (this) {
                inputField = inputFieldNew;
                inputFieldKey = __key;
            }
        }
        return inputField;
    }

    public void setInputField(InputField inputField) {
        synchronized (this) {
            this.inputField = inputField;
            // Unlike CategoryInputField, null is allowed here and simply clears inputFieldId and
            // the cached key.
            inputFieldId = inputField == null ? null : inputField.getId();
            inputFieldKey = inputFieldId;
        }
    }

    /** Convenient call for the DAO's insertOrReplace(Object). Entity must be attached to an entity context. */
    public void save() {
        if (customizationDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        customizationDao.insertOrReplace(this);
    }

    /** Convenient call for the DAO's update(Object). Entity must be attached to an entity context. */
    public void update() {
        if (customizationDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        customizationDao.update(this);
    }

    /** Convenient call for the DAO's delete(Object). Entity must be attached to an entity context. */
    public void delete() {
        if (customizationDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        customizationDao.delete(this);
    }

}
