/*
 * Stores AssetGroup objects in the ASSET_GROUP table through greenDAO's AbstractDao, keyed by _id.
 * Each row carries a name, an integer size, a parent id and an org id, and their order is shared
 * by Properties, createTable, bindValues and both readEntity overloads. Keys generated on insert
 * are copied back into the entity, and entities pass through attachEntity to receive the
 * DaoSession; there are no custom queries here.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.AssetGroup;

/** 
 * DAO for table "ASSET_GROUP".
*/
public class AssetGroupDao extends AbstractDao<AssetGroup, Long> {

    public static final String TABLENAME = "ASSET_GROUP";

    /**
     * Properties of entity AssetGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Integer on the Java side, written with bindLong and read back with getInt.
         */
        public final static Property size = new Property(2, Integer.class, "size", false, "SIZE");
        /**
         * A plain INTEGER column with no foreign-key constraint, so SQLite does not check that the
         * parent row exists.
         */
        public final static Property parentId = new Property(3, Long.class, "parentId", false, "PARENT_ID");
        public final static Property orgId = new Property(4, String.class, "orgId", false, "ORG_ID");
    };

    /**
     * Given to entities through setDao in attachEntity; null with the one-argument constructor.
     */
    private DaoSession daoSession;

    public AssetGroupDao(DaoConfig config) {
        super(config);
    }
    
    public AssetGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is the rowid, so rows inserted without an id get one
        // assigned.
        db.execSQL("CREATE TABLE " + constraint + "'ASSET_GROUP' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'SIZE' INTEGER," + // 2: size
                "'PARENT_ID' INTEGER," + // 3: parentId
                "'ORG_ID' TEXT);"); // 4: orgId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ASSET_GROUP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AssetGroup entity) {
        // Unbound positions are NULL, so clearing keeps a null field from reusing the previous
        // insert's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Integer size = entity.getSize();
        if (size != null) {
            stmt.bindLong(3, size);
        }
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(4, parentId);
        }
 
        // ORG_ID is written from getOrganizationId and read back through setOrganizationId at
        // offset 4.
        String orgId = entity.getOrganizationId();
        if (orgId != null) {
            stmt.bindString(5, orgId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(AssetGroup entity) {
        super.attachEntity(entity);
        entity.setDao(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AssetGroup readEntity(Cursor cursor, int offset) {
        // Reads offsets 0 to 4 in constructor order; isNull is checked first so a NULL SIZE gives
        // null, not 0.
        AssetGroup entity = new AssetGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // size
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // parentId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // orgId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AssetGroup entity, int offset) {
        // Same mapping as the constructing overload, applied to an existing object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSize(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setParentId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setOrganizationId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AssetGroup entity, long rowId) {
        // A group inserted with a null id gets the rowid SQLite returned, e.g. 7, through setId.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AssetGroup entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true allows the base class to run updates on AssetGroup rows.
        return true;
    }

}
