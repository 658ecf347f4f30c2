/*
 * Records an amount of one nutrient for a fertilizer and resolves the fertilizer as a cached
 * to-one relation through an attached DaoSession. Unlike the links with primitive keys,
 * fertilizerId is a nullable Long, so setFertilizer accepts null and clears the link. Insert,
 * update and delete go through the session's Nutrient_Fertilizer DAO and throw DaoException while
 * detached.
 */
package com.welvavex.ag.nabu.entity;

import de.greenrobot.dao.DaoException;
import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.Nutrient_FertilizerDao;

public class NutrientFertilizer {

    private Long id;
    /**
     * Plain id with no resolver here; only fertilizerId has a relation getter.
     */
    private Long nutrientId;
    private Double amount;
    private Long fertilizerId;

    /** Used to resolve relations */
    private transient DaoSession session;

    /** Used for active entity operations. */
    private transient Nutrient_FertilizerDao nutrientFertilizerDao;

    private Fertilizer fertilizer;
    private Long cachedFertilizerId;

    public NutrientFertilizer() {
    }

    public NutrientFertilizer(Long id) {
        this.id = id;
    }

    public NutrientFertilizer(Long id, Long nutrientId, Double amount, Long fertilizerId) {
        this.id = id;
        this.nutrientId = nutrientId;
        this.amount = amount;
        this.fertilizerId = fertilizerId;
    }

    public void attachSession(DaoSession session) {
        this.session = session;
        nutrientFertilizerDao = session != null? session.getNutrientFertilizerDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getNutrientId() {
        return nutrientId;
    }

    public void setNutrientId(Long nutrientId) {
        this.nutrientId = nutrientId;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Long getFertilizerId() {
        return fertilizerId;
    }

    public void setFertilizerId(Long fertilizerId) {
        this.fertilizerId = fertilizerId;
    }

    /** To-one relationship, resolved on first access. */
    public Fertilizer getFertilizer() {
        // With fertilizerId null the cached key stays null after the load. The condition then
        // holds on every call, so each call goes to the Fertilizer DAO again.
        Long __key = this.fertilizerId;
        if (cachedFertilizerId == null || !cachedFertilizerId.equals(__key)) {
            if (session == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Whatever the DAO returns for the key, null included, replaces the cached object.
            Fertilizer fertilizerNew = (Fertilizer) session.getFertilizerDao().load(__key);
            synchronized (this) {
                fertilizer = fertilizerNew;
            	cachedFertilizerId = __key;
            }
        }
        return fertilizer;
    }

    public void setFertilizer(Fertilizer fertilizer) {
        synchronized (this) {
            this.fertilizer = fertilizer;
            // Example: setFertilizer(null) sets fertilizerId and the cache key to null. A
            // fertilizer with id 12 sets both to 12, so the next getFertilizer returns it without
            // a query.
            fertilizerId = fertilizer == null ? null : fertilizer.getId();
            cachedFertilizerId = fertilizerId;
        }
    }

    /** Entity must be attached to a DAO session. */
    public void insert() {
        // Checks the DAO field, which attachSession sets together with the session.
        if (nutrientFertilizerDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        nutrientFertilizerDao.insert(this);
    }

    /** Entity must be attached to a DAO session. */
    public void update() {
        if (nutrientFertilizerDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        nutrientFertilizerDao.update(this);
    }

    /** Entity must be attached to a DAO session. */
    public void delete() {
        if (nutrientFertilizerDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        nutrientFertilizerDao.delete(this);
    }

}
