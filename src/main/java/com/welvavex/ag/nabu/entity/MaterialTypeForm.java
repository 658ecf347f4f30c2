/*
 * Joins a material form to a material type under a label and resolves both ends as cached to-one
 * relations through an attached DaoSession. Each getter reloads only when its foreign key field
 * differs from the key it last loaded for. Each setter fills object, foreign key and cache key
 * together under the instance lock. The type link stores the type's typeKey, the value
 * MaterialType uses to query its forms, so materialTypeId carries a typeKey when set through
 * setMaterialType. Persistence calls go through the session's MaterialType_Form DAO.
 */
package com.welvavex.ag.nabu.entity;

import de.greenrobot.dao.DaoException;
import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.MaterialFormDao;
import com.welvavex.ag.nabu.dao.MaterialTypeDao;
import com.welvavex.ag.nabu.dao.MaterialType_FormDao;

public class MaterialTypeForm {

    private Long materialTypeFormId;
    private String label;
    private long materialFormId;
    private long materialTypeId;

    /** Used to resolve relations */
    private transient DaoSession session;

    /** Used for active entity operations. */
    private transient MaterialType_FormDao materialTypeFormDao;

    private MaterialForm materialForm;
    /**
     * Key last loaded for materialForm. Null means nothing is cached yet, so the first
     * getMaterialForm call queries, or throws when detached.
     */
    private Long cachedMaterialFormId;
    private MaterialType materialType;
    private Long cachedMaterialTypeId;

    public MaterialTypeForm() {
    }

    public MaterialTypeForm(Long materialTypeFormId) {
        this.materialTypeFormId = materialTypeFormId;
    }

    public MaterialTypeForm(Long materialTypeFormId, String label, long materialFormId, long materialTypeId) {
        this.materialTypeFormId = materialTypeFormId;
        this.label = label;
        this.materialFormId = materialFormId;
        this.materialTypeId = materialTypeId;
    }

    public void attachSession(DaoSession session) {
        this.session = session;
        materialTypeFormDao = session != null? session.getMaterialTypeFormDao() : null;
    }

    public Long getMaterialTypeFormId() {
        return materialTypeFormId;
    }

    public void setMaterialTypeFormId(Long materialTypeFormId) {
        this.materialTypeFormId = materialTypeFormId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getMaterialFormId() {
        return materialFormId;
    }

    public void setMaterialFormId(long materialFormId) {
        this.materialFormId = materialFormId;
    }

    public long getMaterialTypeId() {
        return materialTypeId;
    }

    public void setMaterialTypeId(long materialTypeId) {
        this.materialTypeId = materialTypeId;
    }

    /** To-one relationship, resolved on first access. */
    public MaterialForm getMaterialForm() {
        long __key = this.materialFormId;
        // Example: with cachedMaterialFormId 4 and materialFormId still 4, the cached form is
        // returned with no query; after setMaterialFormId(9) the keys differ and form 9 is loaded.
        if (cachedMaterialFormId == null || !cachedMaterialFormId.equals(__key)) {
            if (session == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MaterialFormDao targetDao = session.getMaterialFormDao();
            MaterialForm materialFormNew = (MaterialForm) targetDao.load(__key);
            synchronized (this) {
                // Written unconditionally, so a concurrent load simply overwrites with the object
                // for its own key.
                materialForm = materialFormNew;
            	cachedMaterialFormId = __key;
            }
        }
        return materialForm;
    }

    public void setMaterialForm(MaterialForm materialForm) {
        if (materialForm == null) {
            throw new DaoException("To-one property 'materialFormID' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.materialForm = materialForm;
            // The form's id is unboxed into a primitive long, so a form with a null id throws
            // NullPointerException here.
            materialFormId = materialForm.getMaterialFormId();
            cachedMaterialFormId = materialFormId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public MaterialType getMaterialType() {
        long __key = this.materialTypeId;
        // Loads by the stored materialTypeId value through MaterialTypeDao and caches it the same
        // way as the form.
        if (cachedMaterialTypeId == null || !cachedMaterialTypeId.equals(__key)) {
            if (session == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MaterialTypeDao targetDao = session.getMaterialTypeDao();
            MaterialType materialTypeNew = (MaterialType) targetDao.load(__key);
            synchronized (this) {
                materialType = materialTypeNew;
            	cachedMaterialTypeId = __key;
            }
        }
        return materialType;
    }

    public void setMaterialType(MaterialType materialType) {
        if (materialType == null) {
            throw new DaoException("To-one property 'materialTypeID' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.materialType = materialType;
            // Takes the type's typeKey rather than its materialTypeId. A MaterialType whose
            // typeKey is null throws NullPointerException when unboxed into the primitive field.
            materialTypeId = materialType.getTypeKey();
            cachedMaterialTypeId = materialTypeId;
        }
    }

    /** Entity must be attached to a DAO session. */
    public void insert() {
        // The DAO is set only by attachSession, so these write calls fail with DaoException on a
        // fresh or deserialized entity.
        if (materialTypeFormDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        materialTypeFormDao.insert(this);
    }

    /** Entity must be attached to a DAO session. */
    public void update() {
        if (materialTypeFormDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        materialTypeFormDao.update(this);
    }

    /** Entity must be attached to a DAO session. */
    public void delete() {
        if (materialTypeFormDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        materialTypeFormDao.delete(this);
    }

}
