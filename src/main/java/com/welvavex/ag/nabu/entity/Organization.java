package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.OrganizationDao;

import java.util.List;

/**
 * Entity keyed by a String key, with six lazily loaded to-many lists that each query by that key.
 * A loaded list stays cached until its clear method runs, so rows added elsewhere are not seen
 * before then.
 */
public class Organization {

    private String key;
    private String name;
    private Boolean active;

    /** Used to resolve relations */
    private transient DaoSession dao;

    /** Used for active entity operations. */
    private transient OrganizationDao organizationDao;

    /**
     * Each list is null until first read. Null here means "not loaded yet", not "empty".
     */
    private List<UserOrganization> cachedUserOrganizations;
    private List<Client> cachedClients;
    private List<Farm> cachedFarms;
    private List<Field> cachedFields;
    private List<Boundary> cachedBoundaries;
    private List<TemplateCategory> cachedTemplateCategories;

    public Organization() {
    }

    public Organization(String key) {
        this.key = key;
    }

    public Organization(String key, String name, Boolean active) {
        this.key = key;
        this.name = name;
        this.active = active;
    }

    /**
     * Passing null detaches the entity, and the relation getters that need a query, save, update
     * and delete then throw. Both session fields are transient, so a deserialized copy also starts
     * detached.
     */
    public void attachDao(DaoSession dao) {
        this.dao = dao;
        organizationDao = dao != null ? dao.getOrganizationDao() : null;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getId() {
        return key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<UserOrganization> getCachedUserOrganizations() {
        // The query runs outside the lock, so two threads may both query. The inner check keeps
        // whichever result was stored first and drops the other.
        if (cachedUserOrganizations == null) {
            if (dao == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            List<UserOrganization> cachedUserOrganizationsNew = dao.getUserOrganizationDao().getByOrgId(key);
            synchronized (this) {
                if (cachedUserOrganizations == null) {
                    cachedUserOrganizations = cachedUserOrganizationsNew;
                }
            }
        }
        // Callers share this same list instance until it is cleared, so changes made to it are
        // seen by later calls.
        return cachedUserOrganizations;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void clearCachedUserOrganizations() {
        cachedUserOrganizations = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Client> getCachedClients() {
        if (cachedClients == null) {
            if (dao == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            // Changing key after this list is loaded does not refresh it. Call clearCachedClients
            // to query again.
            List<Client> cachedClientsNew = dao.getClientDao().queryByOrganization(key);
            synchronized (this) {
                if (cachedClients == null) {
                    cachedClients = cachedClientsNew;
                }
            }
        }
        return cachedClients;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void clearCachedClients() {
        cachedClients = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Farm> getCachedFarms() {
        if (cachedFarms == null) {
            if (dao == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            List<Farm> cachedFarmsNew = dao.getFarmDao().queryByOrganization(key);
            synchronized (this) {
                if (cachedFarms == null) {
                    cachedFarms = cachedFarmsNew;
                }
            }
        }
        return cachedFarms;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void clearCachedFarms() {
        cachedFarms = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Field> getCachedFields() {
        if (cachedFields == null) {
            if (dao == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            List<Field> cachedFieldsNew = dao.getFieldDao().queryByOrgId(key);
            synchronized (this) {
                if (cachedFields == null) {
                    cachedFields = cachedFieldsNew;
                }
            }
        }
        return cachedFields;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void clearCachedFields() {
        cachedFields = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Boundary> getCachedBoundaries() {
        if (cachedBoundaries == null) {
            if (dao == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            List<Boundary> cachedBoundariesNew = dao.getBoundaryDao().queryByOrganization(key);
            synchronized (this) {
                if (cachedBoundaries == null) {
                    cachedBoundaries = cachedBoundariesNew;
                }
            }
        }
        return cachedBoundaries;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void clearCachedBoundaries() {
        cachedBoundaries = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<TemplateCategory> getCachedTemplateCategories() {
        if (cachedTemplateCategories == null) {
            if (dao == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            List<TemplateCategory> cachedTemplateCategoriesNew = dao.getTemplateCategoryDao().queryByOrganization(key);
            synchronized (this) {
                if (cachedTemplateCategories == null) {
                    cachedTemplateCategories = cachedTemplateCategoriesNew;
                }
            }
        }
        return cachedTemplateCategories;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void clearCachedTemplateCategories() {
        cachedTemplateCategories = null;
    }

    /** Passes this entity to the DAO's h call. Entity must be attached to a DAO context. */
    public void save() {
        // Checks the DAO field, not the session. attachDao always sets or clears both together.
        if (organizationDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        organizationDao.insertOrReplace(this);
    }

    /** Passes this entity to the DAO's k call. Entity must be attached to a DAO context. */
    public void update() {
        if (organizationDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        organizationDao.update(this);
    }

    /** Passes this entity to the DAO's j call. Entity must be attached to a DAO context. */
    public void delete() {
        if (organizationDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        organizationDao.delete(this);
    }

}
