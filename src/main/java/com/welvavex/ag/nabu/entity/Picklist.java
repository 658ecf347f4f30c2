/*
 * Represents a picklist row with foreign keys to a contact and an organization, and with its list
 * of attribute rows. attachDao must run before any relation getter or save, update or delete,
 * since each of them throws DaoException while no session is attached. The to-one relations are
 * cached together with the key they were loaded for, and are reloaded when the foreign key no
 * longer matches. The attribute list is loaded once and kept until clearCachedAttributes. The
 * setCached* methods set the object, the foreign key and the cached key together.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.PicklistDao;

import java.util.List;

public class Picklist {

    private Long key;
    private Long version;
    private Integer status;
    private Long sequence;
    private Long categoryKey;
    private String label;
    private String description;
    private Long contactKey;
    /**
     * A String key, unlike the Long keys above; getCachedOrganization loads the Organization by
     * this value.
     */
    private String organizationKey;
    /** Used to resolve relations */
    private transient DaoSession dao;

    /** Used for active entity operations. */
    private transient PicklistDao picklistDao;

    /**
     * Each cached*Key field records the foreign key its object was loaded for; the getter compares
     * it with the current foreign key to decide whether to reload.
     */
    private Contact cachedContact;
    private Long cachedContactKey;
    private Organization cachedOrganization;
    private String cachedOrganizationKey;
    /**
     * Null means not yet loaded, or cleared; a non-null result, empty or not, is kept until
     * clearCachedAttributes.
     */
    private List<PicklistAttribute> cachedAttributes;

    public Picklist() {
    }

    public Picklist(Long key) {
        this.key = key;
    }

    public Picklist(Long key, Long version, Integer status, Long sequence, Long categoryKey, String label, String description, Long contactKey, String organizationKey) {
        this.key = key;
        this.version = version;
        this.status = status;
        this.sequence = sequence;
        this.categoryKey = categoryKey;
        this.label = label;
        this.description = description;
        this.contactKey = contactKey;
        this.organizationKey = organizationKey;
    }

    /**
     * Passing null detaches: both the session and the picklist DAO become null, so later relation
     * and persistence calls throw.
     */
    public void attachDao(DaoSession dao) {
        this.dao = dao;
        picklistDao = dao != null ? dao.getPicklistDao() : null;
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getSequence() {
        return sequence;
    }

    public void setSequence(Long sequence) {
        this.sequence = sequence;
    }

    public Long getCategoryKey() {
        return categoryKey;
    }

    public void setCategoryKey(Long categoryKey) {
        this.categoryKey = categoryKey;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getContactKey() {
        return contactKey;
    }

    public void setContactKey(Long contactKey) {
        this.contactKey = contactKey;
    }

    public String getOrganizationKey() {
        return organizationKey;
    }

    public void setOrganizationKey(String organizationKey) {
        this.organizationKey = organizationKey;
    }

    /**
     * Same value as getKey.
     */
    public Long getId() {
        return key;
    }

    /** String key of the picklist's label. */
    public String getLabelId() {
        return label;
    }

    /** To-one relationship, resolved on first access. */
    public Contact getCachedContact() {
        // Reads the key once so the load and the stored cached key use the same value. Example:
        // with contactKey 7 and cachedContactKey 7 the cached contact is returned; after
        // setContactKey(8), 7.equals(8) is false and the contact is loaded again. A null
        // contactKey leaves cachedContactKey null, so every call goes back to the DAO.
        Long __key = this.contactKey;
        if (cachedContactKey == null || !cachedContactKey.equals(__key)) {
            if (dao == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock; only the two assignments below are guarded, so the
            // object and its key always change together.
            Contact cachedContactNew = dao.getStringsDao().load(__key);
            synchronized (this) {
                cachedContact = cachedContactNew;
                cachedContactKey = __key;
            }
        }
        return cachedContact;
    }

    public void setCachedContact(Contact cachedContact) {
        synchronized (this) {
            this.cachedContact = cachedContact;
            // Takes the new key from the contact itself, so the next getCachedContact finds the
            // keys equal and returns this object without a load; passing null clears both keys.
            contactKey = cachedContact == null ? null : cachedContact.getId();
            cachedContactKey = contactKey;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Organization getCachedOrganization() {
        String __key = this.organizationKey;
        // This test compares references: a reload is skipped only when cachedOrganizationKey is
        // the same String object as organizationKey, as left by setCachedOrganization or by an
        // earlier load with the field unchanged.
        if (cachedOrganizationKey == null || cachedOrganizationKey != __key) {
            if (dao == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            Organization cachedOrganizationNew = dao.getOrganizationDao().load(__key);
            synchronized (this) {
                cachedOrganization = cachedOrganizationNew;
                cachedOrganizationKey = __key;
            }
        }
        return cachedOrganization;
    }

    public void setCachedOrganization(Organization cachedOrganization) {
        synchronized (this) {
            this.cachedOrganization = cachedOrganization;
            // Uses the organization's getKey, the same String key the load above is done by.
            organizationKey = cachedOrganization == null ? null : cachedOrganization.getKey();
            cachedOrganizationKey = organizationKey;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<PicklistAttribute> getCachedAttributes() {
        if (cachedAttributes == null) {
            if (dao == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            // Queries with this picklist's own key; two threads may both query, but the inner
            // check stores only the first list.
            List<PicklistAttribute> cachedAttributesNew = dao.getPicklistAttributeDao().queryByPicklist(key);
            synchronized (this) {
                if (cachedAttributes == null) {
                    cachedAttributes = cachedAttributesNew;
                }
            }
        }
        return cachedAttributes;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void clearCachedAttributes() {
        cachedAttributes = null;
    }

    /**
     * Delegates to getCachedAttributes, so it needs an attached session and returns the cached
     * list.
     */
    public List<PicklistAttribute> getAttributes() {
        return getCachedAttributes();
    }

    /** Passes this entity to the DAO's h call. Entity must be attached to a DAO context. */
    public void save() {
        if (picklistDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        picklistDao.insertOrReplace(this);
    }

    /** Passes this entity to the DAO's k call. Entity must be attached to a DAO context. */
    public void update() {
        if (picklistDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        picklistDao.update(this);
    }

    /** Passes this entity to the DAO's j call. Entity must be attached to a DAO context. */
    public void delete() {
        if (picklistDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        picklistDao.delete(this);
    }

    /** True when a status is set and it is not 3. */
    public boolean isActive() {
        Integer status = getStatus();
        return status != null && status.intValue() != 3;
    }

}
