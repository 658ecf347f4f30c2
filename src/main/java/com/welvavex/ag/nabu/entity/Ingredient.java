/*
 * Holds one ingredient row: an amount plus two foreign keys, each resolved lazily through an
 * attached DaoSession. materialId loads a TankMix and unitRefId loads a Material. Each getter
 * caches the loaded object with the key it came from, and reloads when the foreign key field no
 * longer matches. attach must come before the relation getters or save, update and delete.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.IngredientDao;
import com.welvavex.ag.nabu.dao.MaterialDao;
import com.welvavex.ag.nabu.dao.TankMixDao;

public class Ingredient {

    private Long id;
    /**
     * Despite the name, this is the key of a TankMix, which getMaterial loads through the tank mix
     * DAO.
     */
    private Long materialId;
    private Double amount;
    /**
     * Key of the Material that getUnitRef loads.
     */
    private Long unitRefId;

    /** Used to resolve relations */
    private transient DaoSession session;

    /** Used for active entity operations. */
    private transient IngredientDao ingredientDao;

    /**
     * Cached TankMix, valid only while materialKey equals materialId.
     */
    private TankMix material;
    private Long materialKey;
    private Material unitRef;
    private Long unitRefKey;

    public Ingredient() {
    }

    public Ingredient(Long id) {
        this.id = id;
    }

    public Ingredient(Long id, Long materialId, Double amount, Long unitRefId) {
        this.id = id;
        this.materialId = materialId;
        this.amount = amount;
        this.unitRefId = unitRefId;
    }

    /**
     * A null session also clears ingredientDao, so save, update and delete throw until a real
     * session is attached.
     */
    public void attach(DaoSession daoSession) {
        this.session = daoSession;
        ingredientDao = session != null ? daoSession.getIngredientDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(Long materialId) {
        this.materialId = materialId;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Long getUnitRefId() {
        return unitRefId;
    }

    public void setUnitRefId(Long unitRefId) {
        this.unitRefId = unitRefId;
    }

    /** To-one relationship, resolved on first access. */
    public TankMix getMaterial() {
        Long __key = this.materialId;
        // A null materialId keeps materialKey null, so each call goes back to the DAO and needs a
        // session. A changed id, such as 4 to 7, triggers one fresh load.
        if (materialKey == null || !materialKey.equals(__key)) {
            if (session == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            TankMixDao targetDao = session.getTankMixDao();
            TankMix materialNew = targetDao.load(__key);
            synchronized (this) {
                material = materialNew;
            	materialKey = __key;
            }
        }
        return material;
    }

    public void setMaterial(TankMix material) {
        synchronized (this) {
            this.material = material;
            // Writes the TankMix id into both the foreign key and the cache key, so getMaterial
            // returns this object without a lookup.
            materialId = material == null ? null : material.getId();
            materialKey = materialId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Material getUnitRef() {
        Long __key = this.unitRefId;
        if (unitRefKey == null || !unitRefKey.equals(__key)) {
            if (session == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            MaterialDao targetDao = session.getMaterialDao();
            // Loads by the unitRefId value captured above, even if the field changes during the
            // call.
            Material unitRefNew = targetDao.load(__key);
            synchronized (this) {
                unitRef = unitRefNew;
            	unitRefKey = __key;
            }
        }
        return unitRef;
    }

    public void setUnitRef(Material unitRef) {
        synchronized (this) {
            this.unitRef = unitRef;
            unitRefId = unitRef == null ? null : unitRef.getId();
            unitRefKey = unitRefId;
        }
    }

    /**
     * Throws de.greenrobot.dao.DaoException unless attach received a non-null session.
     */
    public void save() {
        if (ingredientDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        // Inserts a new row, or replaces the row that has the same key.
        ingredientDao.insertOrReplace(this);
    }

    public void update() {
        if (ingredientDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        ingredientDao.update(this);
    }

    public void delete() {
        if (ingredientDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        ingredientDao.delete(this);
    }

}
