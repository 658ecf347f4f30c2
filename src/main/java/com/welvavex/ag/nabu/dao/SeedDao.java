/*
 * Maps Seed entities to rows of the SEED table through greenDAO's AbstractDao. createTable and
 * dropTable manage the schema, bindValues writes an entity's five fields into an insert or update
 * statement, and the two readEntity methods rebuild an entity from a cursor row. One column order
 * is shared by the Properties ordinals, the CREATE statement, the 1-based bind slots and the
 * 0-based cursor offsets, so reordering any one of them means reordering all of them. The session
 * given to the two-argument constructor is kept and handed to each entity when it is attached.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.Seed;

/** 
 * DAO for table "SEED".
*/
public class SeedDao extends AbstractDao<Seed, Long> {

    public static final String TABLENAME = "SEED";

    /**
     * Properties of entity Seed.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag marks id as the primary key, mapped to the "_id" column; it is the Long
         * key AbstractDao works with.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property cropId = new Property(1, Long.class, "cropId", false, "CROP_ID");
        public final static Property label = new Property(2, String.class, "label", false, "LABEL");
        public final static Property materialId = new Property(3, Long.class, "materialId", false, "MATERIAL_ID");
        public final static Property syncId = new Property(4, Long.class, "syncId", false, "SYNC_ID");
    };

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then hands null to
     * the entities.
     */
    private DaoSession daoSession;

    public SeedDao(DaoConfig config) {
        super(config);
    }
    
    public SeedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The IF NOT EXISTS form lets this run on a database that already has the table without
        // raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SEED' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CROP_ID' INTEGER," + // 1: cropId
                "'LABEL' TEXT," + // 2: label
                "'MATERIAL_ID' INTEGER," + // 3: materialId
                "'SYNC_ID' INTEGER);"); // 4: syncId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SEED'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Seed entity) {
        // The statement is reused from one entity to the next, so it is cleared first; otherwise a
        // slot skipped for a null field would keep the previous entity's value. After clearing, an
        // unbound slot is written as SQL NULL.
        stmt.clearBindings();
 
        // A null id leaves slot 1 as NULL, and SQLite then assigns a fresh rowid to the INTEGER
        // PRIMARY KEY column on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // The CROP_ID column (slot 2) is filled from getSiteId, and readEntity writes it back
        // through setSiteId, so those two accessors carry this column.
        Long cropId = entity.getSiteId();
        if (cropId != null) {
            stmt.bindLong(2, cropId);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(3, label);
        }
 
        // The MATERIAL_ID column (slot 4) is likewise filled from getBatchId and read back through
        // setBatchId.
        Long materialId = entity.getBatchId();
        if (materialId != null) {
            stmt.bindLong(4, materialId);
        }
 
        Long syncId = entity.getSyncId();
        if (syncId != null) {
            stmt.bindLong(5, syncId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Seed entity) {
        super.attachEntity(entity);
        entity.setDao(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin; with offset 3, the key is
        // read from column 3 and syncId from column 7.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Seed readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a NULL column stays null in the entity
        // instead of being read as a number.
        Seed entity = new Seed( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // cropId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // label
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // materialId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // syncId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Seed entity, int offset) {
        // Overwrites every field of an existing instance, null fields included, so no value from
        // before the refresh survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSiteId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLabel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBatchId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSyncId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Seed entity, long rowId) {
        // Stores the rowid SQLite assigned, so the entity carries its new key; an insert that
        // returns rowid 42 sets id to 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Seed entity) {
        // Returns null both for a null entity and for one whose id is still unset, that is, one
        // not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update rows and refresh loaded entities in place.
        return true;
    }

}
