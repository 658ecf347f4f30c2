package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.UserDao;

/**
 * Signed-in user row of table USER, keyed by userId. getId and setId name the same key.
 */
public class User {

    private Long userId;
    private Long serverUserId;
    private String userName;
    private String firstName;
    private String lastName;
    private String contactID;
    private String region;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient UserDao userDao;

    public User() {
    }

    public User(Long userId) {
        this.userId = userId;
    }

    public User(Long userId, Long serverUserId, String userName, String firstName, String lastName, String contactID, String region) {
        this.userId = userId;
        this.serverUserId = serverUserId;
        this.userName = userName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.contactID = contactID;
        this.region = region;
    }

    /** Binds this entity to a DAO session. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        userDao = daoSession != null ? daoSession.getUserDao() : null;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getId() {
        return userId;
    }

    public void setId(Long id) {
        this.userId = id;
    }

    public Long getServerUserId() {
        return serverUserId;
    }

    public void setServerUserId(Long serverUserId) {
        this.serverUserId = serverUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getContactID() {
        return contactID;
    }

    public void setContactID(String contactID) {
        this.contactID = contactID;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /** Convenient call for the DAO's insertOrReplace(Object). Entity must be attached to an entity context. */
    public void save() {
        if (userDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        userDao.insertOrReplace(this);
    }

    /** Convenient call for the DAO's update(Object). Entity must be attached to an entity context. */
    public void update() {
        if (userDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        userDao.update(this);
    }

    /** Convenient call for the DAO's delete(Object). Entity must be attached to an entity context. */
    public void delete() {
        if (userDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        userDao.delete(this);
    }

}
