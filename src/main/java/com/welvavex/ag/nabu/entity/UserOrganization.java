package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.User_OrganizationDao;

/**
 * Link row of table USER__ORGANIZATION: one user in one organization for one server mode. The
 * Organization is resolved by orgId and the User by userId.
 */
public class UserOrganization {

    private Long id;
    private Integer serverMode;
    /** Not-null. */
    private String orgId;
    private long userId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient User_OrganizationDao userOrganizationDao;

    private Organization organization;
    private String organizationKey;

    private User user;
    private Long userKey;

    public UserOrganization() {
    }

    public UserOrganization(Long id) {
        this.id = id;
    }

    public UserOrganization(Long id, Integer serverMode, String orgId, long userId) {
        this.id = id;
        this.serverMode = serverMode;
        this.orgId = orgId;
        this.userId = userId;
    }

    /** Binds this entity to a DAO session. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        userOrganizationDao = daoSession != null ? daoSession.getUserOrganizationDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getServerMode() {
        return serverMode;
    }

    public void setServerMode(Integer serverMode) {
        this.serverMode = serverMode;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /** To-one relationship, resolved on first access. */
    public Organization getOrganization() {
        String __key = this.orgId;
        if (organizationKey == null || !organizationKey.equals(__key)) {
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            Organization organizationNew = daoSession.getOrganizationDao().load(__key);
            synchronized (this) {
                organization = organizationNew;
                organizationKey = __key;
            }
        }
        return organization;
    }

    public void setOrganization(Organization organization) {
        if (organization == null) {
            throw new de.greenrobot.dao.DaoException("To-one property 'orgId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.organization = organization;
            orgId = organization.getKey();
            organizationKey = orgId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public User getUser() {
        long __key = this.userId;
        if (userKey == null || !userKey.equals(__key)) {
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            User userNew = daoSession.getUserDao().load(__key);
            synchronized (this) {
                user = userNew;
                userKey = __key;
            }
        }
        return user;
    }

    public void setUser(User user) {
        if (user == null) {
            throw new de.greenrobot.dao.DaoException("To-one property 'userId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.user = user;
            userId = user.getUserId();
            userKey = userId;
        }
    }

    /** Convenient call for the DAO's insertOrReplace(Object). Entity must be attached to an entity context. */
    public void save() {
        if (userOrganizationDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        userOrganizationDao.insertOrReplace(this);
    }

    /** Convenient call for the DAO's update(Object). Entity must be attached to an entity context. */
    public void update() {
        if (userOrganizationDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        userOrganizationDao.update(this);
    }

    /** Convenient call for the DAO's delete(Object). Entity must be attached to an entity context. */
    public void delete() {
        if (userOrganizationDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        userOrganizationDao.delete(this);
    }

}
