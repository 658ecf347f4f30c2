/*
 * Maps MaterialForm objects to the five-column MATERIAL_FORM table for greenDAO. The key property
 * is named materialFormId rather than id, so getKey, updateKeyAfterInsert and both readEntity
 * methods use getMaterialFormId and setMaterialFormId for the _id column. ORG_ID is written from
 * getDescription and read back through setDescription. The DAO keeps the DaoSession and passes it
 * to each entity through the entity's attachSession method.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.MaterialForm;

/** 
 * DAO for table "MATERIAL_FORM".
*/
public class MaterialFormDao extends AbstractDao<MaterialForm, Long> {

    public static final String TABLENAME = "MATERIAL_FORM";

    /**
     * Properties of entity MaterialForm.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag marks materialFormId as the primary key, and greenDAO maps it to the _id
         * column.
         */
        public final static Property materialFormIdProperty = new Property(0, Long.class, "materialFormId", true, "_id");
        public final static Property materialTypeIdProperty = new Property(1, Long.class, "materialTypeId", false, "MATERIAL_TYPE_ID");
        public final static Property nameProperty = new Property(2, String.class, "name", false, "NAME");
        public final static Property orgIdProperty = new Property(3, String.class, "orgId", false, "ORG_ID");
        public final static Property rankProperty = new Property(4, Integer.class, "rank", false, "RANK");
    };

    /**
     * Null after the one-argument constructor, in which case attachEntity passes null to
     * attachSession.
     */
    private DaoSession daoSession;

    public MaterialFormDao(DaoConfig config) {
        super(config);
    }
    
    public MaterialFormDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept so attachEntity can hand the session to each MaterialForm.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY makes it the SQLite row id, so an insert with a null
        // materialFormId gets a new id that updateKeyAfterInsert copies back.
        db.execSQL("CREATE TABLE " + constraint + "'MATERIAL_FORM' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: materialFormId
                "'MATERIAL_TYPE_ID' INTEGER," + // 1: materialTypeId
                "'NAME' TEXT," + // 2: name
                "'ORG_ID' TEXT," + // 3: orgId
                "'RANK' INTEGER);"); // 4: rank
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MATERIAL_FORM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MaterialForm entity) {
        // Resets all five parameters to NULL so a null field is stored as NULL and no value from
        // an earlier bind carries over.
        stmt.clearBindings();
 
        // Parameter 1 is the key; if it is null, the cleared binding leaves it NULL and SQLite
        // picks the id on insert.
        Long materialFormId = entity.getMaterialFormId();
        if (materialFormId != null) {
            stmt.bindLong(1, materialFormId);
        }
 
        Long materialTypeId = entity.getMaterialTypeId();
        if (materialTypeId != null) {
            stmt.bindLong(2, materialTypeId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String orgId = entity.getDescription();
        if (orgId != null) {
            // ORG_ID, parameter 4, takes the string from getDescription.
            stmt.bindString(4, orgId);
        }
 
        Integer rank = entity.getRank();
        if (rank != null) {
            // The Integer rank widens to long for bindLong and is read back with getInt at offset
            // + 4.
            stmt.bindLong(5, rank);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(MaterialForm entity) {
        // The superclass does its part first, then the entity receives the session through
        // attachSession.
        super.attachEntity(entity);
        entity.attachSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at the start of this entity's columns; a NULL value gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MaterialForm readEntity(Cursor cursor, int offset) {
        // isNull guards each getter because they return 0 for NULL, which would turn a missing
        // rank or id into zero.
        MaterialForm entity = new MaterialForm( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // materialFormId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // materialTypeId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // orgId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // rank
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MaterialForm entity, int offset) {
        // Refills an existing MaterialForm in place with the same offsets as the constructor form,
        // setting fields to null where columns are NULL.
        entity.setMaterialFormId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMaterialTypeId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRank(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MaterialForm entity, long rowId) {
        // The SQLite-assigned row id goes into materialFormId, since that is this entity's key
        // field.
        entity.setMaterialFormId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MaterialForm entity) {
        // A null entity gives a null key; otherwise the key is materialFormId.
        if(entity != null) {
            return entity.getMaterialFormId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets greenDAO update existing MATERIAL_FORM rows.
        return true;
    }

}
