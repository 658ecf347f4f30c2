/*
 * Holds one material form row and, once attachSession has given it a DaoSession, lazily loads its
 * MaterialFormUnit and MaterialTypeForm children and saves itself through the session's
 * MaterialFormDao. Both child lists are queried by materialFormId on the first get. They are then
 * kept until the matching reset method clears them, so rows changed later in the database stay
 * unseen until a reset. The session and DAO are transient and set together. Insert, update, delete
 * and the relation getters throw DaoException while they are null, so attachSession must come
 * first.
 */
package com.welvavex.ag.nabu.entity;

import de.greenrobot.dao.DaoException;
import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.MaterialFormDao;

import java.util.List;

public class MaterialForm {

    private Long materialFormId;
    private Long materialTypeId;
    private String name;
    private String description;
    private Integer rank;

    /** Used to resolve relations */
    private transient DaoSession session;

    /** Used for active entity operations. */
    private transient MaterialFormDao materialFormDao;

    /**
     * Null means not yet loaded; the getter fills it once and resetMaterialFormUnits sets it back
     * to null.
     */
    private List<MaterialFormUnit> materialFormUnits;
    private List<MaterialTypeForm> materialTypeForms;

    public MaterialForm() {
    }

    public MaterialForm(Long materialFormId) {
        this.materialFormId = materialFormId;
    }

    public MaterialForm(Long materialFormId, Long materialTypeId, String name, String description, Integer rank) {
        this.materialFormId = materialFormId;
        this.materialTypeId = materialTypeId;
        this.name = name;
        this.description = description;
        this.rank = rank;
    }

    /**
     * Passing null detaches the entity, clearing both references. Because both fields are
     * transient, a deserialized copy also starts detached and needs this call again.
     */
    public void attachSession(DaoSession session) {
        this.session = session;
        materialFormDao = session != null? session.getMaterialFormDao() : null;
    }

    public Long getMaterialFormId() {
        return materialFormId;
    }

    public void setMaterialFormId(Long materialFormId) {
        this.materialFormId = materialFormId;
    }

    public Long getMaterialTypeId() {
        return materialTypeId;
    }

    public void setMaterialTypeId(Long materialTypeId) {
        this.materialTypeId = materialTypeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<MaterialFormUnit> getMaterialFormUnits() {
        // The query runs outside the lock. Inside it, the list is stored only if no other thread
        // stored one first, so in a race the earlier result wins and the later one is discarded.
        if (materialFormUnits == null) {
            if (session == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Uses the current materialFormId, so the id must be set before the first call.
            // Changing the id later leaves the loaded list as it is until resetMaterialFormUnits.
            List<MaterialFormUnit> materialFormUnitsNew = session.getMaterialFormUnitDao()._queryMaterialForm_MaterialFormUnits(materialFormId);
            synchronized (this) {
                if(materialFormUnits == null) {
                    materialFormUnits = materialFormUnitsNew;
                }
            }
        }
        return materialFormUnits;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMaterialFormUnits() {
        materialFormUnits = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<MaterialTypeForm> getMaterialTypeForms() {
        if (materialTypeForms == null) {
            if (session == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Same pattern as the unit list, but through the MaterialTypeForm DAO filtered by
            // materialFormId.
            List<MaterialTypeForm> materialTypeFormsNew = session.getMaterialTypeFormDao().queryByMaterialFormId(materialFormId);
            synchronized (this) {
                if(materialTypeForms == null) {
                    materialTypeForms = materialTypeFormsNew;
                }
            }
        }
        return materialTypeForms;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMaterialTypeForms() {
        materialTypeForms = null;
    }

    /** Entity must be attached to a DAO session. */
    public void insert() {
        // Checks the DAO reference set by attachSession rather than the session; attachSession
        // assigns the two together.
        if (materialFormDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        materialFormDao.insert(this);
    }

    /** Entity must be attached to a DAO session. */
    public void update() {
        if (materialFormDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        materialFormDao.update(this);
    }

    /** Entity must be attached to a DAO session. */
    public void delete() {
        if (materialFormDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        materialFormDao.delete(this);
    }

}
