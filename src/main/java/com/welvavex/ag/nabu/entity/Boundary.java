/*
 * Holds one stored field boundary: a name, an encoded shape, bounding-box integers, dates and
 * flags, with to-one links to its Field through ownerId and to an Organization through kindCode. A
 * second set of setters under other names writes into the same generic fields without any
 * conversion. setDaoSession must come before getOwner, getKind, save, update or delete, which
 * otherwise throw DaoException. Each related object is loaded lazily and cached with the key it
 * was loaded for, while serverFieldId is not part of the full constructor.
 */
package com.welvavex.ag.nabu.entity;

import com.welvavex.ag.nabu.dao.BoundaryDao;
import com.welvavex.ag.nabu.dao.DaoSession;

public class Boundary {

    private Long id;
    private Double latitude;
    private Double longitude;
    private String name;
    private byte[] shape;
    private Integer sequence;
    private Integer ringCount;
    private Integer pointCount;
    private Integer priority;
    private java.util.Date updated;
    private Integer active;
    private Long ownerId;
    private String kindCode;
    /**
     * Marked transient, so Java serialization skips it, and set only through setFieldId.
     */
    private transient Long serverFieldId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BoundaryDao boundaryDao;

    /**
     * Cached owner field and kind organization, each paired with the key it was loaded for so a
     * changed ownerId or kindCode forces a reload.
     */
    private Field owner;
    private Long ownerKey;
    private Organization kind;
    private String kindKey;


    public Boundary() {
    }

    public Boundary(Long id) {
        this.id = id;
    }

