/*
 * Maps rows of the ASSET_STATUS table to AssetStatus entities through greenDAO's AbstractDao, plus
 * a deep read path that left-joins each row to ORGANIZATION on ORG_ID. Writes pass through
 * bindValues, which binds twelve columns by 1-based index, and reads pass through readEntity,
 * which reads the same columns in the same order at 0-based offsets from a start offset. The
 * Properties ordinals, the CREATE TABLE column order, the bind indexes and the cursor offsets must
 * all agree, or values land in the wrong columns. The deep methods share one cached select string
 * and call the session's organization DAO.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.AssetStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 
 * DAO for table "ASSET_STATUS".
*/
public class AssetStatusDao extends AbstractDao<AssetStatus, Long> {

    public static final String TABLENAME = "ASSET_STATUS";

    /**
     * Properties of entity AssetStatus.
     */
    public static class Properties {
        /**
         * The first argument is the column's ordinal, equal to its cursor offset and one less than
         * its bind index; true marks this as the primary key.
         */
        public final static Property AssetId = new Property(0, Long.class, "assetID", true, "ASSET_ID");
        /**
         * Declared as a Date but stored in an INTEGER column as epoch milliseconds, converted in
         * bindValues and readEntity.
         */
        public final static Property UpdatedUtc = new Property(1, java.util.Date.class, "updatedUTC", false, "UPDATED_UTC");
        public final static Property Latitude = new Property(2, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(3, Double.class, "longitude", false, "LONGITUDE");
        public final static Property Speed = new Property(4, Double.class, "speed", false, "SPEED");
        public final static Property Heading = new Property(5, Double.class, "heading", false, "HEADING");
        public final static Property Status = new Property(6, String.class, "status", false, "STATUS");
        public final static Property EngineHours = new Property(7, Double.class, "engineHours", false, "ENGINE_HOURS");
        public final static Property AppliedOffset = new Property(8, Double.class, "appliedOffset", false, "APPLIED_OFFSET");
        public final static Property AlarmCount = new Property(9, Double.class, "alarmCount", false, "ALARM_COUNT");
        public final static Property ServerId = new Property(10, Long.class, "serverId", false, "SERVER_ID");
        public final static Property OrgId = new Property(11, String.class, "orgId", false, "ORG_ID");
    };

    private String selectSql;

    private DaoSession daoSession;


    /**
     * Leaves daoSession null, so attachEntity hands entities a null session and the deep methods
     * cannot run.
     */
    public AssetStatusDao(DaoConfig config) {
        super(config);
    }
    
    public AssetStatusDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space keeps the SQL valid once the table name is appended.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite an INTEGER PRIMARY KEY column is the rowid, so inserting with no ASSET_ID
        // bound lets the database choose one, which updateKeyAfterInsert then copies back.
        db.execSQL("CREATE TABLE " + constraint + "'ASSET_STATUS' (" + //
                "'ASSET_ID' INTEGER PRIMARY KEY ," + // 0: assetID
                "'UPDATED_UTC' INTEGER," + // 1: updatedUTC
                "'LATITUDE' REAL," + // 2: latitude
                "'LONGITUDE' REAL," + // 3: longitude
                "'SPEED' REAL," + // 4: speed
                "'HEADING' REAL," + // 5: heading
                "'STATUS' TEXT," + // 6: status
                "'ENGINE_HOURS' REAL," + // 7: engineHours
                "'APPLIED_OFFSET' REAL," + // 8: appliedOffset
                "'ALARM_COUNT' REAL," + // 9: alarmCount
                "'SERVER_ID' INTEGER," + // 10: serverId
                "'ORG_ID' TEXT);"); // 11: orgId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ASSET_STATUS'";
        db.execSQL(sql);
    }

    /** Binds the entity's non-null values to the statement. */
    @Override
    protected void bindValues(SQLiteStatement stmt, AssetStatus entity) {
        // A null field skips its bind call, so the statement must be cleared first or that slot
        // would keep the value bound for the previous entity.
        stmt.clearBindings();
 
        // Bind index is ordinal plus one: ASSET_ID ordinal 0 binds at 1, ORG_ID ordinal 11 binds
        // at 12.
        Long assetID = entity.getId();
        if (assetID != null) {
            stmt.bindLong(1, assetID);
        }
 
        java.util.Date updatedUTC = entity.getDate();
        if (updatedUTC != null) {
            // Stored as milliseconds; readEntity rebuilds it with new Date(long), so Date(1000)
            // round-trips as 1000.
            stmt.bindLong(2, updatedUTC.getTime());
        }
 
        // Slots 3 to 10 are filled from getMinimum, getMaximum, getAverage, getTotal, getNote,
        // getWeight, getHeight and getDepth in that order, and readEntity writes back through the
        // matching setters, so the two lists must change together.
        Double latitude = entity.getMinimum();
        if (latitude != null) {
            stmt.bindDouble(3, latitude);
        }
 
        Double longitude = entity.getMaximum();
        if (longitude != null) {
            stmt.bindDouble(4, longitude);
        }
 
        Double speed = entity.getAverage();
        if (speed != null) {
            stmt.bindDouble(5, speed);
        }
 
        Double heading = entity.getTotal();
        if (heading != null) {
            stmt.bindDouble(6, heading);
        }
 
        String status = entity.getNote();
        if (status != null) {
            stmt.bindString(7, status);
        }
 
        Double engineHours = entity.getWeight();
        if (engineHours != null) {
            stmt.bindDouble(8, engineHours);
        }
 
        Double appliedOffset = entity.getHeight();
        if (appliedOffset != null) {
            stmt.bindDouble(9, appliedOffset);
        }
 
        Double alarmCount = entity.getDepth();
        if (alarmCount != null) {
            stmt.bindDouble(10, alarmCount);
        }
 
        // SERVER_ID comes from getSortOrder and ORG_ID from getStatusCode; ORG_ID is also the join
        // key used by getSelectSql.
        Long serverId = entity.getSortOrder();
        if (serverId != null) {
            stmt.bindLong(11, serverId);
        }
 
        String orgId = entity.getStatusCode();
        if (orgId != null) {
            stmt.bindString(12, orgId);
        }
    }

