/*
 * Holds one material row whose few columns are read under many names. parentId is the server id,
 * ownerId the applied unit, sourceId the purchase unit, density the conversion factor, volume the
 * target rate, and sortOrder the sync status. typeId serves at once as the category, the bulk
 * density unit and the key of the MaterialType relation. An attached DaoSession resolves the form
 * and the type lazily, each cached with the key it was loaded for. The session is also needed for
 * save, update and delete.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.MaterialDao;
import com.welvavex.ag.nabu.dao.MaterialFormDao;
import com.welvavex.ag.nabu.dao.MaterialTypeDao;

public class Material {

    private Long id;
    /**
     * Server and sync id, read and written by getServerId, getSyncId and their setters.
     */
    private Long parentId;
    /**
     * Also the name through getName and setName.
     */
    private String code;
    /**
     * Returned by the applied unit, rate unit and alternate unit getters alike.
     */
    private Long ownerId;
    /**
     * Returned by the purchase, purchased, unit and total unit getters alike.
     */
    private Long sourceId;
    /**
     * Also the conversion factor and the bulk density.
     */
    private Double density;
    /**
     * Returned by getVolume, getTargetRate, getRate and getTargetApplicationRate.
     */
    private Double volume;
    private Boolean active;
    /**
     * Written by setSortOrder, setStatus and setSynced, and read as the sync status.
     */
    private Integer sortOrder;
    /**
     * Also written by setUnitCost.
     */
    private Double price;
    /**
     * Written by setUnitCode, setLabel and setOrgId alike.
     */
    private String unitCode;
    private Long formId;
    /**
     * Read as the category and the bulk density unit, and used as the key for getType. A value of
     * 2 therefore means fertilizer and also loads the MaterialType with key 2.
     */
    private Long typeId;
    /** Raw JSON of the material. MATERIAL has no column for it: it lives on this object only. */
    private String jsonData;

    /** Used to resolve relations */
    private transient DaoSession session;

    /** Used for active entity operations. */
    private transient MaterialDao materialDao;

    private MaterialForm form;
    private Long formKey;
    private MaterialType type;
    private Long typeKey;

    public Material() {
    }

    public Material(Long id) {
        this.id = id;
    }

    public Material(Long id, Long parentId, String code, Long ownerId, Long sourceId, Double density, Double volume, Boolean active, Integer sortOrder, Double price, String unitCode, Long formId, Long typeId) {
        this.id = id;
        this.parentId = parentId;
        this.code = code;
        this.ownerId = ownerId;
        this.sourceId = sourceId;
        this.density = density;
        this.volume = volume;
        this.active = active;
        this.sortOrder = sortOrder;
        this.price = price;
        this.unitCode = unitCode;
        this.formId = formId;
        this.typeId = typeId;
    }

    /**
     * A null argument clears the session and the DAO, so the relation getters and persistence
     * calls throw.
     */
    public void attach(DaoSession daoSession) {
        this.session = daoSession;
        materialDao = session != null ? daoSession.getMaterialDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public Double getDensity() {
        return density;
    }

    public void setDensity(Double density) {
        this.density = density;
    }

    public Double getVolume() {
        return volume;
    }

    public void setVolume(Double volume) {
        this.volume = volume;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public Long getTypeId() {
        return typeId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public String getName() {
        return code;
    }

    public void setName(String name) {
        this.code = name;
    }

    /** Organization code the material belongs to (column ORG_ID). */
    public void setLabel(String label) {
        // Writes unitCode, the same field setOrgId and setUnitCode write.
        this.unitCode = label;
    }

    public void setOrgId(String orgId) {
        this.unitCode = orgId;
    }

    /** Server id (column SERVER_ID); -1 while the material is not on the server. */
    public Long getServerId() {
        return parentId;
    }

    public void setServerId(Long serverId) {
        this.parentId = serverId;
    }

    public Long getSyncId() {
        return parentId;
    }

    public void setSyncId(Long syncId) {
        this.parentId = syncId;
    }

    /** Sync status (column FLAGS): 1 new or changed, 3 synced, 4 deleted. */
    public Integer getSyncStatus() {
        return sortOrder;
    }

    public void setStatus(Integer status) {
        // Stored in sortOrder, the value getSyncStatus returns.
        this.sortOrder = status;
    }

    /** Synced is sync status 3 in the same column (FLAGS); not synced is 1, new or changed. */
    public void setSynced(boolean synced) {
        // For example, setSynced(false) leaves getSyncStatus returning 1.
        this.sortOrder = synced ? 3 : 1;
    }

    /** Unit the target rate is applied in. */
    public Long getAppliedUofmId() {
        return ownerId;
    }

    public void setAppliedUofmId(Long appliedUofmId) {
        this.ownerId = appliedUofmId;
    }

    /**
     * Same value as getAppliedUofmId.
     */
    public Long getAppliedUnitId() {
        return ownerId;
    }

    public Long getRateUnitId() {
        return ownerId;
    }

    public Long getAlternateUnitId() {
        return ownerId;
    }

    /** Unit the material is purchased and totalled in. */
    public Long getPurchaseUofmId() {
        return sourceId;
    }

    public void setPurchaseUofmId(Long purchaseUofmId) {
        this.sourceId = purchaseUofmId;
    }

    /**
     * Same value as getPurchaseUofmId.
     */
    public Long getPurchasedUnitId() {
        return sourceId;
    }

    public Long getUnitId() {
        return sourceId;
    }

    public Long getTotalUnitId() {
        return sourceId;
    }

    /** Default target application rate. */
    public Double getTargetRate() {
        return volume;
    }

    public void setTargetRate(Double targetRate) {
        this.volume = targetRate;
    }

    public Double getRate() {
        return volume;
    }

    public Double getTargetApplicationRate() {
        return volume;
    }

    public void setUnitCost(Double unitCost) {
        // Stored in price, which getPrice returns.
        this.price = unitCost;
    }

    /** Factor from the applied to the purchased unit (the bulk density). */
    public Double getConversionFactor() {
        return density;
    }

    public void setConversionFactor(Double conversionFactor) {
        this.density = conversionFactor;
    }

    public Double getBulkDensity() {
        return density;
    }

    /**
     * Unit kind of the bulk density: the material type (column TYPE_ID). Type 1, seed, carries a
     * count per purchased unit, which NabuSettingsActivity scales by a thousand.
     */
    public Long getBulkDensityUnit() {
        return typeId;
    }

    public String getJsonData() {
        return jsonData;
    }

    /** Material category: 1 seed, 2 fertilizer, 3 lime, 4 chemical. */
    public Long getCategoryId() {
        return typeId;
    }

    /** To-one relationship, resolved on first access. */
    public MaterialForm getForm() {
        Long __key = this.formId;
        // A null formId leaves formKey null, so each call reloads and needs a session.
        if (formKey == null || !formKey.equals(__key)) {
            if (session == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            MaterialFormDao targetDao = session.getMaterialFormDao();
            MaterialForm formNew = targetDao.load(__key);
            synchronized (this) {
                form = formNew;
            	formKey = __key;
            }
        }
        return form;
    }

    public void setForm(MaterialForm form) {
        synchronized (this) {
            this.form = form;
            // Takes the form's key from getMaterialFormId and stores it in both formId and
            // formKey.
            formId = form == null ? null : form.getMaterialFormId();
            formKey = formId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public MaterialType getType() {
        Long __key = this.typeId;
        // A changed typeId, for instance after setTypeId, triggers one fresh load on the next
        // call.
        if (typeKey == null || !typeKey.equals(__key)) {
            if (session == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            MaterialTypeDao targetDao = session.getMaterialTypeDao();
            MaterialType typeNew = targetDao.load(__key);
            synchronized (this) {
                type = typeNew;
            	typeKey = __key;
            }
        }
        return type;
    }

    public void setType(MaterialType type) {
        synchronized (this) {
            this.type = type;
            // Takes the type's key from getTypeKey. This also changes what getCategoryId and
            // getBulkDensityUnit return.
            typeId = type == null ? null : type.getTypeKey();
            typeKey = typeId;
        }
    }

    /**
     * Throws de.greenrobot.dao.DaoException when no session has been attached.
     */
    public void save() {
        if (materialDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        // Inserts a new row, or replaces the row with the same key.
        materialDao.insertOrReplace(this);
    }

    public void update() {
        if (materialDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        // Updates the row matched by this entity's key.
        materialDao.update(this);
    }

    public void delete() {
        if (materialDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        materialDao.delete(this);
    }

}
