/*
 * Stores AssetIcon objects in the ASSET_ICON table through greenDAO's AbstractDao, keyed by _id.
 * Each row holds a URL, a make code, an org id, a text type id and a numeric make id, in one order
 * shared by Properties, createTable, bindValues and both readEntity overloads. The rowid from an
 * insert is copied back into the entity, and entities get the DaoSession through attachEntity. No
 * custom queries are defined.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.AssetIcon;

/** 
 * DAO for table "ASSET_ICON".
*/
public class AssetIconDao extends AbstractDao<AssetIcon, Long> {

    public static final String TABLENAME = "ASSET_ICON";

    /**
     * Properties of entity AssetIcon.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property url = new Property(1, String.class, "url", false, "URL");
        public final static Property makeCode = new Property(2, String.class, "makeCode", false, "MAKE_CODE");
        public final static Property orgId = new Property(3, String.class, "orgId", false, "ORG_ID");
        /**
         * Unlike MAKE_ID, TYPE_ID is held as a String and stored in a TEXT column, so comparisons
         * against it are text comparisons.
         */
        public final static Property typeId = new Property(4, String.class, "typeId", false, "TYPE_ID");
        public final static Property makeId = new Property(5, Long.class, "makeId", false, "MAKE_ID");
    };

    /**
     * Handed to entities in attachEntity; null when the one-argument constructor is used.
     */
    private DaoSession daoSession;

    public AssetIconDao(DaoConfig config) {
        super(config);
    }
    
    public AssetIconDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With IF NOT EXISTS omitted, execSQL throws if ASSET_ICON already exists.
        db.execSQL("CREATE TABLE " + constraint + "'ASSET_ICON' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'URL' TEXT," + // 1: url
                "'MAKE_CODE' TEXT," + // 2: makeCode
                "'ORG_ID' TEXT," + // 3: orgId
                "'TYPE_ID' TEXT," + // 4: typeId
                "'MAKE_ID' INTEGER);"); // 5: makeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ASSET_ICON'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AssetIcon entity) {
        // The insert statement is reused, so bindings are cleared first and any null field ends up
        // as SQL NULL.
        stmt.clearBindings();
 
        // Position 1 is _id; a null id stays unbound so SQLite picks the rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
 
        String makeCode = entity.getMakeCode();
        if (makeCode != null) {
            stmt.bindString(3, makeCode);
        }
 
        String orgId = entity.getOrgId();
        if (orgId != null) {
            stmt.bindString(4, orgId);
        }
 
        // Bound with bindString to match the TEXT column type.
        String typeId = entity.getTypeId();
        if (typeId != null) {
            stmt.bindString(5, typeId);
        }
 
        // Bound with bindLong into the INTEGER column at position 6.
        Long makeId = entity.getMakeId();
        if (makeId != null) {
            stmt.bindLong(6, makeId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(AssetIcon entity) {
        super.attachEntity(entity);
        // Runs after the base class's handling and hands the entity this DAO's session.
        entity.setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key at the row's start offset, returning null for a NULL _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AssetIcon readEntity(Cursor cursor, int offset) {
        // Reads offsets 0 to 5 in constructor order; offset 4 is read as a string and offset 5 as
        // a long, matching the column types.
        AssetIcon entity = new AssetIcon( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // makeCode
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // orgId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // typeId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // makeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AssetIcon entity, int offset) {
        // Applies the same offset-to-field mapping to an existing object in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMakeCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOrgId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTypeId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMakeId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AssetIcon entity, long rowId) {
        // An icon inserted with a null id comes back holding the rowid SQLite assigned.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AssetIcon entity) {
        // Null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets the base class issue updates for AssetIcon rows.
        return true;
    }

}