    /** Attaches the entity and hands it the session. */
    @Override
    protected void attachEntity(AssetStatus entity) {
        super.attachEntity(entity);
        // Runs after the base attach so each attached entity can reach the session.
        entity.setDaoSession(daoSession);
    }

    /** Reads the primary key at the given offset. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the same reader work on joined rows where this entity's columns do not
        // start at zero.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Reads a new entity from the given offset. */
    @Override
    public AssetStatus readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order, and each isNull check keeps a SQL NULL as a
        // null wrapper instead of a primitive value.
        AssetStatus entity = new AssetStatus( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // assetID
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // updatedUTC
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // latitude
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // longitude
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // speed
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // heading
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // status
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // engineHours
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // appliedOffset
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // alarmCount
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // serverId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // orgId
        );
        return entity;
    }
     
    /** Reads the row at the given offset into an existing entity. */
    @Override
    public void readEntity(Cursor cursor, AssetStatus entity, int offset) {
        // Every field is assigned, null included, so no value from the entity's previous state
        // survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setMinimum(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setMaximum(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setAverage(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setTotal(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setNote(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWeight(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setHeight(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setDepth(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setSortOrder(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setStatusCode(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** Stores the inserted row id as the entity's key. */
    @Override
    protected Long updateKeyAfterInsert(AssetStatus entity, long rowId) {
        // Because ASSET_ID is the rowid, the returned row id is the new primary key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** Returns the entity's key, or null for no entity. */
    @Override
    public Long getKey(AssetStatus entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Needs the session constructor, since daoSession is dereferenced here and in loadCurrent. The
     * SQL is built once and cached. Its trailing space lets loadDeep append "WHERE " and queryDeep
     * append its clause directly.
     */
    protected String getSelectSql() {
        if (selectSql == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // T's twelve columns come first, so the organization columns start at index 12, the
            // offset loadCurrent uses.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getOrganizationDao().getAllColumns());
            builder.append(" FROM ASSET_STATUS T");
            // The LEFT JOIN keeps status rows whose ORG_ID is null or unmatched; their
            // organization columns are then all NULL.
            builder.append(" LEFT JOIN ORGANIZATION T0 ON T.'ORG_ID'=T0.'ORG_ID'");
            builder.append(' ');
            selectSql = builder.toString();
        }
        return selectSql;
    }
    
    /** Reads the entity and its joined organization from the current row. */
    protected AssetStatus loadCurrent(Cursor cursor, boolean lock) {
        // The lock flag passes through: loadDeep sends true, while loadAllDeepFromCursor sends
        // false because it already holds the identity scope lock.
        AssetStatus entity = loadCurrent(cursor, 0, lock);
        // The organization is read starting at offset getAllColumns().length. This holds only while
        // getSelectSql lists T's columns before T0's.
        int offset = getAllColumns().length;
        // The organization read from the T0 columns is passed to setStatus.
        entity.setStatus(loadCurrentOther(daoSession.getOrganizationDao(), cursor, offset));

        return entity;    
    }

    public AssetStatus loadDeep(Long key) {
        // Fails unless the entity has exactly one primary key column, since the key is bound as a
        // single argument.
        assertSinglePk();
        // A null key skips the query and returns null.
        if(key != null) {
            StringBuilder builder = new StringBuilder(getSelectSql());
            builder.append("WHERE ");
            // Appends an equality test on T's key column with a placeholder; key 42 is then bound
            // as the string "42".
            SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
            String sql = builder.toString();

            Cursor cursor = null;
            cursor = db.rawQuery(sql, new String[]{key.toString()});

            try {
                if (cursor.moveToFirst()) {
                    // isLast right after moveToFirst means exactly one row; two matches throw with
                    // the count 2.
                    if (cursor.isLast()) {
                        return loadCurrent(cursor, true);
                    } else {
                        throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
                    }
                } else {
                    return null;
                }
            } finally {
                // Runs on the return, the null result and the exception alike, so the cursor is
                // closed on every exit.
                cursor.close();
            } 
        }
        return null;   
    }

    /**
     * The caller keeps ownership of the cursor; this method never closes it. An empty cursor
     * returns an empty list and never calls identityScope.
     */
    public List<AssetStatus> loadAllDeepFromCursor(Cursor cursor) {
        // The count sizes the list and the identity scope reservation up front.
        int count = cursor.getCount();
        List<AssetStatus> list = new ArrayList<>(count);

        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            } 
            try {
                do {
                    list.add(loadCurrent(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // This runs in finally, so identityScope.unlock() always follows
                // identityScope.lock(), even when a row fails to load.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }

    /**
     * Closes the cursor even when loading a row throws.
     */
    protected List<AssetStatus> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }    
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<AssetStatus> queryDeep(String where, String... selectionArgs) {
        // The clause follows the cached trailing space, so the caller writes the keyword, for
        // example "WHERE T.'STATUS'=?" with one argument, and may qualify columns with T or T0.
        String sql = getSelectSql() + where;
        return loadDeepAllAndCloseCursor(db.rawQuery(sql, selectionArgs));
    }
    
}
