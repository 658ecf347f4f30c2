/*
 * Maps Fertilizer objects to the four-column FERTILIZER table with greenDAO, and attaches the
 * session given at construction to each entity the base class attaches. Its primary key column is
 * FERTILIZER_ID rather than _id. The schema, property ordinals, statement indexes and cursor
 * columns all follow the order id, RATE, MATERIAL_ID, SYNC_ID.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.Fertilizer;

/** 
 * DAO for table "FERTILIZER".
*/
public class FertilizerDao extends AbstractDao<Fertilizer, Long> {

    public static final String TABLENAME = "FERTILIZER";

    /**
     * Properties of entity Fertilizer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Queries that refer to the key go through this property, whose column name is
         * FERTILIZER_ID rather than _id.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "FERTILIZER_ID");
        public final static Property rate = new Property(1, Double.class, "rate", false, "RATE");
        public final static Property materialId = new Property(2, Long.class, "materialId", false, "MATERIAL_ID");
        public final static Property syncId = new Property(3, Long.class, "syncId", false, "SYNC_ID");
    };

    private DaoSession daoSession;

    public FertilizerDao(DaoConfig config) {
        super(config);
    }
    
    public FertilizerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // As an INTEGER PRIMARY KEY, FERTILIZER_ID aliases SQLite's rowid, so inserting a row with
        // it unset yields a generated id.
        db.execSQL("CREATE TABLE " + constraint + "'FERTILIZER' (" + //
                "'FERTILIZER_ID' INTEGER PRIMARY KEY ," + // 0: id
                "'RATE' REAL," + // 1: rate
                "'MATERIAL_ID' INTEGER," + // 2: materialId
                "'SYNC_ID' INTEGER);"); // 3: syncId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FERTILIZER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Fertilizer entity) {
        // Null fields are skipped rather than bound, so clearing first keeps them NULL instead of
        // holding the prior entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Double rate = entity.getRate();
        if (rate != null) {
            stmt.bindDouble(2, rate);
        }
 
        // MATERIAL_ID is written from getUnitId and read back with setUnitId.
        Long materialId = entity.getUnitId();
        if (materialId != null) {
            stmt.bindLong(3, materialId);
        }
 
        Long syncId = entity.getSyncId();
        if (syncId != null) {
            stmt.bindLong(4, syncId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Fertilizer entity) {
        // The base class runs first, then the stored session is passed to the entity; that session
        // is null when the one-argument constructor was used.
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Fertilizer readEntity(Cursor cursor, int offset) {
        // NULL columns become null fields, so a missing rate reads as null rather than 0.0. With
        // offset 1, the id comes from column 1 and syncId from column 4.
        Fertilizer entity = new Fertilizer( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1), // rate
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // materialId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // syncId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Fertilizer entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRate(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setUnitId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSyncId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Fertilizer entity, long rowId) {
        // The generated row id becomes the entity's id, so the object can be updated or deleted
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Fertilizer entity) {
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
