/*
 * Holds one operator row with contact, rate and flag fields, and links it to a JobTitle through
 * organizationId as a cached to-one relation loaded via an attached DaoSession. Several accessors
 * read and write the same fields: getId reads operatorId, getSyncId and setSyncId read and write
 * userId, and setSynced writes a status code. isNotRemoved derives its answer from status alone.
 * Insert, update and delete go through the session's OperatorDao, throwing DaoException while
 * detached.
 */
package com.welvavex.ag.nabu.entity;

import de.greenrobot.dao.DaoException;
import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.OperatorDao;

public class Operator {

    private Long operatorId;
    private Long userId;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String language;
    private Boolean active;
    private Double rate;
    private Boolean enabled;
    /**
     * Shared by getStatus, setStatus, setSynced and isNotRemoved; either setter overwrites the
     * value the others read.
     */
    private Integer status;
    private Long organizationId;

    /** Used to resolve relations */
    private transient DaoSession session;

    /** Used for active entity operations. */
    private transient OperatorDao operatorDao;

    private JobTitle organization;
    private Long cachedOrganizationId;

    public Operator() {
    }

    public Operator(Long operatorId) {
        this.operatorId = operatorId;
    }

    public Operator(Long operatorId, Long userId, String firstName, String lastName, String email, String phone, String language, Boolean active, Double rate, Boolean enabled, Integer status, Long organizationId) {
        this.operatorId = operatorId;
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
        this.language = language;
        this.active = active;
        this.rate = rate;
        this.enabled = enabled;
        this.status = status;
        this.organizationId = organizationId;
    }

    public void attachSession(DaoSession session) {
        this.session = session;
        operatorDao = session != null? session.getOperatorDao() : null;
    }

    public Long getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(Long operatorId) {
        this.operatorId = operatorId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Double getRate() {
        return rate;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /** Synced is sync status 3 in the same column (FLAGS); not synced is 1, new or changed. */
    public void setSynced(boolean synced) {
        // Example: setSynced(true) stores 3 and setSynced(false) stores 1, replacing any other
        // status code held before.
        this.status = synced ? 3 : 1;
    }

    public Long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    /**
     * Returns operatorId, the same value as getOperatorId; there is no matching setter under this
     * name.
     */
    public Long getId() {
        return operatorId;
    }

    /** Server id (column SERVER_ID); -1 while the operator is not on the server. */
    public Long getSyncId() {
        return userId;
    }

    /**
     * Writes userId, so getUserId and getSyncId report the same value.
     */
    public void setSyncId(Long syncId) {
        this.userId = syncId;
    }

    /** To-one relationship, resolved on first access. */
    public JobTitle getOrganization() {
        // While organizationId is null the cache check passes on each call, so the JobTitle DAO is
        // queried every time; otherwise it loads once per distinct key.
        Long __key = this.organizationId;
        if (cachedOrganizationId == null || !cachedOrganizationId.equals(__key)) {
            if (session == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            JobTitle organizationNew = (JobTitle) session.getJobTitlesDao().load(__key);
            synchronized (this) {
                organization = organizationNew;
            	cachedOrganizationId = __key;
            }
        }
        return organization;
    }

    public void setOrganization(JobTitle organization) {
        synchronized (this) {
            this.organization = organization;
            // Accepts null, which clears organizationId and the cache key along with the object.
            organizationId = organization == null ? null : organization.getId();
            cachedOrganizationId = organizationId;
        }
    }

    /** Entity must be attached to a DAO session. */
    public void insert() {
        // Uses the OperatorDao set by attachSession; without it the row cannot be written or
        // removed.
        if (operatorDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        operatorDao.insert(this);
    }

    /** Entity must be attached to a DAO session. */
    public void update() {
        if (operatorDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        operatorDao.update(this);
    }

    /** Entity must be attached to a DAO session. */
    public void delete() {
        if (operatorDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        operatorDao.delete(this);
    }

    /**
     * Returns false when status is null or equals 3, and true for any other value. For example,
     * status 1 gives true and status 3 gives false.
     */
    public boolean isNotRemoved() {
        Integer statusTmp = getStatus();
        // The comparison unboxes statusTmp against the int 3, which is why the null check comes
        // first.
        return statusTmp == null ? false : (statusTmp != 3);
    }

}
