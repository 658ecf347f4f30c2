/*
 * Maps Organization objects to ORGANIZATION rows through greenDAO's AbstractDao hooks. The rows
 * are keyed by a text ORG_ID rather than a row id. bindValues writes the key, name and active
 * flag, the readEntity methods rebuild objects from cursor rows, and the DaoSession from the
 * second constructor is handed to each attached entity's attachDao. Because the key is text, the
 * caller sets it before insert and it is never taken from SQLite.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.Organization;

/** 
 * DAO for table "ORGANIZATION".
*/
public class OrganizationDao extends AbstractDao<Organization, String> {

    public static final String TABLENAME = "ORGANIZATION";

    /**
     * Properties of entity Organization.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The primary key maps to ORG_ID, not _id, and is a String, matching the DAO's String key
         * type.
         */
        public final static Property key = new Property(0, String.class, "key", true, "ORG_ID");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        /**
         * SQLite has no boolean type, so this flag is stored as INTEGER 1 or 0.
         */
        public final static Property active = new Property(2, Boolean.class, "active", false, "ACTIVE");
    };

    /**
     * Null when the one-argument constructor is used.
     */
    private DaoSession daoSession;

    public OrganizationDao(DaoConfig config) {
        super(config);
    }
    
    public OrganizationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // A TEXT PRIMARY KEY is not a rowid alias, so with NOT NULL an insert without a key is
        // rejected instead of being given one.
        db.execSQL("CREATE TABLE " + constraint + "'ORGANIZATION' (" + //
                "'ORG_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "'NAME' TEXT," + // 1: name
                "'ACTIVE' INTEGER);"); // 2: active
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ORGANIZATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Organization entity) {
        // Clearing keeps the previous entity's values out of columns whose field is null now.
        stmt.clearBindings();
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            // true binds 1 and false binds 0, while a null active leaves the column NULL.
            stmt.bindLong(3, active ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Organization entity) {
        super.attachEntity(entity);
        // The session is passed through attachDao, not attachSession.
        entity.attachDao(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read as a string, and NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Organization readEntity(Cursor cursor, int offset) {
        // active becomes true for any non-zero value such as 1 or 2, false for 0, and null when
        // the column is NULL.
        Organization entity = new Organization( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0 // active
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Organization entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setActive(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Organization entity, long rowId) {
        // rowId is ignored, because the text key the caller set is already the row's key and is
        // returned unchanged.
        return entity.getKey();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Organization entity) {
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
