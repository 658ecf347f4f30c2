/*
 * Holds one asset row as plain fields and lets an attached DaoSession resolve its links. The four
 * numeric foreign keys load an icon, a type, a make and a group, the status string loads an
 * organization, and assetId queries the asset's devices. Each to-one getter caches the object it
 * loaded and reloads only after the foreign key field changes. Setters that take a related object
 * write its id back into the foreign key. Alias accessors (sync id, type, group, icon, org) share
 * storage with the plain getters, so a write through one name shows under the other.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.AssetDao;
import com.welvavex.ag.nabu.dao.AssetGroupDao;
import com.welvavex.ag.nabu.dao.AssetIconDao;
import com.welvavex.ag.nabu.dao.AssetMakeDao;
import com.welvavex.ag.nabu.dao.AssetTypeDao;
import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.DeviceDao;
import com.welvavex.ag.nabu.dao.OrganizationDao;

import java.util.List;

/**
 * Entity for one asset row with lazily resolved relations. The relation getters and save, update
 * and delete need a DaoSession from attach. Without one they throw de.greenrobot.dao.DaoException.
 */
public class Asset {

    /**
     * Primary key. getId returns it too, and getItems queries devices by it, so the to-many list
     * follows whatever value this holds at query time.
     */
    private Long assetId;
    private String label;
    private String code;
    /**
     * Foreign key read by getPlant and also exposed as getIconId. Setting it through setPlantId
     * leaves the cached plant in place, but the next getPlant sees the key mismatch and reloads.
     */
    private Long plantId;
    private Double weight;
    private Boolean active;
    private Integer sortOrder;
    /**
     * Foreign key for getIngredient. getTypeId and setTypeId read and write this same field.
     */
    private Long ingredientId;
    /**
     * Foreign key for getMaterial. getOrgId and setOrgId read and write this same field, so an org
     * id set that way is what getMaterial looks up.
     */
    private Long materialId;
    /**
     * Foreign key for getCategory. getGroupId and setGroupId use this same field.
     */
    private Long categoryId;
    private String note;
    private Long createdBy;
    private String unit;
    /**
     * Also the server id through getSyncId and setSyncId; both names read and write this one
     * field.
     */
    private Long ownerId;
    /**
     * String key that getStage passes to the organization DAO. setStatus(String) writes here,
     * while the Integer overload writes sortOrder instead.
     */
    private String status;

    /** Used to resolve relations */
    private transient DaoSession session;

    /** Used for active entity operations. */
    private transient AssetDao assetDao;

    /**
     * Cached to-one target with the key it was loaded for. getPlant compares plantKey to plantId
     * to decide whether the cache is still valid.
     */
    private AssetIcon plant;
    private Long plantKey;
    private AssetType ingredient;
    private Long ingredientKey;
    private AssetMake material;
    private Long materialKey;
    private AssetGroup category;
    private Long categoryKey;
    /**
     * stage is the cached organization, and name holds the status value it was loaded for. getName
     * does not read this field; it returns label.
     */
    private Organization stage;
    private String name;
    /**
     * Device list cached by getItems. It stays null until first access or after clearItems.
     */
    private List<Device> cachedItems;

    public Asset() {
    }

    public Asset(Long assetId) {
        this.assetId = assetId;
    }

    public Asset(Long assetId, String label, String code, Long plantId, Double weight, Boolean active, Integer sortOrder, Long ingredientId, Long materialId, Long categoryId, String note, Long createdBy, String unit, Long ownerId, String status) {
        this.assetId = assetId;
        this.label = label;
        this.code = code;
        this.plantId = plantId;
        this.weight = weight;
        this.active = active;
        this.sortOrder = sortOrder;
        this.ingredientId = ingredientId;
        this.materialId = materialId;
        this.categoryId = categoryId;
        this.note = note;
        this.createdBy = createdBy;
        this.unit = unit;
        this.ownerId = ownerId;
        this.status = status;
    }

    /**
     * Stores the session for relation lookups and takes the asset DAO from it. Passing null clears
     * both, after which relation getters and save, update and delete throw again.
     */
    public void attach(DaoSession daoSession) {
        this.session = daoSession;
        assetDao = session != null ? daoSession.getAssetDao() : null;
    }

    public Long getAssetId() {
        return assetId;
    }

