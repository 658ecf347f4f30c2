/*
 * Represents one value entered for a record, tied to an input field, to the record it belongs to,
 * and optionally to a parent attribute, so rows can form parent-child chains. Parent and children
 * are the two sides of parentKey: getCachedParent loads the row named by this row's parentKey,
 * while getCachedChildren queries the rows whose parent is this row's key. To-one links are cached
 * with the key they were loaded for and reloaded when that key changes. The children and timings
 * lists are loaded once and kept until cleared. attachDao must come before those getters and
 * before save, update or delete, which throw DaoException without a session.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.RecordAttributeDao;

import java.util.List;

public class RecordAttribute {

    private Long key;
    private Boolean enabled;
    /**
     * getInputFieldId, setInputFieldId, getTypeId and setTypeId all read or write this one field.
     */
    private Long entryKey;
    /**
     * Also read by getData and getValues, and written by setData.
     */
    private String value;
    /**
     * Record foreign key; Record2.getCachedAttributes finds this row through it.
     */
    private Long recordKey;
    private Long parentKey;
    /**
     * Also written by setRefId.
     */
    private Long sequence;
    /** Used to resolve relations */
    private transient DaoSession dao;

    /** Used for active entity operations. */
    private transient RecordAttributeDao recordAttributeDao;

    private InputField cachedEntry;
    private Long cachedEntryKey;
    private Record2 cachedRecord;
    private Long cachedRecordKey;
    private RecordAttribute cachedParent;
    private Long cachedParentKey;
    private List<RecordAttribute> cachedChildren;
    private List<RecordTimings> cachedTimings;

    public RecordAttribute() {
    }

    public RecordAttribute(Long key) {
        this.key = key;
    }

    public RecordAttribute(Long key, Boolean enabled, Long entryKey, String value, Long recordKey, Long parentKey, Long sequence) {
        this.key = key;
        this.enabled = enabled;
        this.entryKey = entryKey;
        this.value = value;
        this.recordKey = recordKey;
        this.parentKey = parentKey;
        this.sequence = sequence;
    }

    public void attachDao(DaoSession dao) {
        this.dao = dao;
        recordAttributeDao = dao != null ? dao.getRecordAttributeDao() : null;
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Long getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(Long entryKey) {
        this.entryKey = entryKey;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Long getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(Long recordKey) {
        this.recordKey = recordKey;
    }

    public Long getParentKey() {
        return parentKey;
    }

    public void setParentKey(Long parentKey) {
        this.parentKey = parentKey;
    }

    public Long getSequence() {
        return sequence;
    }

    public void setSequence(Long sequence) {
        this.sequence = sequence;
    }

    public Long getId() {
        return key;
    }

    /** Input field the attribute holds a value for (its type). */
    public Long getInputFieldId() {
        return entryKey;
    }

    public void setInputFieldId(Long inputFieldId) {
        this.entryKey = inputFieldId;
    }

    public Long getTypeId() {
        return entryKey;
    }

    public void setTypeId(Long typeId) {
        this.entryKey = typeId;
    }

    public String getData() {
        return value;
    }

    public void setData(String data) {
        this.value = data;
    }

    /**
     * Returns the single stored string as is, not a parsed list.
     */
    public String getValues() {
        return value;
    }

    public Long getRecordId() {
        return recordKey;
    }

    public void setRecordId(Long recordId) {
        this.recordKey = recordId;
    }

    /** Server-side reference of the value (column SERVER_PARENT_ID). */
    public void setRefId(Long refId) {
        this.sequence = refId;
    }

    /** To-one relationship, resolved on first access. */
    public InputField getCachedEntry() {
        Long __key = this.entryKey;
        // Example: entryKey 12 with cachedEntryKey 12 returns the cached field; after
        // setTypeId(13) the keys differ and field 13 is loaded. A null entryKey keeps the cached
        // key null, so every call loads again.
        if (cachedEntryKey == null || !cachedEntryKey.equals(__key)) {
            if (dao == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            InputField cachedEntryNew = dao.getInputFieldDao().load(__key);
            synchronized (this) {
                cachedEntry = cachedEntryNew;
                cachedEntryKey = __key;
            }
        }
        return cachedEntry;
    }

    /** To-one relationship, resolved on first access. */
    public Record2 getCachedRecord() {
        Long __key = this.recordKey;
        if (cachedRecordKey == null || !cachedRecordKey.equals(__key)) {
            if (dao == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            Record2 cachedRecordNew = dao.getRecordDao().load(__key);
            synchronized (this) {
                cachedRecord = cachedRecordNew;
                cachedRecordKey = __key;
            }
        }
        return cachedRecord;
    }

    /** To-one relationship, resolved on first access. */
    public RecordAttribute getCachedParent() {
        Long __key = this.parentKey;
        if (cachedParentKey == null || !cachedParentKey.equals(__key)) {
            if (dao == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            // Loads another row of the same table; the parent's own parent is loaded only when its
            // getCachedParent is called, so no chain is walked here.
            RecordAttribute cachedParentNew = dao.getRecordAttributeDao().load(__key);
            synchronized (this) {
                cachedParent = cachedParentNew;
                cachedParentKey = __key;
            }
        }
        return cachedParent;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<RecordAttribute> getCachedChildren() {
        if (cachedChildren == null) {
            if (dao == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            // Queries with this row's own key; rows added or re-parented after this load are not
            // seen until clearCachedChildren runs.
            List<RecordAttribute> cachedChildrenNew = dao.getRecordAttributeDao().findByParentId(key);
            synchronized (this) {
                if (cachedChildren == null) {
                    cachedChildren = cachedChildrenNew;
                }
            }
        }
        return cachedChildren;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void clearCachedChildren() {
        cachedChildren = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<RecordTimings> getCachedTimings() {
        if (cachedTimings == null) {
            if (dao == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            // Loaded once until clearCachedTimings, like the children list; if threads race, the
            // first stored list is kept.
            List<RecordTimings> cachedTimingsNew = dao.getRecordTimingsDao().queryByRecordAttribute(key);
            synchronized (this) {
                if (cachedTimings == null) {
                    cachedTimings = cachedTimingsNew;
                }
            }
        }
        return cachedTimings;
    }

    public List<RecordAttribute> getChildren() {
        // Delegates to getCachedChildren, so it needs an attached session.
        return getCachedChildren();
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void clearCachedTimings() {
        cachedTimings = null;
    }

    public void setCachedEntry(InputField cachedEntry) {
        synchronized (this) {
            this.cachedEntry = cachedEntry;
            // InputField.getId supplies the key, so getCachedEntry then returns this object
            // without a load; null clears the link and both keys.
            entryKey = cachedEntry == null ? null : cachedEntry.getId();
            cachedEntryKey = entryKey;
        }
    }

    public void setCachedRecord(Record2 cachedRecord) {
        synchronized (this) {
            this.cachedRecord = cachedRecord;
            recordKey = cachedRecord == null ? null : cachedRecord.getKey();
            cachedRecordKey = recordKey;
        }
    }

    public void setCachedParent(RecordAttribute cachedParent) {
        synchronized (this) {
            this.cachedParent = cachedParent;
            // The next getCachedParent returns this object directly; the parent's cached children
            // list is not touched, so call clearCachedChildren on it to see this row.
            parentKey = cachedParent == null ? null : cachedParent.getKey();
            cachedParentKey = parentKey;
        }
    }

    /** Passes this entity to the DAO's h call. Entity must be attached to a DAO context. */
    public void save() {
        if (recordAttributeDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        recordAttributeDao.insertOrReplace(this);
    }

    /** Passes this entity to the DAO's k call. Entity must be attached to a DAO context. */
    public void update() {
        if (recordAttributeDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        recordAttributeDao.update(this);
    }

    /** Passes this entity to the DAO's j call. Entity must be attached to a DAO context. */
    public void delete() {
        if (recordAttributeDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        recordAttributeDao.delete(this);
    }

    @Override
    public String toString() {
        // Example: entryKey 12 and parentKey 5 give "12,pid:5"; a null key prints as null, as in
        // "12,pid:null".
        return entryKey+",pid:"+parentKey;
    }

}
