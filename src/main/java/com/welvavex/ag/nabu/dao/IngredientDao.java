/*
 * Maps Ingredient objects to the four-column INGREDIENT table for greenDAO: Properties fixes the
 * column order, bindValues writes an entity into a statement, and the readEntity methods rebuild
 * it from a cursor. TANK_MIX_ID is written from getMaterialId and read through setMaterialId, and
 * MATERIAL_ID is written from getUnitRefId and read through setUnitRefId. The DAO also keeps the
 * DaoSession and passes it to each entity in attachEntity.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.Ingredient;

/** 
 * DAO for table "INGREDIENT".
*/
public class IngredientDao extends AbstractDao<Ingredient, Long> {

    public static final String TABLENAME = "INGREDIENT";

    /**
     * Properties of entity Ingredient.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property tankMixId = new Property(1, Long.class, "tankMixId", false, "TANK_MIX_ID");
        public final static Property amount = new Property(2, Double.class, "amount", false, "AMOUNT");
        public final static Property materialId = new Property(3, Long.class, "materialId", false, "MATERIAL_ID");
    };

    /**
     * Stays null when the one-argument constructor is used; attachEntity then passes null to the
     * entity.
     */
    private DaoSession daoSession;

    public IngredientDao(DaoConfig config) {
        super(config);
    }
    
    public IngredientDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Saved here so that attachEntity can hand the session to every entity it attaches.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TANK_MIX_ID and MATERIAL_ID are plain INTEGER columns without foreign key clauses, so
        // SQLite does not check that the rows they name exist.
        db.execSQL("CREATE TABLE " + constraint + "'INGREDIENT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TANK_MIX_ID' INTEGER," + // 1: tankMixId
                "'AMOUNT' REAL," + // 2: amount
                "'MATERIAL_ID' INTEGER);"); // 3: materialId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'INGREDIENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Ingredient entity) {
        // Resets every parameter to NULL so a null field is stored as NULL and no value from the
        // previous entity remains on a reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long tankMixId = entity.getMaterialId();
        if (tankMixId != null) {
            stmt.bindLong(2, tankMixId);
        }
 
        Double amount = entity.getAmount();
        if (amount != null) {
            // AMOUNT is stored with bindDouble into a REAL column; a null amount leaves the column
            // NULL rather than 0.0.
            stmt.bindDouble(3, amount);
        }
 
        Long materialId = entity.getUnitRefId();
        if (materialId != null) {
            stmt.bindLong(4, materialId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Ingredient entity) {
        // The superclass does its part first, and the entity then receives the session held in
        // daoSession.
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the _id column at the start of this entity's columns; a NULL value gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Ingredient readEntity(Cursor cursor, int offset) {
        // isNull is checked before each getter because getLong and getDouble return 0 for NULL,
        // which would lose the difference between an unset id and zero.
        Ingredient entity = new Ingredient( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // tankMixId
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // amount
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // materialId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Ingredient entity, int offset) {
        // Refills an existing entity in place with the same offsets the constructor form uses,
        // setting a field to null wherever its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMaterialId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setAmount(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setUnitRefId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Ingredient entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so the in-memory object matches the
        // _id of the new row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Ingredient entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets greenDAO run updates on existing INGREDIENT rows.
        return true;
    }

}
