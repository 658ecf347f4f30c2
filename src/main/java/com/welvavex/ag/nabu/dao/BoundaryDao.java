/*
 * Stores Boundary objects in the BOUNDARY table through greenDAO's AbstractDao, keyed by _id. Rows
 * combine coordinates, a name, a binary SHAPE blob, integer counters, an UPDATED timestamp held as
 * epoch milliseconds, a FIELD_ID and an ORG_ID, in one order shared by Properties, createTable,
 * bindValues and both readEntity overloads. Inserts copy the generated rowid back, attachEntity
 * hands entities the DaoSession, and two lazily built, cached queries select rows by FIELD_ID or
 * by ORG_ID.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.Boundary;

import java.util.List;

/** 
 * DAO for table "BOUNDARY".
*/
public class BoundaryDao extends AbstractDao<Boundary, Long> {

    public static final String TABLENAME = "BOUNDARY";

    /**
     * Properties of entity Boundary.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is also the cursor offset and one less than the bind position, e.g.
         * updatedProperty is ordinal 9, read at offset + 9 and bound at index 10.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property latitudeProperty = new Property(1, Double.class, "latitude", false, "LATITUDE");
        public final static Property longitudeProperty = new Property(2, Double.class, "longitude", false, "LONGITUDE");
        public final static Property nameProperty = new Property(3, String.class, "name", false, "NAME");
        /**
         * Raw bytes stored as a BLOB and handed back by getBlob without conversion.
         */
        public final static Property shapeProperty = new Property(4, byte[].class, "shape", false, "SHAPE");
        public final static Property sequenceProperty = new Property(5, Integer.class, "sequence", false, "SEQUENCE");
        public final static Property ringCountProperty = new Property(6, Integer.class, "ringCount", false, "RING_COUNT");
        public final static Property pointCountProperty = new Property(7, Integer.class, "pointCount", false, "POINT_COUNT");
        public final static Property priorityProperty = new Property(8, Integer.class, "priority", false, "PRIORITY");
        /**
         * A Date kept in an INTEGER column as milliseconds since the epoch.
         */
        public final static Property updatedProperty = new Property(9, java.util.Date.class, "updated", false, "UPDATED");
        /**
         * An Integer here, not a Boolean, so any stored number comes back unchanged.
         */
        public final static Property activeProperty = new Property(10, Integer.class, "active", false, "ACTIVE");
        public final static Property fieldIdProperty = new Property(11, Long.class, "fieldId", false, "FIELD_ID");
        public final static Property orgIdProperty = new Property(12, String.class, "orgId", false, "ORG_ID");
    };

    /**
     * Passed to entities in attachEntity; null with the one-argument constructor.
     */
    private DaoSession daoSession;

    /**
     * Built on first use and reused for the life of this DAO instance.
     */
    private Query<Boundary> fieldIdQuery;
    private Query<Boundary> orgIdQuery;

    public BoundaryDao(DaoConfig config) {
        super(config);
    }
    
    public BoundaryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is the rowid, so rows inserted without an id get one
        // assigned.
        db.execSQL("CREATE TABLE " + constraint + "'BOUNDARY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'LATITUDE' REAL," + // 1: latitude
                "'LONGITUDE' REAL," + // 2: longitude
                "'NAME' TEXT," + // 3: name
                "'SHAPE' BLOB," + // 4: shape
                "'SEQUENCE' INTEGER," + // 5: sequence
                "'RING_COUNT' INTEGER," + // 6: ringCount
                "'POINT_COUNT' INTEGER," + // 7: pointCount
                "'PRIORITY' INTEGER," + // 8: priority
                "'UPDATED' INTEGER," + // 9: updated
                "'ACTIVE' INTEGER," + // 10: active
                "'FIELD_ID' INTEGER," + // 11: fieldId
                "'ORG_ID' TEXT);"); // 12: orgId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BOUNDARY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Boundary entity) {
        // The statement is reused across inserts, so clearing first keeps a null field as SQL
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(2, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(3, longitude);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        // The array is bound as the SHAPE blob.
        byte[] shape = entity.getShape();
        if (shape != null) {
            stmt.bindBlob(5, shape);
        }
 
        Integer sequence = entity.getSequence();
        if (sequence != null) {
            stmt.bindLong(6, sequence);
        }
 
        Integer ringCount = entity.getRingCount();
        if (ringCount != null) {
            stmt.bindLong(7, ringCount);
        }
 
        Integer pointCount = entity.getPointCount();
        if (pointCount != null) {
            stmt.bindLong(8, pointCount);
        }
 
        Integer priority = entity.getPriority();
        if (priority != null) {
            stmt.bindLong(9, priority);
        }
 
        java.util.Date updated = entity.getUpdated();
        if (updated != null) {
            // getTime() stores the Date as epoch milliseconds, e.g. one second after the epoch is
            // stored as 1000; readEntity turns it back with new Date(long).
            stmt.bindLong(10, updated.getTime());
        }
 
        Integer active = entity.getActive();
        if (active != null) {
            stmt.bindLong(11, active);
        }
 
        // FIELD_ID is written from getOwnerId and read back through setOwnerId at offset 11.
        Long fieldId = entity.getOwnerId();
        if (fieldId != null) {
            stmt.bindLong(12, fieldId);
        }
 
        // ORG_ID is written from getKindCode and read back through setKindCode at offset 12.
        String orgId = entity.getKindCode();
        if (orgId != null) {
            stmt.bindString(13, orgId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Boundary entity) {
        super.attachEntity(entity);
        // Runs after the base class and gives the entity this DAO's session.
        entity.setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at the row's start offset, null for a NULL _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Boundary readEntity(Cursor cursor, int offset) {
        // Reads offsets 0 to 12 in constructor order; offset 9 is wrapped in a new Date, and every
        // column is checked with isNull so NULL becomes null.
        Boundary entity = new Boundary( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1), // latitude
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // longitude
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4), // shape
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // sequence
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // ringCount
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // pointCount
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // priority
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // updated
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // active
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // fieldId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // orgId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Boundary entity, int offset) {
        // Refills an existing Boundary with the same offsets and conversions as the constructing
        // overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLatitude(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setLongitude(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setShape(cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4));
        entity.setSequence(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setRingCount(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setPointCount(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setPriority(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setUpdated(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setActive(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setOwnerId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setKindCode(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Boundary entity, long rowId) {
        // A boundary inserted with a null id then holds the rowid SQLite returned.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Boundary entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true allows the base class to run updates on Boundary rows.
        return true;
    }

    /** Returns the boundaries of the given field. */
    public List<Boundary> queryByFieldId(Long fieldId) {
        // Only the build is locked, so racing first calls cannot both create and store a query.
        synchronized (this) {
            if (fieldIdQuery == null) {
                QueryBuilder<Boundary> queryBuilder = queryBuilder();
                // eq(null) leaves parameter slot 0 as a placeholder that setParameter fills on
                // each call.
                queryBuilder.where(Properties.fieldIdProperty.eq(null));
                fieldIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so the parameter set next stays local
        // to this call.
        Query<Boundary> query = fieldIdQuery.forCurrentThread();
        // A null fieldId compares as FIELD_ID = NULL, which matches nothing, so the list is empty.
        query.setParameter(0, fieldId);
        return query.list();
    }

    /** Returns the boundaries of the given organization. */
    public List<Boundary> queryByOrganization(String orgId) {
        // Same lazy build and per-thread copy as queryByFieldId, filtering on the ORG_ID text
        // column.
        synchronized (this) {
            if (orgIdQuery == null) {
                QueryBuilder<Boundary> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.orgIdProperty.eq(null));
                orgIdQuery = queryBuilder.build();
            }
        }
        Query<Boundary> query = orgIdQuery.forCurrentThread();
        // A null orgId matches no rows, for the same reason as in queryByFieldId.
        query.setParameter(0, orgId);
        return query.list();
    }

}
