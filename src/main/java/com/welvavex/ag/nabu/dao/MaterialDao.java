/*
 * Maps Material objects to the thirteen-column MATERIAL table for greenDAO. bindValues writes an
 * entity into an insert or update statement, the readEntity methods rebuild it from a cursor row,
 * and attachEntity passes the stored DaoSession to each entity. Three columns are tied to getters
 * with other names: SERVER_ID to getParentId and setParentId, FLAGS to getSortOrder and
 * setSortOrder, and ORG_ID to getUnitCode and setUnitCode. ACTIVE is a boolean kept as 0 or 1, and
 * DENSITY, VOLUME and PRICE are doubles in REAL columns. For each column, the ordinal, the CREATE
 * TABLE position, the bind index minus one and the cursor offset must agree.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.Material;

/** 
 * DAO for table "MATERIAL".
*/
public class MaterialDao extends AbstractDao<Material, Long> {

    public static final String TABLENAME = "MATERIAL";

    /**
     * Properties of entity Material.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Code that builds queries uses the suffixed field name idProperty, while greenDAO sees
         * the property name "id".
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property serverIdProperty = new Property(1, Long.class, "serverId", false, "SERVER_ID");
        public final static Property codeProperty = new Property(2, String.class, "code", false, "CODE");
        public final static Property ownerIdProperty = new Property(3, Long.class, "ownerId", false, "OWNER_ID");
        public final static Property sourceIdProperty = new Property(4, Long.class, "sourceId", false, "SOURCE_ID");
        public final static Property densityProperty = new Property(5, Double.class, "density", false, "DENSITY");
        public final static Property volumeProperty = new Property(6, Double.class, "volume", false, "VOLUME");
        public final static Property activeProperty = new Property(7, Boolean.class, "active", false, "ACTIVE");
        public final static Property flagsProperty = new Property(8, Integer.class, "flags", false, "FLAGS");
        public final static Property priceProperty = new Property(9, Double.class, "price", false, "PRICE");
        public final static Property orgIdProperty = new Property(10, String.class, "orgId", false, "ORG_ID");
        public final static Property formIdProperty = new Property(11, Long.class, "formId", false, "FORM_ID");
        public final static Property typeIdProperty = new Property(12, Long.class, "typeId", false, "TYPE_ID");
    };

    /**
     * Null after the one-argument constructor; attachEntity then passes null to the entity.
     */
    private DaoSession daoSession;

    public MaterialDao(DaoConfig config) {
        super(config);
    }
    
    public MaterialDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept so attachEntity can give the session to every Material it attaches.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it the row id, so inserts with a null id get
        // a new id from SQLite; the id columns have no foreign key clauses, so SQLite does not
        // check the rows they name.
        db.execSQL("CREATE TABLE " + constraint + "'MATERIAL' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'SERVER_ID' INTEGER," + // 1: serverId
                "'CODE' TEXT," + // 2: code
                "'OWNER_ID' INTEGER," + // 3: ownerId
                "'SOURCE_ID' INTEGER," + // 4: sourceId
                "'DENSITY' REAL," + // 5: density
                "'VOLUME' REAL," + // 6: volume
                "'ACTIVE' INTEGER," + // 7: active
                "'FLAGS' INTEGER," + // 8: flags
                "'PRICE' REAL," + // 9: price
                "'ORG_ID' TEXT," + // 10: orgId
                "'FORM_ID' INTEGER," + // 11: formId
                "'TYPE_ID' INTEGER);"); // 12: typeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MATERIAL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Material entity) {
        // Resets all thirteen parameters to NULL, so any null field is stored as NULL and no value
        // from a previous entity stays bound.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // The SERVER_ID column, parameter 2, is filled from getParentId, and readEntity writes it
        // back with setParentId.
        Long serverId = entity.getParentId();
        if (serverId != null) {
            stmt.bindLong(2, serverId);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }
 
        Long ownerId = entity.getOwnerId();
        if (ownerId != null) {
            stmt.bindLong(4, ownerId);
        }
 
        Long sourceId = entity.getSourceId();
        if (sourceId != null) {
            stmt.bindLong(5, sourceId);
        }
 
        Double density = entity.getDensity();
        if (density != null) {
            // DENSITY, VOLUME and PRICE are bound with bindDouble; a null value leaves the column
            // NULL rather than 0.0.
            stmt.bindDouble(6, density);
        }
 
        Double volume = entity.getVolume();
        if (volume != null) {
            stmt.bindDouble(7, volume);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            // True is stored as 1 and false as 0; a null Boolean leaves ACTIVE NULL.
            stmt.bindLong(8, active ? 1L: 0L);
        }
 
        Integer flags = entity.getSortOrder();
        if (flags != null) {
            // The Integer from getSortOrder widens to long for bindLong and goes into FLAGS,
            // parameter 9, which is read back with getInt at offset + 8.
            stmt.bindLong(9, flags);
        }
 
        Double price = entity.getPrice();
        if (price != null) {
            stmt.bindDouble(10, price);
        }
 
        String orgId = entity.getUnitCode();
        if (orgId != null) {
            // ORG_ID, parameter 11, takes the string from getUnitCode.
            stmt.bindString(11, orgId);
        }
 
        Long formId = entity.getFormId();
        if (formId != null) {
            stmt.bindLong(12, formId);
        }
 
        Long typeId = entity.getTypeId();
        if (typeId != null) {
            // typeId is the last column, ordinal 12 and parameter 13; a new column would take
            // ordinal 13 and parameter 14 and need matching changes in all five places.
            stmt.bindLong(13, typeId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Material entity) {
        // The superclass handles the entity first, then the entity receives the session held in
        // daoSession.
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at the start of this entity's columns; a NULL value gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Material readEntity(Cursor cursor, int offset) {
        // isNull guards each getter because they return 0 or 0.0 for NULL; column 7 is read as a
        // short, and any nonzero value becomes true.
        Material entity = new Material( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // serverId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // code
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // ownerId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // sourceId
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // density
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // volume
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // active
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // flags
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // price
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // orgId
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // formId
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12) // typeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Material entity, int offset) {
        // Refills an existing Material in place in the same column order as the constructor form,
        // setting fields to null where columns are NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setParentId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOwnerId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSourceId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setDensity(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setVolume(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        // ACTIVE comes back true for 1 and false for 0, and null when the column is NULL.
        entity.setActive(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setSortOrder(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setPrice(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setUnitCode(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFormId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setTypeId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Material entity, long rowId) {
        // Stores the SQLite-assigned row id on the entity so it matches the new row's _id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Material entity) {
        // A null entity gives a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets greenDAO update existing MATERIAL rows.
        return true;
    }

}
