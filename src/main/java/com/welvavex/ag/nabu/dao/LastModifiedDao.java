/*
 * Maps LastModified records to the LAST_MODIFIED table for greenDAO, with its two java.util.Date
 * fields kept as INTEGER millisecond counts. bindValues writes an entity into a statement and the
 * two readEntity methods rebuild it from a cursor row, converting dates in both directions.
 * ENTITY_NAME is written from getTableName, LAST_MODIFIED from getModified and ORG_ID from
 * getModifiedBy, and each is read back through the matching setter. No DaoSession is kept, so
 * entities are not given a session.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.LastModified;

/** 
 * DAO for table "LAST_MODIFIED".
*/
public class LastModifiedDao extends AbstractDao<LastModified, Long> {

    public static final String TABLENAME = "LAST_MODIFIED";

    /**
     * Properties of entity LastModified.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property entityName = new Property(1, String.class, "entityName", false, "ENTITY_NAME");
        /**
         * Declared as Date properties, but the columns behind them are INTEGER and hold the value
         * of Date.getTime.
         */
        public final static Property created = new Property(2, java.util.Date.class, "created", false, "CREATED");
        public final static Property lastModified = new Property(3, java.util.Date.class, "lastModified", false, "LAST_MODIFIED");
        public final static Property orgId = new Property(4, String.class, "orgId", false, "ORG_ID");
    };

    public LastModifiedDao(DaoConfig config) {
        super(config);
    }
    
    public LastModifiedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CREATED and LAST_MODIFIED are INTEGER columns because dates are saved as millisecond
        // counts, not as text; comparisons on them therefore compare numbers.
        db.execSQL("CREATE TABLE " + constraint + "'LAST_MODIFIED' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ENTITY_NAME' TEXT," + // 1: entityName
                "'CREATED' INTEGER," + // 2: created
                "'LAST_MODIFIED' INTEGER," + // 3: lastModified
                "'ORG_ID' TEXT);"); // 4: orgId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LAST_MODIFIED'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LastModified entity) {
        // Resets every parameter to NULL so a null date or string on this entity is stored as NULL
        // and nothing from an earlier bind carries over.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String entityName = entity.getTableName();
        if (entityName != null) {
            stmt.bindString(2, entityName);
        }
 
        java.util.Date created = entity.getCreated();
        if (created != null) {
            // getTime gives milliseconds since 1970-01-01 UTC, so a date one second after that
            // instant is stored as 1000; no time zone is saved.
            stmt.bindLong(3, created.getTime());
        }
 
        java.util.Date lastModified = entity.getModified();
        if (lastModified != null) {
            stmt.bindLong(4, lastModified.getTime());
        }
 
        String orgId = entity.getModifiedBy();
        if (orgId != null) {
            stmt.bindString(5, orgId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LastModified readEntity(Cursor cursor, int offset) {
        // new Date(long) reverses getTime, so a stored 1000 comes back as the same instant one
        // second after the epoch with millisecond precision; a NULL column gives a null Date, not
        // the epoch.
        LastModified entity = new LastModified( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // entityName
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // created
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // lastModified
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // orgId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LastModified entity, int offset) {
        // Refills an existing entity in place, converting the two date columns the same way as the
        // constructor form and setting fields to null where columns are NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTableName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreated(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setModified(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setModifiedBy(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LastModified entity, long rowId) {
        // Stores the SQLite-assigned row id on the entity so it equals the new row's _id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LastModified entity) {
        // A null entity gives a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets greenDAO update existing LAST_MODIFIED rows as well as insert new ones.
        return true;
    }

}
