/*
 * Maps RecordTimings entities to the RECORD_TIMINGS table through greenDAO's AbstractDao, with a
 * Long key in _id. Start and end times are java.util.Date on the entity but are stored as INTEGER
 * milliseconds since the epoch. bindValues converts them with getTime, and both readEntity methods
 * wrap the stored number in a new Date. The column order, Property ordinals, bind indices and
 * cursor offsets must stay aligned. queryByRecordAttribute lists the timings whose
 * RECORD_ATTRIBUTE_ID equals a given value, through one query that is built on first use and then
 * reused.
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

import com.welvavex.ag.nabu.entity.RecordTimings;

import java.util.List;

/** 
 * DAO for table "RECORD_TIMINGS".
*/
public class RecordTimingsDao extends AbstractDao<RecordTimings, Long> {

    public static final String TABLENAME = "RECORD_TIMINGS";

    /**
     * Properties of entity RecordTimings.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Declared as Date, but the column behind it is INTEGER, so query conditions on it compare
         * epoch milliseconds.
         */
        public final static Property startTime = new Property(1, java.util.Date.class, "startTime", false, "START_TIME");
        public final static Property endTime = new Property(2, java.util.Date.class, "endTime", false, "END_TIME");
        public final static Property recordAttributeId = new Property(3, Long.class, "recordAttributeId", false, "RECORD_ATTRIBUTE_ID");
    };

    private DaoSession daoSession;

    /**
     * Built on the first queryByRecordAttribute call and reused afterwards; the build is guarded
     * by synchronizing on this DAO.
     */
    private Query<RecordTimings> recordAttributeIdQuery;

    public RecordTimingsDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The stored session is handed to each entity in attachEntity; it is null if the one-argument
     * constructor was used.
     */
    public RecordTimingsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is kept and no error is raised.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'RECORD_TIMINGS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'START_TIME' INTEGER," + // 1: startTime
                "'END_TIME' INTEGER," + // 2: endTime
                "'RECORD_ATTRIBUTE_ID' INTEGER);"); // 3: recordAttributeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RECORD_TIMINGS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RecordTimings entity) {
        // Clearing first makes a null time or key below end up as SQL NULL rather than a value
        // left from a previous entity.
        stmt.clearBindings();
 
        Long id = entity.getKey();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        java.util.Date startTime = entity.getStartTime();
        if (startTime != null) {
            // getTime gives epoch milliseconds, so a Date one second after the epoch is stored as
            // 1000.
            stmt.bindLong(2, startTime.getTime());
        }
 
        java.util.Date endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(3, endTime.getTime());
        }
 
        // The value from getRecordAttributeKey is what queryByRecordAttribute later matches in
        // RECORD_ATTRIBUTE_ID.
        Long recordAttributeId = entity.getRecordAttributeKey();
        if (recordAttributeId != null) {
            stmt.bindLong(4, recordAttributeId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(RecordTimings entity) {
        super.attachEntity(entity);
        entity.attachDao(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RecordTimings readEntity(Cursor cursor, int offset) {
        // With offset 0, a stored START_TIME of 1000 becomes a new Date one second after the
        // epoch; a NULL column gives null instead of a Date at zero.
        RecordTimings entity = new RecordTimings( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // startTime
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // endTime
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // recordAttributeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RecordTimings entity, int offset) {
        // Refills an existing entity in place with the same conversions as the constructor form,
        // creating fresh Date objects for both times.
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStartTime(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setEndTime(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setRecordAttributeKey(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RecordTimings entity, long rowId) {
        // rowId is the rowid SQLite assigned on insert; writing it to the entity lets later
        // updates and deletes find the row.
        entity.setKey(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RecordTimings entity) {
        if(entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Returns the timings of the given record attribute. */
    public List<RecordTimings> queryByRecordAttribute(Long recordAttributeId) {
        synchronized (this) {
            if (recordAttributeIdQuery == null) {
                QueryBuilder<RecordTimings> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; each call sets the real value below.
                queryBuilder.where(Properties.recordAttributeId.eq(null));
                recordAttributeIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own instance, so the setParameter call
        // does not race with other threads using the cached query.
        Query<RecordTimings> query = recordAttributeIdQuery.forCurrentThread();
        query.setParameter(0, recordAttributeId);
        return query.list();
    }

}
