/*
 * Maps MaterialType objects to rows of MATERIAL_TYPE through greenDAO's AbstractDao hooks.
 * bindValues writes an object's five fields into insert and update statements, the readEntity
 * methods build or refresh objects from cursor rows, and updateKeyAfterInsert copies the SQLite
 * row id into the object. Every column, the key included, may be NULL, so each value is checked
 * before binding and again on reading. The DaoSession from the second constructor is kept and
 * attached to each entity the base class tracks.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.MaterialType;

/** 
 * DAO for table "MATERIAL_TYPE".
*/
public class MaterialTypeDao extends AbstractDao<MaterialType, Long> {

    public static final String TABLENAME = "MATERIAL_TYPE";

    /**
     * Properties of entity MaterialType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The order of these ordinals, the column order in createTable and the bind position minus
         * one in bindValues must all agree.
         */
        public final static Property materialTypeIdProperty = new Property(0, Long.class, "materialTypeId", true, "_id");
        public final static Property typeKeyProperty = new Property(1, Long.class, "typeKey", false, "TYPE_KEY");
        public final static Property nameProperty = new Property(2, String.class, "name", false, "NAME");
        public final static Property orgIdProperty = new Property(3, String.class, "orgId", false, "ORG_ID");
        public final static Property rankProperty = new Property(4, Integer.class, "rank", false, "RANK");
    };

    /**
     * Null when the one-argument constructor is used.
     */
    private DaoSession daoSession;

    public MaterialTypeDao(DaoConfig config) {
        super(config);
    }
    
    public MaterialTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is NOT NULL; _id, as INTEGER PRIMARY KEY, takes SQLite's rowid when no id is
        // bound.
        db.execSQL("CREATE TABLE " + constraint + "'MATERIAL_TYPE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: materialTypeId
                "'TYPE_KEY' INTEGER," + // 1: typeKey
                "'NAME' TEXT," + // 2: name
                "'ORG_ID' TEXT," + // 3: orgId
                "'RANK' INTEGER);"); // 4: rank
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MATERIAL_TYPE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MaterialType entity) {
        // Clearing keeps values from the previously bound entity out of columns whose field is
        // null now.
        stmt.clearBindings();
 
        Long materialTypeId = entity.getMaterialTypeId();
        if (materialTypeId != null) {
            stmt.bindLong(1, materialTypeId);
        }
 
        Long typeKey = entity.getTypeKey();
        if (typeKey != null) {
            stmt.bindLong(2, typeKey);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        // The ORG_ID column is written from getDescription and read back through setDescription,
        // so this pairing must stay the same here and in both readEntity methods.
        String orgId = entity.getDescription();
        if (orgId != null) {
            stmt.bindString(4, orgId);
        }
 
        Integer rank = entity.getRank();
        if (rank != null) {
            // rank is an Integer bound with bindLong, which widens it; reading uses getInt.
            stmt.bindLong(5, rank);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(MaterialType entity) {
        super.attachEntity(entity);
        entity.attachSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key comes from the first column at the given offset, and NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MaterialType readEntity(Cursor cursor, int offset) {
        // For example, a row (5, NULL, 'Seed', NULL, 2) yields id 5, typeKey null, name "Seed",
        // orgId null and rank 2.
        MaterialType entity = new MaterialType( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // materialTypeId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // typeKey
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // orgId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // rank
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MaterialType entity, int offset) {
        // Applies the same per-column null checks as the constructor path, but to an existing
        // object.
        entity.setMaterialTypeId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTypeKey(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRank(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MaterialType entity, long rowId) {
        // Stores the rowid so that later updates and deletes find this row.
        entity.setMaterialTypeId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MaterialType entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getMaterialTypeId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows the base class to issue updates for this entity.
        return true;
    }

}
