/*
 * Holds one tank-mix row: descriptive text, measured values, a mix time, several plain id columns,
 * and a tankId that getTank resolves lazily to a Material. Its NutrientTankMix additions are
 * queried by this mix's id on first use and cached until clearAdditions. Only tankId has a to-one
 * loader; mixerId, operatorId, sprayRateId, fieldId and productId are stored and returned as
 * numbers. setDao must run before getTank, getAdditions, save, update or delete, which otherwise
 * throw DaoException. The session fields are transient, so deserialization detaches the entity.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.TankMixDao;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

public class TankMix
{
    /**
     * Cached tank material, valid only while loadedTankId equals tankId.
     */
    private Material tank;
    private Long loadedTankId;
    private transient DaoSession dao;
    private transient TankMixDao tankMixDao;
    private Long id;
    private String name;
    private String description;
    private Double concentration;
    private Double volume;
    private String product;
    private String unit;
    private String batchNumber;
    private String notes;
    private Long mixerId;
    private Long operatorId;
    /**
     * Stored as the given Date reference, and the getter returns that same object, so changing it
     * from outside changes this entity.
     */
    private Date mixedAt;
    private Double temperature;
    private Long sprayRateId;
    private Long fieldId;
    private Long productId;
    private Long tankId;
    private List<NutrientTankMix> additions;
    
    public TankMix() {
    }
    
    public TankMix(final Long id) {
        this.id = id;
    }
    
    /**
     * Seventeen positional arguments in field order, with runs of same-typed ones (Strings, Longs,
     * Doubles) that still compile if swapped. tankId comes last and is not loaded here; getTank
     * fetches it later.
     */
    public TankMix(final Long id, final String name, final String description, final Double concentration, final Double volume, final String product, final String unit, final String batchNumber, final String notes, final Long mixerId, final Long operatorId, final Date mixedAt, final Double temperature, final Long sprayRateId, final Long fieldId, final Long productId, final Long tankId) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.concentration = concentration;
        this.volume = volume;
        this.product = product;
        this.unit = unit;
        this.batchNumber = batchNumber;
        this.notes = notes;
        this.mixerId = mixerId;
        this.operatorId = operatorId;
        this.mixedAt = mixedAt;
        this.temperature = temperature;
        this.sprayRateId = sprayRateId;
        this.fieldId = fieldId;
        this.productId = productId;
        this.tankId = tankId;
    }
    
    public void setDao(final DaoSession dao) {
        this.dao = dao;
        // Null detaches both the session and the TankMixDao.
        this.tankMixDao = ((dao != null) ? dao.getTankMixDao() : null);
    }
    
    public Long getId() {
        return this.id;
    }
    
    public void setId(final Long id) {
        this.id = id;
    }
    
    public String getName() {
        return this.name;
    }
    
    public void setName(final String name) {
        this.name = name;
    }
    
    public String getDescription() {
        return this.description;
    }
    
    public void setDescription(final String description) {
        this.description = description;
    }
    
    public Double getConcentration() {
        return this.concentration;
    }
    
    public void setConcentration(final Double concentration) {
        this.concentration = concentration;
    }
    
    public Double getVolume() {
        return this.volume;
    }
    
    public void setVolume(final Double volume) {
        this.volume = volume;
    }
    
    public String getProduct() {
        return this.product;
    }
    
    public void setProduct(final String product) {
        this.product = product;
    }
    
    public String getUnit() {
        return this.unit;
    }
    
    public void setUnit(final String unit) {
        this.unit = unit;
    }
    
    public String getBatchNumber() {
        return this.batchNumber;
    }
    
    public void setBatchNumber(final String batchNumber) {
        this.batchNumber = batchNumber;
    }
    
    public String getNotes() {
        return this.notes;
    }
    
    public void setNotes(final String notes) {
        this.notes = notes;
    }
    
    public Long getMixerId() {
        return this.mixerId;
    }
    
    public void setMixerId(final Long mixerId) {
        this.mixerId = mixerId;
    }
    
    public Long getOperatorId() {
        return this.operatorId;
    }
    
    public void setOperatorId(final Long operatorId) {
        this.operatorId = operatorId;
    }
    
    public Date getMixedAt() {
        return this.mixedAt;
    }
    
    public void setMixedAt(final Date mixedAt) {
        this.mixedAt = mixedAt;
    }
    
    public Double getTemperature() {
        return this.temperature;
    }
    
    public void setTemperature(final Double temperature) {
        this.temperature = temperature;
    }
    
    public Long getSprayRateId() {
        return this.sprayRateId;
    }
    
    public void setSprayRateId(final Long sprayRateId) {
        this.sprayRateId = sprayRateId;
    }
    
    public Long getFieldId() {
        return this.fieldId;
    }
    
    public void setFieldId(final Long fieldId) {
        this.fieldId = fieldId;
    }
    
    public Long getProductId() {
        return this.productId;
    }
    
    public void setProductId(final Long productId) {
        this.productId = productId;
    }
    
    public Long getTankId() {
        return this.tankId;
    }
    
    /**
     * Leaves loadedTankId as it was, so a value different from the cached key makes the next
     * getTank reload.
     */
    public void setTankId(final Long tankId) {
        this.tankId = tankId;
    }
    
    /**
     * Loads via the material DAO when nothing is cached or tankId has changed, for example cached
     * 10L with tankId now set to 11L; equals compares values. When tankId is null the cached key
     * stays null and every call goes back to the DAO.
     */
    public Material getTank() {
        final Long tankId = this.tankId;
        if (this.loadedTankId == null || !this.loadedTankId.equals(tankId)) {
            if (this.dao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            final Material newTank = (Material)this.dao.getMaterialDao().load(tankId);
            synchronized (this) {
                this.tank = newTank;
                this.loadedTankId = tankId;
            }
        }
        return this.tank;
    }
    
    /**
     * Sets the object, tankId and the cached key together under the lock, so getTank next returns
     * this material directly; null clears all three.
     */
    public void setTank(final Material tank) {
        synchronized (this) {
            this.tank = tank;
            this.loadedTankId = (this.tankId = ((tank == null) ? null : tank.getId()));
        }
    }
    
    /**
     * Queries outside the lock, then keeps the result only if no other thread stored a list
     * meanwhile; every later caller gets that cached list until clearAdditions.
     */
    public List<NutrientTankMix> getAdditions() {
        if (this.additions == null) {
            if (this.dao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            final List<NutrientTankMix> _additions = this.dao.getNutrientTankMixDao().queryByTankMixId(this.id);
            synchronized (this) {
                if (this.additions == null) {
                    this.additions = _additions;
                }
            }
        }
        return this.additions;
    }
    
    /**
     * The next getAdditions queries again; use this after additions for this mix change in the
     * store.
     */
    public synchronized void clearAdditions() {
        this.additions = null;
    }
    
    /**
     * insertOrReplace writes whether or not the row exists; update and delete use the same DAO.
     */
    public void save() {
        if (this.tankMixDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        this.tankMixDao.insertOrReplace(this);
    }
    
    public void update() {
        if (this.tankMixDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        this.tankMixDao.update(this);
    }
    
    public void delete() {
        if (this.tankMixDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        this.tankMixDao.delete(this);
    }
}
