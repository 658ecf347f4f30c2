/*
 * Join row linking one boundary, held as fieldMap, to one grown crop by their ids. Each side is a
 * lazy to-one relation. The getter loads through the session from attachSession when the key has
 * changed since the last load. The setter stores the object, its id and the resolved key together.
 * Persistence goes through the join DAO held in gridDao. Without a session, persistence calls and
 * any getter that needs to load throw DaoException.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.DaoSession;
import com.welvavex.ag.nabu.dao.GrownCrop_FieldMapDao;

public class GrownCropFieldMap {

    private Long id;
    /**
     * Id of the linked boundary, compared with resolvedFieldMapKey by getFieldMap.
     */
    private Long fieldMapKey;
    /**
     * Id of the linked grown crop, compared with resolvedGrownCropKey by getGrownCrop.
     */
    private Long grownCropKey;

    /** Used to resolve relations */
    private transient DaoSession session;

    /** Used for active entity operations. */
    private transient GrownCrop_FieldMapDao gridDao;

    private Boundary fieldMap;
    private Long resolvedFieldMapKey;

    private GrownCrop grownCrop;
    private Long resolvedGrownCropKey;




    public GrownCropFieldMap() {
    }

    public GrownCropFieldMap(Long id) {
        this.id = id;
    }

    /**
     * Takes the row id and then the two foreign keys, boundary first.
     */
    public GrownCropFieldMap(Long id, Long fieldMapKey, Long grownCropKey) {
        this.id = id;
        this.fieldMapKey = fieldMapKey;
        this.grownCropKey = grownCropKey;
    }

    /** Attaches the session used to resolve relations and for save, update and delete. */
    public void attachSession(DaoSession session) {
        this.session = session;
        // Null also clears gridDao.
        gridDao = session != null ? session.getGrownCropFieldMapDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFieldMapKey() {
        return fieldMapKey;
    }

    public void setFieldMapKey(Long fieldMapKey) {
        this.fieldMapKey = fieldMapKey;
    }

    public Long getGrownCropKey() {
        return grownCropKey;
    }

    public void setGrownCropKey(Long grownCropKey) {
        this.grownCropKey = grownCropKey;
    }

    /** To-one relationship, resolved on first access. */
    public Boundary getFieldMap() {
        Long __key = this.fieldMapKey;
        // Example: after loading boundary 3, setFieldMapKey(8) makes the next call load boundary
        // 8.
        if (resolvedFieldMapKey == null || !resolvedFieldMapKey.equals(__key)) {
            if (session == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            // The boundary is loaded through BoundaryDao outside the lock; only storing the result
            // and its key is synchronized.
            Boundary fieldMapNew = (Boundary)session.getBoundaryDao().load(__key);
            synchronized (this) {
                fieldMap = fieldMapNew;
            	resolvedFieldMapKey = __key;
            }
        }
        return fieldMap;
    }

    public void setFieldMap(Boundary fieldMap) {
        synchronized (this) {
            this.fieldMap = fieldMap;
            // Marks the id as resolved, so the next getFieldMap returns this object without a
            // load. Null clears both keys.
            fieldMapKey = fieldMap == null ? null : fieldMap.getId();
            resolvedFieldMapKey = fieldMapKey;
        }
    }

    /** To-one relationship, resolved on first access. */
    public GrownCrop getGrownCrop() {
        Long __key = this.grownCropKey;
        // Same reload rule as getFieldMap, keyed on grownCropKey.
        if (resolvedGrownCropKey == null || !resolvedGrownCropKey.equals(__key)) {
            if (session == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            GrownCrop grownCropNew = (GrownCrop)session.getGrownCropDao().load(__key);
            synchronized (this) {
                grownCrop = grownCropNew;
            	resolvedGrownCropKey = __key;
            }
        }
        return grownCrop;
    }

    public void setGrownCrop(GrownCrop grownCrop) {
        synchronized (this) {
            this.grownCrop = grownCrop;
            // The key comes from GrownCrop.getId and is marked resolved alongside the object.
            grownCropKey = grownCrop == null ? null : grownCrop.getId();
            resolvedGrownCropKey = grownCropKey;
        }
    }

    /** Entity must be attached to a DAO session. */
    public void save() {
        if (gridDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        // insertOrReplace writes the link whether or not a row with this id exists.
        gridDao.insertOrReplace(this);
    }

    /** Entity must be attached to a DAO session. */
    public void update() {
        if (gridDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        gridDao.update(this);
    }

    /** Entity must be attached to a DAO session. */
    public void delete() {
        if (gridDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        gridDao.delete(this);
    }

}