    public Boundary(Long id, Double latitude, Double longitude, String name, byte[] shape, Integer sequence, Integer ringCount, Integer pointCount, Integer priority, java.util.Date updated, Integer active, Long ownerId, String kindCode) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.shape = shape;
        this.sequence = sequence;
        this.ringCount = ringCount;
        this.pointCount = pointCount;
        this.priority = priority;
        this.updated = updated;
        this.active = active;
        this.ownerId = ownerId;
        this.kindCode = kindCode;
    }

    /** Binds this entity to a DAO session. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        boundaryDao = daoSession != null ? daoSession.getBoundaryDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getShape() {
        return shape;
    }

    public void setShape(byte[] shape) {
        this.shape = shape;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public Integer getRingCount() {
        return ringCount;
    }

    public void setRingCount(Integer ringCount) {
        this.ringCount = ringCount;
    }

    public Integer getPointCount() {
        return pointCount;
    }

    public void setPointCount(Integer pointCount) {
        this.pointCount = pointCount;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public java.util.Date getUpdated() {
        return updated;
    }

    public void setUpdated(java.util.Date updated) {
        this.updated = updated;
    }

    public Integer getActive() {
        return active;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public String getKindCode() {
        return kindCode;
    }

    public void setKindCode(String kindCode) {
        this.kindCode = kindCode;
    }

    /**
     * Alias for the row id; there is no matching setter, so the id is set through setId or the
     * constructors.
     */
    public Long getLocalId() {
        return id;
    }

    /** Geometry type, for example "Polygon". */
    public String getType() {
        return name;
    }

    public void setType(String type) {
        this.name = type;
    }

    /**
     * The coordinate system code is stored in active, so setActive and setCoordinateSystem
     * overwrite each other.
     */
    public void setCoordinateSystem(Integer coordinateSystem) {
        this.active = coordinateSystem;
    }

    /**
     * Bounding box in microdegrees, in the fields BoundaryRecord.getBounds reads: sequence west,
     * ringCount east, pointCount south, priority north.
     */
    public void setMinLongitude(Integer minLongitude) {
        // Example: setMinLongitude(-123456) followed by getSequence() returns -123456; the value
        // is stored as given with no scaling.
        this.sequence = minLongitude;
    }

    public void setMaxLatitude(Integer maxLatitude) {
        this.priority = maxLatitude;
    }

    public void setMaxLongitude(Integer maxLongitude) {
        this.ringCount = maxLongitude;
    }

    public void setMinLatitude(Integer minLatitude) {
        this.pointCount = minLatitude;
    }

    /**
     * Area shares the latitude field, so getLatitude returns the area after this call.
     */
    public void setArea(Double area) {
        this.latitude = area;
    }

    /**
     * Collected date is stored in updated and read back through getUpdated.
     */
    public void setCollectedDate(java.util.Date collectedDate) {
        this.updated = collectedDate;
    }

    /** Encoded ring points. */
    public void setPoints(byte[] points) {
        this.shape = points;
    }

    /**
     * Reads ownerId, the linked local field, not the server id given to setFieldId; that value
     * comes back only from getServerFieldId.
     */
    public Long getFieldId() {
        return ownerId;
    }

    /** Server id of the field the boundary was fetched for, kept until the field is linked. */
    public void setFieldId(Long fieldId) {
        this.serverFieldId = fieldId;
    }

    public Long getServerFieldId() {
        return serverFieldId;
    }

    /** Organization key the boundary was fetched for (column ORG_ID). */
    public void setDeviceId(String deviceId) {
        // Shares kindCode with setKindCode and setKind, so getKind then loads the organization
        // with this key.
        this.kindCode = deviceId;
    }

    /** To-one relationship, resolved on first access. */
    public Field getOwner() {
        Long __key = this.ownerId;
        // Example: ownerId 7 with ownerKey null loads field 7 and records 7; repeated calls return
        // the cached field until ownerId changes, say to 9, which forces a load of field 9. equals
        // compares Long values, so separate boxed keys with the same number still match.
        if (ownerKey == null || !ownerKey.equals(__key)) {
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            Field ownerNew = (Field) daoSession.getFieldDao().load(__key);
            // The lock only makes owner and ownerKey change as a pair; the load itself runs
            // outside it.
            synchronized (this) {
                owner = ownerNew;
                ownerKey = __key;
            }
        }
        return owner;
    }

    public void setOwner(Field owner) {
        synchronized (this) {
            this.owner = owner;
            // Copies the field's id into ownerId so the column and the cached object agree; null
            // clears both.
            ownerId = owner == null ? null : owner.getId();
            ownerKey = ownerId;
        }
    }

    /** Links the stored field; a field not stored yet is linked when the boundary is saved. */
    public void setField(Field field) {
        // A null field is ignored, leaving the current owner and ownerId in place, unlike
        // setOwner(null), which clears them.
        if (field != null) {
            setOwner(field);
        }
    }

    /** To-one relationship, resolved on first access. */
    public Organization getKind() {
        String __key = this.kindCode;
        // The cache is reused only while kindKey is the same String instance as kindCode; setKind
        // makes them the same instance, so an organization set that way is returned without a
        // load.
        if (kindKey == null || kindKey != __key) {
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            Organization kindNew = (Organization) daoSession.getOrganizationDao().load(__key);
            synchronized (this) {
                kind = kindNew;
                kindKey = __key;
            }
        }
        return kind;
    }

    public void setKind(Organization kind) {
        synchronized (this) {
            this.kind = kind;
            // Takes the organization's key as kindCode; null clears the link and the column.
            kindCode = kind == null ? null : kind.getKey();
            kindKey = kindCode;
        }
    }

    /** Convenient call for the DAO's insertOrReplace(Object). Entity must be attached to an entity context. */
    public void save() {
        if (boundaryDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        boundaryDao.insertOrReplace(this);
    }

    /** Convenient call for the DAO's update(Object). Entity must be attached to an entity context. */
    public void update() {
        if (boundaryDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        boundaryDao.update(this);
    }

    /** Convenient call for the DAO's delete(Object). Entity must be attached to an entity context. */
    public void delete() {
        if (boundaryDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        boundaryDao.delete(this);
    }

}
