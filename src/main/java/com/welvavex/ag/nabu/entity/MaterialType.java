/*
 * Holds one material type row and lazily loads the MaterialTypeForm rows that point at it, using
 * the DaoSession given to attachSession. The child list is queried by typeKey, not by
 * materialTypeId. This matches MaterialTypeForm.setMaterialType storing getTypeKey as its foreign
 * key. The list is cached until resetMaterialTypeForms, and insert, update and delete throw
 * DaoException until a session with its MaterialTypeDao is attached.
 */
package com.welvavex.ag.nabu.entity;

import de.greenrobot.dao.DaoException;
import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.MaterialTypeDao;

import java.util.List;

public class MaterialType {

    private Long materialTypeId;
    private Long typeKey;
    private String name;
    private String description;
    private Integer rank;

    /** Used to resolve relations */
    private transient DaoSession session;

    /** Used for active entity operations. */
    private transient MaterialTypeDao materialTypeDao;

    private List<MaterialTypeForm> materialTypeForms;

    public MaterialType() {
    }

    /**
     * The single-argument constructor sets typeKey, leaving materialTypeId null.
     */
    public MaterialType(Long typeKey) {
        this.typeKey = typeKey;
    }

    public MaterialType(Long materialTypeId, Long typeKey, String name, String description, Integer rank) {
        this.materialTypeId = materialTypeId;
        this.typeKey = typeKey;
        this.name = name;
        this.description = description;
        this.rank = rank;
    }

    /**
     * A null session clears both the session and the DAO, detaching the entity.
     */
    public void attachSession(DaoSession session) {
        this.session = session;
        materialTypeDao = session != null? session.getMaterialTypeDao() : null;
    }

    public Long getMaterialTypeId() {
        return materialTypeId;
    }

    public void setMaterialTypeId(Long materialTypeId) {
        this.materialTypeId = materialTypeId;
    }

    public Long getTypeKey() {
        return typeKey;
    }

    public void setTypeKey(Long typeKey) {
        this.typeKey = typeKey;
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
    public List<MaterialTypeForm> getMaterialTypeForms() {
        // If typeKey is null the query still runs with that null value. The stored list is kept
        // until reset, even if the key changes afterwards.
        if (materialTypeForms == null) {
            if (session == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<MaterialTypeForm> materialTypeFormsNew = session.getMaterialTypeFormDao().queryByMaterialTypeId(typeKey);
            // The lock keeps the first stored list when two threads load at once; the later query
            // result is dropped.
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
        // All three write methods test the transient DAO field, which is null after
        // deserialization until attachSession runs again.
        if (materialTypeDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        materialTypeDao.insert(this);
    }

    /** Entity must be attached to a DAO session. */
    public void update() {
        if (materialTypeDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        materialTypeDao.update(this);
    }

    /** Entity must be attached to a DAO session. */
    public void delete() {
        if (materialTypeDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        materialTypeDao.delete(this);
    }

}
