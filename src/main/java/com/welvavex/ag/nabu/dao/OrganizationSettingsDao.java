/*
 * Maps Currency2 objects, each a numeric key with code, name and description text, to rows of
 * ORGANIZATION_SETTINGS through greenDAO's AbstractDao hooks. bindValues writes the four fields,
 * the readEntity methods rebuild or refresh objects from cursor rows, and updateKeyAfterInsert
 * stores the row id SQLite assigned through setKey. No DaoSession is kept and attachEntity is not
 * overridden, so entities loaded here get no session.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.Currency2;

/** 
 * DAO for table "ORGANIZATION_SETTINGS".
*/
public class OrganizationSettingsDao extends AbstractDao<Currency2, Long> {

    public static final String TABLENAME = "ORGANIZATION_SETTINGS";

    /**
     * Properties of entity Currency2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals must match the createTable column order and the bind positions minus one in
         * bindValues.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property code = new Property(1, String.class, "code", false, "CODE");
        public final static Property name = new Property(2, String.class, "name", false, "NAME");
        public final static Property description = new Property(3, String.class, "description", false, "DESCRIPTION");
    };

    public OrganizationSettingsDao(DaoConfig config) {
        super(config);
    }
    
    public OrganizationSettingsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id, as INTEGER PRIMARY KEY, takes SQLite's rowid when no key is bound, and the other
        // columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "'ORGANIZATION_SETTINGS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CODE' TEXT," + // 1: code
                "'NAME' TEXT," + // 2: name
                "'DESCRIPTION' TEXT);"); // 3: description
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ORGANIZATION_SETTINGS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Currency2 entity) {
        // Clearing makes each null field below go in as NULL rather than as the previous entity's
        // value.
        stmt.clearBindings();
 
        // The entity's key, read with getKey and written back with setKey, is stored in _id.
        Long id = entity.getKey();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String code = entity.getCode();
        if (code != null) {
            // Positions 2 to 4 follow column ordinals 1 to 3 in the same order.
            stmt.bindString(2, code);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id at the offset gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Currency2 readEntity(Cursor cursor, int offset) {
        // For example, a row (3, 'ABC', NULL, NULL) yields key 3, code "ABC", and null name and
        // description.
        Currency2 entity = new Currency2( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // code
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // description
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Currency2 entity, int offset) {
        // Refreshes an existing object in place, with the same null checks as the constructor
        // path.
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Currency2 entity, long rowId) {
        // After this the stored key equals the rowid of the inserted row.
        entity.setKey(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Currency2 entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true permits updates by key.
        return true;
    }

}
