/*
 * Holds one field row and its links: scalar columns, plus relations to a farm, an organization
 * used as the variety, boundaries and grown crops, all resolved through the DaoSession given to
 * attachSession. Many accessors under different names read and write the same backing field, so a
 * call such as setServerId changes what getContactId and getSyncId return. To-one getters load
 * when no key has been resolved yet or the stored key has changed. To-many getters load once and
 * keep the list until it is cleared. When no session is attached, a getter that needs to load
 * throws DaoException, and so do save, update and delete.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.FieldDao;

import java.util.List;

public class Field {

    /**
     * Primary key, also exposed as getLocalId. getFieldMaps and getGrownCrops query children by
     * this value.
     */
    private Long id;
    private String name;
    /**
     * Storage behind getServerId, getContactId and getSyncId, which all share this one value.
     * Despite its name, getFarmId never reads it.
     */
    private Long farmId;
    /**
     * Integer sync status shared by getFlags, getStatus and setSynced. getArea reads ratio, not
     * this field.
     */
    private Integer area;
    /**
     * Shared by isActive and isRetired, so setRetired(true) makes isActive() return true.
     */
    private Boolean active;
    /**
     * The same string is returned by getBoundaryUtc, so setNotes and setBoundaryUtc overwrite each
     * other.
     */
    private String notes;
    /**
     * These four integers hold the bounding box: sequence is bottom-right X, count is bottom-right
     * Y, grade is top-left X and index is top-left Y.
     */
    private Integer sequence;
    private Integer count;
    private Integer grade;
    private Integer index;
    /**
     * Area value read by getArea, getRatio, getAreaValue, getAreaDouble and getBoundaryArea. Null
     * means no area has been set.
     */
    private Double ratio;
    /**
     * Foreign key of the farm, written by setFarmId, setFarmKey and setFarm. getFarm compares it
     * with resolvedFarmKey to decide whether to reload.
     */
    private Long farmKey;
    /**
     * Organization key used for the variety relation. setOrgId and setExternalId write the same
     * value, so either call retargets getVariety.
     */
    private String varietyKey;
    /**
     * Variety of the field. FIELD has no column for it, so it lives on this object only and a
     * field read back from the table has none.
     */
    private Long varietyId;

    /** Used to resolve relations */
    private transient DaoSession session;

    /** Used for active entity operations. */
    private transient FieldDao fieldDao;

    /**
     * The cached farm, paired with the key it was loaded for. The cache counts as current only
     * while resolvedFarmKey equals farmKey.
     */
    private Farm farm;
    private Long resolvedFarmKey;

    /**
     * The cached organization and the key it was resolved for, kept by getVariety and setVariety.
     */
    private Organization variety;
    private String resolvedVarietyKey;
    /**
     * Child lists. Null means not loaded, and the getters fill them on their next call.
     */
    private List<Boundary> fieldMaps;
    private List<GrownCrop> grownCrops;



    public Field() {
    }

    public Field(Long id) {
        this.id = id;
    }

    /**
     * Arguments land in the backing fields by position. For example, the area argument becomes
     * what getFlags returns, and getArea returns the ratio argument.
     */
    public Field(Long id, String name, Long farmId, Integer area, Boolean active, String notes, Integer sequence, Integer count, Integer grade, Integer index, Double ratio, Long farmKey, String varietyKey) {
        this.id = id;
        this.name = name;
        this.farmId = farmId;
        this.area = area;
        this.active = active;
        this.notes = notes;
        this.sequence = sequence;
        this.count = count;
        this.grade = grade;
        this.index = index;
        this.ratio = ratio;
        this.farmKey = farmKey;
        this.varietyKey = varietyKey;
    }

    /** Attaches the session used to resolve relations and for save, update and delete. */
    public void attachSession(DaoSession session) {
        this.session = session;
        // Passing null also drops fieldDao, so save, update and delete then throw.
        fieldDao = session != null ? session.getFieldDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getFarmId() {
        // Returns farmKey, the same value as getFarmKey and the key used by getFarm.
        return farmKey;
    }

    public void setFarmId(Long farmId) {
        this.farmKey = farmId;
    }

    public Double getArea() {
        // Returns the Double in ratio. The Integer field named area is not involved.
        return ratio;
    }

    public void setArea(Double area) {
        this.ratio = area;
    }

    public Boolean isActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getGrade() {
        return grade;
    }

    public void setGrade(Integer grade) {
        this.grade = grade;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Double getRatio() {
        return ratio;
    }

    public void setRatio(Double ratio) {
        this.ratio = ratio;
    }

    public Long getFarmKey() {
        return farmKey;
    }

    public void setFarmKey(Long farmKey) {
        this.farmKey = farmKey;
    }

    public String getVarietyKey() {
        return varietyKey;
    }

    public void setVarietyKey(String varietyKey) {
        this.varietyKey = varietyKey;
    }

    /** Local key; the same value as id. */
    public Long getLocalId() {
        return id;
    }

    public void setLocalId(Long localId) {
        this.id = localId;
    }

    /** Server id of the field (column SERVER_ID); -1 while the field is not on the server. */
    public Long getServerId() {
        return farmId;
    }

    public void setServerId(Long serverId) {
        this.farmId = serverId;
    }

    public Long getContactId() {
        // Same storage as getServerId and getSyncId.
        return farmId;
    }

    public void setContactId(Long contactId) {
        this.farmId = contactId;
    }

    public Long getSyncId() {
        return farmId;
    }

    public void setSyncId(Long syncId) {
        this.farmId = syncId;
    }

    /** Sync status flags (column FLAGS): 1 new or changed, 3 stored, 4 deleted. */
    public Integer getFlags() {
        return area;
    }

    public void setFlags(Integer flags) {
        this.area = flags;
    }

    public Integer getStatus() {
        // Same value as getFlags.
        return area;
    }

    public void setStatus(Integer status) {
        this.area = status;
    }

    /** Synced is sync status 3 in the same column (FLAGS); not synced is 1, new or changed. */
    public void setSynced(boolean synced) {
        // Example: setSynced(true) makes getFlags() return 3, and setSynced(false) makes it return
        // 1.
        this.area = synced ? 3 : 1;
    }

    public Boolean isRetired() {
        // Reads active, so isRetired() and isActive() always return the same value.
        return active;
    }

    public void setRetired(Boolean retired) {
        this.active = retired;
    }

    public String getBoundaryUtc() {
        return notes;
    }

    public void setBoundaryUtc(String boundaryUtc) {
        this.notes = boundaryUtc;
    }

    public Integer getBottomRightX() {
        return sequence;
    }

    public void setBottomRightX(Integer bottomRightX) {
        // Shares sequence with setSequence, so either call replaces the other's value.
        this.sequence = bottomRightX;
    }

    public Integer getBottomRightY() {
        return count;
    }

    public void setBottomRightY(Integer bottomRightY) {
        this.count = bottomRightY;
    }

    public Integer getTopLeftX() {
        return grade;
    }

    public void setTopLeftX(Integer topLeftX) {
        this.grade = topLeftX;
    }

    public Integer getTopLeftY() {
        return index;
    }

    public void setTopLeftY(Integer topLeftY) {
        this.index = topLeftY;
    }

    public Double getAreaValue() {
        return ratio;
    }

    public Double getAreaDouble() {
        return ratio;
    }

    /** The area, or -1 when none is set. */
    public double getBoundaryArea() {
        // Example: a ratio of 2.5 returns 2.5. A null ratio is never unboxed and returns -1.0.
        return ratio != null ? ratio : -1;
    }

    public void setBoundaryArea(double boundaryArea) {
        // Stores a boxed non-null value, so afterwards getBoundaryArea returns it rather than the
        // fallback.
        this.ratio = boundaryArea;
    }

    /** Organization key (column ORG_ID). */
    public String getOrgId() {
        return varietyKey;
    }

    public void setOrgId(String orgId) {
        this.varietyKey = orgId;
    }

    public void setExternalId(String externalId) {
        // Writes varietyKey, the same as setOrgId and setVarietyKey.
        this.varietyKey = externalId;
    }

    public Long getVarietyId() {
        return varietyId;
    }

    public void setVarietyId(Long varietyId) {
        this.varietyId = varietyId;
    }

    /** To-one relationship, resolved on first access. */
    public Farm getFarm() {
        Long __key = this.farmKey;
        // Example: after a load for farmKey 5, calling setFarmKey(7) makes the next call load farm
        // 7.
        if (resolvedFarmKey == null || !resolvedFarmKey.equals(__key)) {
            if (session == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock; only storing the result together with its key is
            // synchronized.
            Farm farmNew = (Farm)session.getFarmDao().load(__key);
            synchronized (this) {
                farm = farmNew;
            	resolvedFarmKey = __key;
            }
        }
        return farm;
    }

    public void setFarm(Farm farm) {
        synchronized (this) {
            this.farm = farm;
            // Key and resolved key are set together, so the next getFarm returns this object
            // without a load. With null, both keys become null and the next getFarm goes back to
            // the session.
            farmKey = farm == null ? null : farm.getId();
            resolvedFarmKey = farmKey;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Organization getVariety() {
        String __key = this.varietyKey;
        if (resolvedVarietyKey == null || resolvedVarietyKey != __key) {
            if (session == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            // Loads through OrganizationDao by the string varietyKey, then records that key as
            // resolved.
            Organization varietyNew = (Organization)session.getOrganizationDao().load(__key);
            synchronized (this) {
                variety = varietyNew;
            	resolvedVarietyKey = __key;
            }
        }
        return variety;
    }

    public void setVariety(Organization variety) {
        synchronized (this) {
            this.variety = variety;
            // The key comes from Organization.getKey and is marked as resolved, as in setFarm.
            varietyKey = variety == null ? null : variety.getKey();
            resolvedVarietyKey = varietyKey;
        }
    }

    public void attachFarm(Farm farm) {
        // Same effect as setFarm.
        setFarm(farm);
    }

    public void attachOrganization(Organization organization) {
        // Same effect as setVariety.
        setVariety(organization);
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Boundary> getFieldMaps() {
        if (fieldMaps == null) {
            if (session == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            // Children are selected by this field's id, so id must be set before the first call.
            List<Boundary> fieldMapsNew = session.getBoundaryDao().queryByFieldId(id);
            synchronized (this) {
                // The second null check under the lock keeps a list already stored by another
                // thread and discards this one.
                if(fieldMaps == null) {
                    fieldMaps = fieldMapsNew;
                }
            }
        }
        return fieldMaps;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void clearFieldMaps() {
        fieldMaps = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<GrownCrop> getGrownCrops() {
        if (grownCrops == null) {
            if (session == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            // Same lazy pattern as getFieldMaps, but querying GrownCropDao by this field's id.
            List<GrownCrop> grownCropsNew = session.getGrownCropDao().queryByFieldId(id);
            synchronized (this) {
                if(grownCrops == null) {
                    grownCrops = grownCropsNew;
                }
            }
        }
        return grownCrops;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void clearGrownCrops() {
        grownCrops = null;
    }

    /** Entity must be attached to a DAO session. */
    public void save() {
        if (fieldDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        // insertOrReplace writes the row whether or not one with this id already exists.
        fieldDao.insertOrReplace(this);
    }

    /** Entity must be attached to a DAO session. */
    public void update() {
        if (fieldDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        // Unlike save, this only updates an existing row by its key.
        fieldDao.update(this);
    }

    /** Entity must be attached to a DAO session. */
    public void delete() {
        if (fieldDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        fieldDao.delete(this);
    }

}