    public void setAssetId(Long assetId) {
        this.assetId = assetId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Long getPlantId() {
        return plantId;
    }

    public void setPlantId(Long plantId) {
        this.plantId = plantId;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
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

    public Long getIngredientId() {
        return ingredientId;
    }

    public void setIngredientId(Long ingredientId) {
        this.ingredientId = ingredientId;
    }

    public Long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(Long materialId) {
        this.materialId = materialId;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Long getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Long createdBy) {
        this.createdBy = createdBy;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Same value as getAssetId, offered under the generic id name.
     */
    public Long getId() {
        return assetId;
    }

    /**
     * Returns label, not the name field, which getStage uses as a cache key.
     */
    public String getName() {
        return label;
    }

    /** Sync status (column FLAGS): 1 new or changed, 3 synced, 4 deleted. */
    public void setStatus(Integer status) {
        // Java picks the overload by argument type: an Integer argument lands in sortOrder, a
        // String argument lands in status. For example, setStatus(3) changes sortOrder, while
        // setStatus("3") changes the stage key.
        this.sortOrder = status;
    }

    /** Synced is sync status 3 in the same column (FLAGS); not synced is 1, new or changed. */
    public void setSynced(boolean synced) {
        // Writes the same field that setSortOrder and setStatus(Integer) write, so a later call to
        // either of those overrides it.
        this.sortOrder = synced ? 3 : 1;
    }

    /** Server id (column SERVER_ID); -1 while the asset is not on the server. */
    public Long getSyncId() {
        // Reads ownerId, the same value getOwnerId returns.
        return ownerId;
    }

    public void setSyncId(Long syncId) {
        this.ownerId = syncId;
    }

    public Long getTypeId() {
        return ingredientId;
    }

    public void setTypeId(Long typeId) {
        this.ingredientId = typeId;
    }

    public Long getGroupId() {
        return categoryId;
    }

    public void setGroupId(Long groupId) {
        this.categoryId = groupId;
    }

    public Long getIconId() {
        return plantId;
    }

    /** Id of the asset's make (column MAKE_ID); the asset records carry it as orgId. */
    public Long getOrgId() {
        return materialId;
    }

    public void setOrgId(Long orgId) {
        this.materialId = orgId;
    }

    /** To-one relationship, resolved on first access. */
    public AssetIcon getPlant() {
        // When plantId is null, plantKey is stored as null as well, so the condition stays true
        // and every call repeats the lookup and needs a session. With plantId 5, the first call
        // loads icon 5 and later calls return the cache until plantId changes.
        Long __key = this.plantId;
        if (plantKey == null || !plantKey.equals(__key)) {
            if (session == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            AssetIconDao targetDao = session.getAssetIconDao();
            // The load runs outside the lock, so two threads may both load. The last assignment
            // wins and both return an equivalent row.
            AssetIcon plantNew = targetDao.load(__key);
            synchronized (this) {
                plant = plantNew;
            	plantKey = __key;
            }
        }
        return plant;
    }

    public void setPlant(AssetIcon plant) {
        synchronized (this) {
            this.plant = plant;
            // Copying the id into plantKey as well makes the next getPlant treat this object as
            // current instead of reloading it from the DAO.
            plantId = plant == null ? null : plant.getId();
            plantKey = plantId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public AssetType getIngredient() {
        Long __key = this.ingredientId;
        if (ingredientKey == null || !ingredientKey.equals(__key)) {
            if (session == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            AssetTypeDao targetDao = session.getAssetTypeDao();
            AssetType ingredientNew = targetDao.load(__key);
            synchronized (this) {
                ingredient = ingredientNew;
            	ingredientKey = __key;
            }
        }
        return ingredient;
    }

    public void setIngredient(AssetType ingredient) {
        synchronized (this) {
            this.ingredient = ingredient;
            // A null ingredient sets the foreign key to null, and the getter will then look it up
            // again on every call.
            ingredientId = ingredient == null ? null : ingredient.getId();
            ingredientKey = ingredientId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public AssetMake getMaterial() {
        Long __key = this.materialId;
        if (materialKey == null || !materialKey.equals(__key)) {
            if (session == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            AssetMakeDao targetDao = session.getAssetMakeDao();
            AssetMake materialNew = targetDao.load(__key);
            synchronized (this) {
                material = materialNew;
            	materialKey = __key;
            }
        }
        return material;
    }

    public void setMaterial(AssetMake material) {
        synchronized (this) {
            this.material = material;
            // The make's id becomes both materialId and materialKey, which getOrgId also reads.
            materialId = material == null ? null : material.getId();
            materialKey = materialId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public AssetGroup getCategory() {
        Long __key = this.categoryId;
        if (categoryKey == null || !categoryKey.equals(__key)) {
            if (session == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            AssetGroupDao targetDao = session.getAssetGroupDao();
            AssetGroup categoryNew = targetDao.load(__key);
            synchronized (this) {
                category = categoryNew;
            	categoryKey = __key;
            }
        }
        return category;
    }

    public void setCategory(AssetGroup category) {
        synchronized (this) {
            this.category = category;
            // Keeps categoryId, categoryKey and the cached group in step under the same lock that
            // the getter uses for its write.
            categoryId = category == null ? null : category.getId();
            categoryKey = categoryId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Organization getStage() {
        String __key = this.status;
        if (name == null || name != __key) {
            if (session == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            OrganizationDao targetDao = session.getOrganizationDao();
            // The organization DAO is loaded by the String status value rather than a numeric id.
            Organization stageNew = targetDao.load(__key);
            synchronized (this) {
                stage = stageNew;
            	name = __key;
            }
        }
        return stage;
    }

    public void setStage(Organization stage) {
        synchronized (this) {
            this.stage = stage;
            // stage.getKey() becomes both status and name, so getStage can return this object
            // without a DAO call.
            status = stage == null ? null : stage.getKey();
            name = status;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Device> getItems() {
        // The list is loaded once and then reused, so devices added or removed later are not seen
        // until clearItems is called.
        if (cachedItems == null) {
            if (session == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            DeviceDao targetDao = session.getDeviceDao();
            // Loads the devices whose foreign key matches this asset's assetId.
            List<Device> cachedItemsNew = targetDao._queryAsset_Items(assetId);
            synchronized (this) {
                // This second check inside the lock keeps the first list stored if another thread
                // finished loading meanwhile; the later result is dropped.
                if(cachedItems == null) {
                    cachedItems = cachedItemsNew;
                }
            }
        }
        return cachedItems;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void clearItems() {
        // Only drops the cache. The next getItems queries again and needs a session then.
        cachedItems = null;
    }

    /**
     * Requires attach with a non-null session first, otherwise throws de.greenrobot.dao.DaoException.
     */
    public void save() {
        if (assetDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        // Inserts when no row with this key exists, otherwise replaces that row.
        assetDao.insertOrReplace(this);
    }

    public void update() {
        if (assetDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        // Updates the existing row matched by this entity's key.
        assetDao.update(this);
    }

    public void delete() {
        if (assetDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        // Removes the row matched by this entity's key.
        assetDao.delete(this);
    }

}
