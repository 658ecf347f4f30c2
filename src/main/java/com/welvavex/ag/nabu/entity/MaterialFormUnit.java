/*
 * Links one material form to one unit with a sequence value, and resolves both ends as cached
 * to-one relations through an attached DaoSession. Each getter remembers the key it last loaded
 * for and reloads only when the matching foreign key field has changed since. Each setter stores
 * the object, copies its id into the foreign key and marks the cache current in one locked step.
 * Both foreign keys are primitive longs, so the setters refuse null objects with a DaoException.
 * Insert, update and delete go through the session's MaterialForm_Unit DAO.
 */
package com.welvavex.ag.nabu.entity;

import de.greenrobot.dao.DaoException;
import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.MaterialFormDao;
import com.welvavex.ag.nabu.dao.MaterialForm_UnitDao;

public class MaterialFormUnit {

    private Long materialFormUnitId;
    private Integer sequence;
    private long materialFormId;
    private long unitId;

    /** Used to resolve relations */
    private transient DaoSession session;

    /** Used for active entity operations. */
    private transient MaterialForm_UnitDao materialFormUnitDao;

    private MaterialForm materialForm;
    /**
     * Key the cached materialForm was loaded for; null until the first load or set.
     */
    private Long cachedMaterialFormId;
    private Units unit;
    private Long cachedUnitId;

    public MaterialFormUnit() {
    }

    public MaterialFormUnit(Long materialFormUnitId) {
        this.materialFormUnitId = materialFormUnitId;
    }

    public MaterialFormUnit(Long materialFormUnitId, Integer sequence, long materialFormId, long unitId) {
        this.materialFormUnitId = materialFormUnitId;
        this.sequence = sequence;
        this.materialFormId = materialFormId;
        this.unitId = unitId;
    }

    public void attachSession(DaoSession session) {
        this.session = session;
        materialFormUnitDao = session != null? session.getMaterialFormUnitDao() : null;
    }

    public Long getMaterialFormUnitId() {
        return materialFormUnitId;
    }

    public void setMaterialFormUnitId(Long materialFormUnitId) {
        this.materialFormUnitId = materialFormUnitId;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public long getMaterialFormId() {
        return materialFormId;
    }

    public void setMaterialFormId(long materialFormId) {
        this.materialFormId = materialFormId;
    }

    public long getUnitId() {
        return unitId;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }

    /** To-one relationship, resolved on first access. */
    public MaterialForm getMaterialForm() {
        // Reads the key once so the comparison and the load use the same value. Example: the cache
        // holds 5 and setMaterialFormId(7) was called, so 5 does not equal 7 and the form is
        // loaded again; a second call with 7 returns the cached object without a query.
        long __key = this.materialFormId;
        if (cachedMaterialFormId == null || !cachedMaterialFormId.equals(__key)) {
            if (session == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MaterialFormDao targetDao = session.getMaterialFormDao();
            MaterialForm materialFormNew = (MaterialForm) targetDao.load(__key);
            synchronized (this) {
                // Stored unconditionally, so whatever load returned, null included, replaces any
                // earlier object.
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
            // Unboxing the form's Long id into the primitive field throws NullPointerException if
            // that form has no id yet, so it must be inserted or given an id first.
            materialFormId = materialForm.getMaterialFormId();
            cachedMaterialFormId = materialFormId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Units getUnit() {
        long __key = this.unitId;
        // Resolves the unit through the session's Units DAO with the same key-compare caching as
        // getMaterialForm.
        if (cachedUnitId == null || !cachedUnitId.equals(__key)) {
            if (session == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Units unitNew = (Units) session.getUnitsDao().load(__key);
            synchronized (this) {
                unit = unitNew;
            	cachedUnitId = __key;
            }
        }
        return unit;
    }

    public void setUnit(Units unit) {
        if (unit == null) {
            throw new DaoException("To-one property 'unitsID' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.unit = unit;
            unitId = unit.getId();
            cachedUnitId = unitId;
        }
    }

    /** Entity must be attached to a DAO session. */
    public void insert() {
        // Checks only the DAO set by attachSession; a detached link row cannot be saved or
        // removed.
        if (materialFormUnitDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        materialFormUnitDao.insert(this);
    }

    /** Entity must be attached to a DAO session. */
    public void update() {
        if (materialFormUnitDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        materialFormUnitDao.update(this);
    }

    /** Entity must be attached to a DAO session. */
    public void delete() {
        if (materialFormUnitDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        materialFormUnitDao.delete(this);
    }

}
