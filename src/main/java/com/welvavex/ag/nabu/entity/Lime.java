/*
 * Holds one lime detail row. Its numeric columns are written both by plain setters and by
 * lime-specific names: mesh percentages and purity go into unitId, formId and groupId. A Material
 * is resolved lazily by materialId through an attached DaoSession. The cached material is reloaded
 * whenever the foreign key changes. attach must come before getMaterial and before save, update or
 * delete.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.LimeDao;
import com.welvavex.ag.nabu.dao.MaterialDao;

public class Lime {

    private Long id;
    /**
     * Read by getEnabled and by getActive, and written by setEnabled and setSubType.
     */
    private Boolean enabled;
    private Long typeId;
    /**
     * Also receives the abnormal mesh percentage.
     */
    private Long unitId;
    /**
     * Also receives the normal mesh percentage.
     */
    private Long formId;
    /**
     * Also receives the purity.
     */
    private Long groupId;
    /**
     * Foreign key for getMaterial.
     */
    private Long materialId;
    private Long subTypeId;
    /** Server id of the material this row details. */
    private Long syncId;
    /** Class of the lime. LIME has no column for it: it lives on this object only. */
    private Long classId;

    /** Used to resolve relations */
    private transient DaoSession session;

    /** Used for active entity operations. */
    private transient LimeDao limeDao;

    /**
     * Cached Material, used only while materialKey matches materialId.
     */
    private Material material;
    private Long materialKey;

    public Lime() {
    }

    public Lime(Long id) {
        this.id = id;
    }

    /**
     * Takes nine values; the field without a column is not among them.
     */
    public Lime(Long id, Boolean enabled, Long typeId, Long unitId, Long formId, Long groupId, Long materialId, Long subTypeId, Long syncId) {
        this.id = id;
        this.enabled = enabled;
        this.typeId = typeId;
        this.unitId = unitId;
        this.formId = formId;
        this.groupId = groupId;
        this.materialId = materialId;
        this.subTypeId = subTypeId;
        this.syncId = syncId;
    }

    /**
     * A null session also nulls limeDao, so persistence calls throw until a real session is
     * attached.
     */
    public void attach(DaoSession daoSession) {
        this.session = daoSession;
        limeDao = session != null ? daoSession.getLimeDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Long getTypeId() {
        return typeId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public Long getUnitId() {
        return unitId;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(Long materialId) {
        this.materialId = materialId;
    }

    /**
     * Stored in unitId, so getUnitId returns this percentage.
     */
    public void setAbnormalMeshPercentage(Long abnormalMeshPercentage) {
        this.unitId = abnormalMeshPercentage;
    }

    /**
     * Stored in formId, so getFormId returns this percentage.
     */
    public void setNormalMeshPercentage(Long normalMeshPercentage) {
        this.formId = normalMeshPercentage;
    }

    /**
     * Stored in groupId, so getGroupId returns this purity.
     */
    public void setPurity(Long purity) {
        this.groupId = purity;
    }

    /** Whether the lime is of a sub type. */
    public Boolean getActive() {
        return enabled;
    }

    public void setSubType(Boolean subType) {
        this.enabled = subType;
    }

    public Long getSubTypeId() {
        return subTypeId;
    }

    public void setSubTypeId(Long subTypeId) {
        this.subTypeId = subTypeId;
    }

    public Long getSyncId() {
        return syncId;
    }

    public void setSyncId(Long syncId) {
        this.syncId = syncId;
    }

    public Long getClassId() {
        return classId;
    }

    /** To-one relationship, resolved on first access. */
    public Material getMaterial() {
        Long __key = this.materialId;
        // A null materialId keeps materialKey null, so each call reloads and needs a session. A
        // change from 2 to 9 triggers one new load.
        if (materialKey == null || !materialKey.equals(__key)) {
            if (session == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            MaterialDao targetDao = session.getMaterialDao();
            Material materialNew = targetDao.load(__key);
            synchronized (this) {
                material = materialNew;
            	materialKey = __key;
            }
        }
        return material;
    }

    public void setMaterial(Material material) {
        synchronized (this) {
            this.material = material;
            // Writes the material's id into both keys so the next getMaterial returns this object.
            materialId = material == null ? null : material.getId();
            materialKey = materialId;
        }
    }

    /**
     * Throws de.greenrobot.dao.DaoException unless attach received a non-null session.
     */
    public void save() {
        if (limeDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        // Inserts a new row, or replaces the row with the same key.
        limeDao.insertOrReplace(this);
    }

    public void update() {
        if (limeDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        limeDao.update(this);
    }

    public void delete() {
        if (limeDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        limeDao.delete(this);
    }

}
