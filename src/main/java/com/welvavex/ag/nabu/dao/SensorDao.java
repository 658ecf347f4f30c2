/*
 * Maps Position entities to rows of the eleven-column SENSOR table through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, bindValues writes an entity into a statement, and
 * the two readEntity methods read it back from a cursor. The Properties ordinal of a column is
 * also its cursor offset, and its bind slot is that ordinal plus one. The session is passed only
 * to the superclass; there is no attachEntity override here, so this class gives loaded entities
 * no session reference.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.Position;

/** 
 * DAO for table "SENSOR".
*/
public class SensorDao extends AbstractDao<Position, Long> {

    public static final String TABLENAME = "SENSOR";

    /**
     * Properties of entity Position.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals run from 0 for id to 10 for note and must match the column order in
         * createTable.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property code = new Property(2, String.class, "code", false, "CODE");
        public final static Property source = new Property(3, String.class, "source", false, "SOURCE");
        /**
         * count is an Integer on the entity but stored in an INTEGER column, which SQLite holds as
         * a 64-bit value.
         */
        public final static Property count = new Property(4, Integer.class, "count", false, "COUNT");
        /**
         * latitude, longitude, altitude and speed are Doubles stored in REAL columns.
         */
        public final static Property latitude = new Property(5, Double.class, "latitude", false, "LATITUDE");
        public final static Property longitude = new Property(6, Double.class, "longitude", false, "LONGITUDE");
        public final static Property altitude = new Property(7, Double.class, "altitude", false, "ALTITUDE");
        public final static Property speed = new Property(8, Double.class, "speed", false, "SPEED");
        public final static Property status = new Property(9, String.class, "status", false, "STATUS");
        public final static Property note = new Property(10, String.class, "note", false, "NOTE");
    };

    public SensorDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes to AbstractDao only; no field keeps it, unlike DAOs that override
     * attachEntity.
     */
    public SensorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does not fail when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // This column order sets the cursor offsets that readEntity uses, so a new column has to
        // be added in the same position in Properties, bindValues and both readEntity methods.
        db.execSQL("CREATE TABLE " + constraint + "'SENSOR' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'CODE' TEXT," + // 2: code
                "'SOURCE' TEXT," + // 3: source
                "'COUNT' INTEGER," + // 4: count
                "'LATITUDE' REAL," + // 5: latitude
                "'LONGITUDE' REAL," + // 6: longitude
                "'ALTITUDE' REAL," + // 7: altitude
                "'SPEED' REAL," + // 8: speed
                "'STATUS' TEXT," + // 9: status
                "'NOTE' TEXT);"); // 10: note
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SENSOR'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Position entity) {
        // Clearing matters because the statement is reused: a slot skipped for a null field would
        // otherwise keep an earlier entity's value. A cleared, unbound slot is written as NULL.
        stmt.clearBindings();
 
        // A null id leaves slot 1 unbound, so SQLite assigns a new rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(4, source);
        }
 
        // bindLong widens the Integer to long; readEntity narrows it back with getInt, so values
        // outside the int range would not survive the round trip.
        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(5, count);
        }
 
        // A missing coordinate is left as NULL rather than being bound as 0.0, which would be a
        // valid latitude.
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(6, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(7, longitude);
        }
 
        Double altitude = entity.getAltitude();
        if (altitude != null) {
            stmt.bindDouble(8, altitude);
        }
 
        Double speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindDouble(9, speed);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(10, status);
        }
 
        // note takes slot 11, the last of the eleven slots, matching ordinal 10.
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(11, note);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row; with offset 2, id comes from
        // column 2 and note from column 12.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Position readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull before it is read, so NULL columns become null fields
        // instead of numeric or empty values.
        Position entity = new Position( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // code
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // source
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // count
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // latitude
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // longitude
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // altitude
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // speed
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // status
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // note
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Position entity, int offset) {
        // Refreshes an existing instance in place; a column that is now NULL sets the field to
        // null instead of leaving the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSource(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCount(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setLatitude(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setLongitude(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setAltitude(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setSpeed(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setStatus(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setNote(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Position entity, long rowId) {
        // Writes the rowid returned by the insert into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Position entity) {
        // Returns null for a null entity and for one that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows AbstractDao to update existing rows and refresh loaded entities.
        return true;
    }

}
