package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.ClientDao;
import com.welvavex.ag.nabu.dao.DaoSession;

import java.util.List;

/**
 * Persistent client with a region Organization looked up by regionCode and a list of Farm projects
 * queried by this client's id.
 */
public class Client {

    private Long id;
    private String name;
    private Long contactId;
    /**
     * Read by isActive, where null and 3 count as inactive.
     */
    private Integer tier;
    private Boolean enabled;
    private String regionCode;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ClientDao clientDao;

    private Organization region;
    private String regionKey;
    /**
     * Loaded once and reused until resetProjects clears it.
     */
    private List<Farm> projects;


    public Client() {
    }

    public Client(Long id) {
        this.id = id;
    }

    public Client(Long id, String name, Long contactId, Integer tier, Boolean enabled, String regionCode) {
        this.id = id;
        this.name = name;
        this.contactId = contactId;
        this.tier = tier;
        this.enabled = enabled;
        this.regionCode = regionCode;
    }

    /** Binds this entity to a DAO session. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, and after that save, update and delete throw.
        clientDao = daoSession != null ? daoSession.getClientDao() : null;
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

    public Long getContactId() {
        return contactId;
    }

    public void setContactId(Long contactId) {
        this.contactId = contactId;
    }

    public Integer getTier() {
        return tier;
    }

    public void setTier(Integer tier) {
        this.tier = tier;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public Long getLocalId() {
        return id;
    }

    public void setLocalId(Long localId) {
        this.id = localId;
    }

    /** Server id (column SERVER_ID); -1 while the client is not on the server. */
    public Long getSyncId() {
        return contactId;
    }

    public void setSyncId(Long syncId) {
        this.contactId = syncId;
    }

    /** Sync status (column FLAGS): 1 new or changed, 3 synced, 4 deleted. */
    public void setStatus(Integer status) {
        this.tier = status;
    }

    /** Synced is sync status 3 in the same column (FLAGS); not synced is 1, new or changed. */
    public void setSynced(boolean synced) {
        this.tier = synced ? 3 : 1;
    }

    /** Organization key (column ORG_ID). */
    public void setExternalId(String externalId) {
        this.regionCode = externalId;
    }

    /** To-one relationship, resolved on first access. */
    public Organization getRegion() {
        String __key = this.regionCode;
        // While regionCode is null, regionKey stays null and every call goes back to the session.
        if (regionKey == null || regionKey != __key) {
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            Organization regionNew = (Organization) daoSession.getOrganizationDao().load(__key);
            synchronized (this) {
                region = regionNew;
                regionKey = __key;
            }
        }
        return region;
    }

    public void setRegion(Organization region) {
        synchronized (this) {
            this.region = region;
            // A null region clears regionCode, and the key is kept equal to it so no reload
            // follows.
            regionCode = region == null ? null : region.getKey();
            regionKey = regionCode;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Farm> getProjects() {
        if (projects == null) {
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            // Queries by id, so the client needs its id assigned before the first call.
            List<Farm> projectsNew = daoSession.getFarmDao().queryClientProjects(id);
            synchronized (this) {
                // Checked again under the lock, so the first list stored wins if two threads load
                // at once.
                if (projects == null) {
                    projects = projectsNew;
                }
            }
        }
        return projects;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetProjects() {
        // Lists already handed to callers are left as they are. Only the next getProjects queries
        // again.
        projects = null;
    }

    /** Convenient call for the DAO's insertOrReplace(Object). Entity must be attached to an entity context. */
    public void save() {
        if (clientDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        clientDao.insertOrReplace(this);
    }

    /** Convenient call for the DAO's update(Object). Entity must be attached to an entity context. */
    public void update() {
        if (clientDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        clientDao.update(this);
    }

    /** Convenient call for the DAO's delete(Object). Entity must be attached to an entity context. */
    public void delete() {
        if (clientDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        clientDao.delete(this);
    }

    // KEEP METHODS - put your custom methods here
    public boolean isActive()
    {
        final Integer tier = getTier();
        // A null tier and tier 3 both give false. Every other value, including 0 and negatives,
        // gives true. tier is unboxed against the int literal, so the comparison is by value.
        return tier != null && tier != 3;
    }

    // KEEP METHODS END
}
