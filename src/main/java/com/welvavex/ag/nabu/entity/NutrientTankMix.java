/*
 * Records an amount of one nutrient for a tank mix and resolves the TankMix as a cached to-one
 * relation through an attached DaoSession. Persistence goes through the session's Nutrient_TankMix
 * DAO. The tankMixId foreign key is a nullable Long, so the setter accepts null, and the getter
 * reloads whenever that key differs from the one it last loaded.
 */
package com.welvavex.ag.nabu.entity;

import de.greenrobot.dao.DaoException;
import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.Nutrient_TankMixDao;

public class NutrientTankMix {

    private Long id;
    private Long nutrientId;
    private Double amount;
    private Long tankMixId;

    /** Used to resolve relations */
    private transient DaoSession session;

    /** Used for active entity operations. */
    private transient Nutrient_TankMixDao nutrientTankMixDao;

    private TankMix tankMix;
    /**
     * Key the cached tankMix belongs to; compared with tankMixId on each getTankMix call.
     */
    private Long cachedTankMixId;

    public NutrientTankMix() {
    }

    public NutrientTankMix(Long id) {
        this.id = id;
    }

    public NutrientTankMix(Long id, Long nutrientId, Double amount, Long tankMixId) {
        this.id = id;
        this.nutrientId = nutrientId;
        this.amount = amount;
        this.tankMixId = tankMixId;
    }

    /**
     * Both transient references come from this call; null clears both.
     */
    public void attachSession(DaoSession session) {
        this.session = session;
        nutrientTankMixDao = session != null? session.getNutrientTankMixDao() : null;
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

    public Long getTankMixId() {
        return tankMixId;
    }

    public void setTankMixId(Long tankMixId) {
        this.tankMixId = tankMixId;
    }

    /** To-one relationship, resolved on first access. */
    public TankMix getTankMix() {
        // A null tankMixId never matches the cache check, so each call queries the TankMix DAO
        // again. A non-null key queries once until tankMixId changes.
        Long __key = this.tankMixId;
        if (cachedTankMixId == null || !cachedTankMixId.equals(__key)) {
            if (session == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TankMix tankMixNew = (TankMix) session.getTankMixDao().load(__key);
            synchronized (this) {
                tankMix = tankMixNew;
            	cachedTankMixId = __key;
            }
        }
        return tankMix;
    }

    public void setTankMix(TankMix tankMix) {
        synchronized (this) {
            this.tankMix = tankMix;
            // Keeps object, key and cache key in step. Passing null clears all three, so the next
            // get queries again.
            tankMixId = tankMix == null ? null : tankMix.getId();
            cachedTankMixId = tankMixId;
        }
    }

    /** Entity must be attached to a DAO session. */
    public void insert() {
        // Fails with DaoException before attachSession, or after attachSession(null).
        if (nutrientTankMixDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        nutrientTankMixDao.insert(this);
    }

    /** Entity must be attached to a DAO session. */
    public void update() {
        if (nutrientTankMixDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        nutrientTankMixDao.update(this);
    }

    /** Entity must be attached to a DAO session. */
    public void delete() {
        if (nutrientTankMixDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        nutrientTankMixDao.delete(this);
    }

}
