/*
 * Represents a record row whose columns can be reached through generic accessors and also through
 * task-style aliases that read or write the same fields; for example, setStatus and setCount
 * change one value. Its organization and definition are to-one links, loaded through the attached
 * session and cached with the key used. Its entries and attributes are lists that are loaded once
 * and kept until cleared. attachDao must run before any relation getter or save, update or delete,
 * each of which throws DaoException while detached.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.RecordDao;

import java.util.List;

public class Record2 {

    private Long key;
    private Long parentKey;
    private java.util.Date startDate;
    private java.util.Date endDate;
    private Boolean completed;
    private java.util.Date createdDate;
    private java.util.Date modifiedDate;
    private java.util.Date syncDate;
    private Double accuracy;
    private Integer count;
    private String notes;
    private String code;
    private Boolean flagged;
    private Boolean locked;
    private Integer priority;
    private String label;
    /**
     * Also written by setUserName and setCachedOrganization, and used as the key for loading the
     * Organization.
     */
    private String organizationCode;
    /**
     * Also exposed as getFieldId and setFieldId.
     */
    private Long groupKey;
    /**
     * Also exposed as getTemplateId and setTemplateId, and filled from the Template by
     * setCachedDefinition.
     */
    private Long definitionKey;
    /** Used to resolve relations */
    private transient DaoSession dao;

    /** Used for active entity operations. */
    private transient RecordDao recordDao;

    /**
     * The cached key fields record which foreign key each cached object was loaded for, so the
     * getters know when to reload.
     */
    private Organization cachedOrganization;
    private String cachedOrganizationKey;
    private Template cachedDefinition;
    private Long cachedDefinitionKey;
    /**
     * Null means not loaded, or cleared; a loaded list, empty or not, is kept until its clear
     * method runs.
     */
    private List<InputField> cachedEntries;
    private List<RecordAttribute> cachedAttributes;
    /**
     * Task values RECORD has no column for (TaskRecordStore sets them): they live on this object
     * only, and a record read back from the table has none of them.
     */
    private Boolean deleted;
    private String reference;
    private Double latitude;
    private Double longitude;
    private Double moisture;

    public Record2() {
    }

    public Record2(Long key) {
        this.key = key;
    }

    /**
     * Arguments follow the field order above; the alias names have no parameters of their own, so
     * for example a status must be passed in the count slot and a task id in the code slot.
     */
    public Record2(Long key, Long parentKey, java.util.Date startDate, java.util.Date endDate, Boolean completed, java.util.Date createdDate, java.util.Date modifiedDate, java.util.Date syncDate, Double accuracy, Integer count, String notes, String code, Boolean flagged, Boolean locked, Integer priority, String label, String organizationCode, Long groupKey, Long definitionKey) {
        this.key = key;
        this.parentKey = parentKey;
        this.startDate = startDate;
        this.endDate = endDate;
        this.completed = completed;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
        this.syncDate = syncDate;
        this.accuracy = accuracy;
        this.count = count;
        this.notes = notes;
        this.code = code;
        this.flagged = flagged;
        this.locked = locked;
        this.priority = priority;
        this.label = label;
        this.organizationCode = organizationCode;
        this.groupKey = groupKey;
        this.definitionKey = definitionKey;
    }

    /**
     * Null detaches the record; the relation getters and persistence methods then throw.
     */
    public void attachDao(DaoSession dao) {
        this.dao = dao;
        recordDao = dao != null ? dao.getRecordDao() : null;
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public Long getParentKey() {
        return parentKey;
    }

    public void setParentKey(Long parentKey) {
        this.parentKey = parentKey;
    }

    public java.util.Date getStartDate() {
        return startDate;
    }

    public void setStartDate(java.util.Date startDate) {
        this.startDate = startDate;
    }

    public java.util.Date getEndDate() {
        return endDate;
    }

    public void setEndDate(java.util.Date endDate) {
        this.endDate = endDate;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public java.util.Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(java.util.Date createdDate) {
        this.createdDate = createdDate;
    }

    public java.util.Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(java.util.Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public java.util.Date getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(java.util.Date syncDate) {
        this.syncDate = syncDate;
    }

    public Double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Double accuracy) {
        this.accuracy = accuracy;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Boolean getFlagged() {
        return flagged;
    }

    public void setFlagged(Boolean flagged) {
        this.flagged = flagged;
    }

    public Boolean getLocked() {
        return locked;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getOrganizationCode() {
        return organizationCode;
    }

    public void setOrganizationCode(String organizationCode) {
        this.organizationCode = organizationCode;
    }

    public Long getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(Long groupKey) {
        this.groupKey = groupKey;
    }

    public Long getDefinitionKey() {
        return definitionKey;
    }

    public void setDefinitionKey(Long definitionKey) {
        this.definitionKey = definitionKey;
    }

    public Long getId() {
        return key;
    }

    /**
     * Same field as setKey; changing it does not refresh already loaded entries or attributes
     * until they are cleared.
     */
    public void setId(Long id) {
        this.key = id;
    }

    /**
     * The name is stored in notes, so getNotes and getName always return the same text.
     */
    public String getName() {
        return notes;
    }

    public void setName(String name) {
        this.notes = name;
    }

    /** Record status (column STATUS). */
    public Integer getStatus() {
        return count;
    }

    public void setStatus(Integer status) {
        this.count = status;
    }

    /**
     * The task id is stored in code; there is no getTaskId, so read it back with getCode.
     */
    public void setTaskId(String taskId) {
        this.code = taskId;
    }

    /** Organization code of the record (column ORG_ID); the task store passes it as user name. */
    public void setUserName(String userName) {
        this.organizationCode = userName;
    }

    public Long getFieldId() {
        return groupKey;
    }

    /**
     * Stored in groupKey; setGroupKey changes the same value.
     */
    public void setFieldId(Long fieldId) {
        this.groupKey = fieldId;
    }

    public Long getTemplateId() {
        return definitionKey;
    }

    /**
     * Stored in definitionKey, so the next getCachedDefinition sees a different key and loads the
     * new Template.
     */
    public void setTemplateId(Long templateId) {
        this.definitionKey = templateId;
    }

    /** Date the record was started (column INSERT_UTC). */
    public java.util.Date getDate() {
        return startDate;
    }

    /** Date the record went in progress (column CREATED_TIME). */
    public void setInProgressDate(java.util.Date inProgressDate) {
        // Stored in modifiedDate, so getModifiedDate returns it.
        this.modifiedDate = inProgressDate;
    }

    /** False for a record made on the device (column IS_FROM_SERVER). */
    public void setSynced(Boolean synced) {
        // Stored in flagged, and read back through getFlagged.
        this.flagged = synced;
    }

    /** Whether the record can still be edited (column IS_EDITABLE). */
    public Boolean getActive() {
        return locked;
    }

    public void setActive(Boolean active) {
        // Stored in locked, so setLocked and setActive overwrite each other.
        this.locked = active;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setMoisture(Double moisture) {
        this.moisture = moisture;
    }

    /** To-one relationship, resolved on first access. */
    public Organization getCachedOrganization() {
        String __key = this.organizationCode;
        // This test compares references: a reload is skipped only when cachedOrganizationKey is
        // the same String object as organizationCode. That holds after setCachedOrganization, or
        // after an earlier load with the field unchanged; setting an equal but distinct string
        // through setUserName therefore causes a reload.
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

    /** To-one relationship, resolved on first access. */
    public Template getCachedDefinition() {
        Long __key = this.definitionKey;
        // Example: definitionKey 11 with cachedDefinitionKey 11 returns the cached Template; after
        // setTemplateId(12) it loads Template 12. A null definitionKey leaves the cached key null,
        // so every call loads again.
        if (cachedDefinitionKey == null || !cachedDefinitionKey.equals(__key)) {
            if (dao == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            Template cachedDefinitionNew = dao.getTemplateDao().load(__key);
            synchronized (this) {
                cachedDefinition = cachedDefinitionNew;
                cachedDefinitionKey = __key;
            }
        }
        return cachedDefinition;
    }

    public void setCachedDefinition(Template cachedDefinition) {
        synchronized (this) {
            this.cachedDefinition = cachedDefinition;
            // Template.getId supplies the key, so getCachedDefinition then returns this object
            // without a load; null clears both keys.
            definitionKey = cachedDefinition == null ? null : cachedDefinition.getId();
            cachedDefinitionKey = definitionKey;
        }
    }

    public void setCachedOrganization(Organization cachedOrganization) {
        synchronized (this) {
            this.cachedOrganization = cachedOrganization;
            // organizationCode takes the organization's key, replacing any user name set through
            // setUserName.
            organizationCode = cachedOrganization == null ? null : cachedOrganization.getKey();
            cachedOrganizationKey = organizationCode;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<InputField> getCachedEntries() {
        if (cachedEntries == null) {
            if (dao == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            // Queried with this record's own key; the query runs outside the lock and, if two
            // threads race, only the first list is stored.
            List<InputField> cachedEntriesNew = dao.getInputFieldDao().findByFieldId(key);
            synchronized (this) {
                if (cachedEntries == null) {
                    cachedEntries = cachedEntriesNew;
                }
            }
        }
        return cachedEntries;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void clearCachedEntries() {
        cachedEntries = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<RecordAttribute> getCachedAttributes() {
        if (cachedAttributes == null) {
            if (dao == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            // Same pattern, querying findByRecordId with this record's key;
            // RecordAttribute.getCachedRecord loads this record back from its recordKey.
            List<RecordAttribute> cachedAttributesNew = dao.getRecordAttributeDao().findByRecordId(key);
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

    public Template getTemplate() {
        // Delegates to getCachedDefinition, so it needs an attached session and follows the same
        // reload rule.
        return getCachedDefinition();
    }

    public List<RecordAttribute> getAttributes() {
        return getCachedAttributes();
    }

    /** Drops the loaded attributes, so the next getAttributes reads the stored values. */
    public void clearChangedValues() {
        clearCachedAttributes();
    }

    /** Passes this entity to the DAO's h call. Entity must be attached to a DAO context. */
    public void save() {
        if (recordDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        recordDao.insertOrReplace(this);
    }

    /** Passes this entity to the DAO's k call. Entity must be attached to a DAO context. */
    public void update() {
        if (recordDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        recordDao.update(this);
    }

    /** Passes this entity to the DAO's j call. Entity must be attached to a DAO context. */
    public void delete() {
        if (recordDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        recordDao.delete(this);
    }

}
