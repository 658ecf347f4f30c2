/*
 * Stores AssetMake objects in the ASSET_MAKE table through greenDAO's AbstractDao, keyed by a Long
 * in the ASSET_MAKE_ID column. Code, name and org id follow the key in one order shared by
 * Properties, createTable, bindValues and both readEntity overloads. The rowid from an insert is
 * written back into the entity, and entities get the DaoSession through attachEntity.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.AssetMake;

/** 
 * DAO for table "ASSET_MAKE".
*/
public class AssetMakeDao extends AbstractDao<AssetMake, Long> {

    public static final String TABLENAME = "ASSET_MAKE";

    /**
     * Properties of entity AssetMake.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key column here is ASSET_MAKE_ID rather than _id; Properties.id refers to it, so
         * queries on Properties.id target that column.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "ASSET_MAKE_ID");
        public final static Property code = new Property(1, String.class, "code", false, "CODE");
        public final static Property name = new Property(2, String.class, "name", false, "NAME");
        public final static Property orgId = new Property(3, String.class, "orgId", false, "ORG_ID");
    };

    /**
     * Passed on in attachEntity; null when the one-argument constructor is used.
     */
    private DaoSession daoSession;

    public AssetMakeDao(DaoConfig config) {
        super(config);
    }
    
    public AssetMakeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ASSET_MAKE_ID as INTEGER PRIMARY KEY is the rowid, so an insert with no id gets one
        // assigned.
        db.execSQL("CREATE TABLE " + constraint + "'ASSET_MAKE' (" + //
                "'ASSET_MAKE_ID' INTEGER PRIMARY KEY ," + // 0: id
                "'CODE' TEXT," + // 1: code
                "'NAME' TEXT," + // 2: name
                "'ORG_ID' TEXT);"); // 3: orgId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ASSET_MAKE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AssetMake entity) {
        // Clearing the reused statement leaves any null field as SQL NULL on this insert.
        stmt.clearBindings();
 
        // A null id stays unbound and SQLite supplies the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(2, code);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String orgId = entity.getOrgId();
        if (orgId != null) {
            stmt.bindString(4, orgId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(AssetMake entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at the row's start offset, null when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AssetMake readEntity(Cursor cursor, int offset) {
        // Offsets 0 to 3 feed the constructor as id, code, name and orgId, with NULL columns
        // becoming null.
        AssetMake entity = new AssetMake( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // code
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // orgId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AssetMake entity, int offset) {
        // Same mapping as the constructor path, written into an existing object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOrgId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AssetMake entity, long rowId) {
        // After inserting with a null id, the entity holds the rowid SQLite chose.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AssetMake entity) {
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
        // true allows updates on AssetMake rows through the base class.
        return true;
    }

}
