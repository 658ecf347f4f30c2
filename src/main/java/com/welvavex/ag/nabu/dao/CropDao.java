/*
 * Maps Crop objects to and from the CROP table for greenDAO's AbstractDao, without any custom
 * queries. The primary key here is MASTER_CROP_ID, not an _id column, and the entity's getId and
 * setId read and write it. bindValues writes four fields by position, readKey and readEntity read
 * them back by cursor offset, and attachEntity hands each loaded Crop the session.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.Crop;

/** 
 * DAO for table "CROP".
*/
public class CropDao extends AbstractDao<Crop, Long> {

    public static final String TABLENAME = "CROP";

    /**
     * Properties of entity Crop.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key Property has ordinal 0 and true as its fourth argument. Its cursor offset is 0
         * and its bind index is 1.
         */
        public final static Property masterCropId = new Property(0, Long.class, "masterCropId", true, "MASTER_CROP_ID");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property active = new Property(2, Boolean.class, "active", false, "ACTIVE");
        public final static Property orgId = new Property(3, String.class, "orgId", false, "ORG_ID");
    };

    /**
     * Null unless the two-argument constructor was used, in which case attachEntity passes the
     * session to every loaded Crop.
     */
    private DaoSession daoSession;

    public CropDao(DaoConfig config) {
        super(config);
    }
    
    public CropDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MASTER_CROP_ID is declared INTEGER PRIMARY KEY, which makes it SQLite's rowid. Inserting
        // a Crop whose key is null lets SQLite assign one.
        db.execSQL("CREATE TABLE " + constraint + "'CROP' (" + //
                "'MASTER_CROP_ID' INTEGER PRIMARY KEY ," + // 0: masterCropId
                "'NAME' TEXT," + // 1: name
                "'ACTIVE' INTEGER," + // 2: active
                "'ORG_ID' TEXT);"); // 3: orgId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CROP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Crop entity) {
        // Clearing removes values left from the last entity bound to this reused statement. Any
        // null field skipped below is then stored as NULL.
        stmt.clearBindings();
 
        // The entity's getId supplies the MASTER_CROP_ID key column, and getNotes supplies ORG_ID.
        // readEntity uses setId and setNotes for the same columns.
        Long masterCropId = entity.getId();
        if (masterCropId != null) {
            stmt.bindLong(1, masterCropId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            // true is stored as 1 and false as 0. Reading treats any non-zero value as true.
            stmt.bindLong(3, active ? 1L: 0L);
        }
 
        String orgId = entity.getNotes();
        if (orgId != null) {
            stmt.bindString(4, orgId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Crop entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at the start of this entity's columns, so only offset+0 is read.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Crop readEntity(Cursor cursor, int offset) {
        // Every column except NAME and ORG_ID is numeric. An isNull check before each one turns
        // SQL NULL into a null field.
        Crop entity = new Crop( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // masterCropId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // active
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // orgId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Crop entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setActive(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setNotes(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Crop entity, long rowId) {
        // The rowid SQLite reports for the insert is the MASTER_CROP_ID value, so setId records it
        // as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Crop entity) {
        // Gives null for a null entity instead of failing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
