/*
 * Maps TankMix entities to rows of the seventeen-column TANK_MIX table through greenDAO's
 * AbstractDao. createTable and dropTable manage the schema, bindValues writes the entity into
 * statement slots 1 to 17, and the two readEntity methods read columns offset to offset+16 back.
 * The one non-primitive conversion is mixedAt, a java.util.Date stored as epoch milliseconds in an
 * INTEGER column and rebuilt as a new Date on read. The session from the two-argument constructor
 * is kept and handed to each entity in attachEntity.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.TankMix;

/** 
 * DAO for table "TANK_MIX".
*/
public class TankMixDao extends AbstractDao<TankMix, Long> {

    public static final String TABLENAME = "TANK_MIX";

    /**
     * Properties of entity TankMix.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals run from 0 for id to 16 for tankId; each is both the cursor offset and the bind
         * slot minus one.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property description = new Property(2, String.class, "description", false, "DESCRIPTION");
        public final static Property concentration = new Property(3, Double.class, "concentration", false, "CONCENTRATION");
        public final static Property volume = new Property(4, Double.class, "volume", false, "VOLUME");
        public final static Property product = new Property(5, String.class, "product", false, "PRODUCT");
        public final static Property unit = new Property(6, String.class, "unit", false, "UNIT");
        public final static Property batchNumber = new Property(7, String.class, "batchNumber", false, "BATCH_NUMBER");
        public final static Property notes = new Property(8, String.class, "notes", false, "NOTES");
        /**
         * mixerId through tankId are Long values in INTEGER columns; the CREATE statement declares
         * no REFERENCES constraint on any of them.
         */
        public final static Property mixerId = new Property(9, Long.class, "mixerId", false, "MIXER_ID");
        public final static Property operatorId = new Property(10, Long.class, "operatorId", false, "OPERATOR_ID");
        /**
         * The Property type is Date, but the column is INTEGER, and the conversion happens in
         * bindValues and readEntity.
         */
        public final static Property mixedAt = new Property(11, java.util.Date.class, "mixedAt", false, "MIXED_AT");
        public final static Property temperature = new Property(12, Double.class, "temperature", false, "TEMPERATURE");
        public final static Property sprayRateId = new Property(13, Long.class, "sprayRateId", false, "SPRAY_RATE_ID");
        public final static Property fieldId = new Property(14, Long.class, "fieldId", false, "FIELD_ID");
        public final static Property productId = new Property(15, Long.class, "productId", false, "PRODUCT_ID");
        public final static Property tankId = new Property(16, Long.class, "tankId", false, "TANK_ID");
    };

    /**
     * Null when the one-argument constructor was used; attachEntity passes whatever is held here.
     */
    private DaoSession daoSession;

    public TankMixDao(DaoConfig config) {
        super(config);
    }
    
    public TankMixDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the call does nothing when TANK_MIX already exists, instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Adding or moving a column here means changing Properties, bindValues and both readEntity
        // methods to match, because all of them rely on this position.
        db.execSQL("CREATE TABLE " + constraint + "'TANK_MIX' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'DESCRIPTION' TEXT," + // 2: description
                "'CONCENTRATION' REAL," + // 3: concentration
                "'VOLUME' REAL," + // 4: volume
                "'PRODUCT' TEXT," + // 5: product
                "'UNIT' TEXT," + // 6: unit
                "'BATCH_NUMBER' TEXT," + // 7: batchNumber
                "'NOTES' TEXT," + // 8: notes
                "'MIXER_ID' INTEGER," + // 9: mixerId
                "'OPERATOR_ID' INTEGER," + // 10: operatorId
                "'MIXED_AT' INTEGER," + // 11: mixedAt
                "'TEMPERATURE' REAL," + // 12: temperature
                "'SPRAY_RATE_ID' INTEGER," + // 13: sprayRateId
                "'FIELD_ID' INTEGER," + // 14: fieldId
                "'PRODUCT_ID' INTEGER," + // 15: productId
                "'TANK_ID' INTEGER);"); // 16: tankId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TANK_MIX'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TankMix entity) {
        // Clears the reused statement so that fields that are null for this entity become NULL
        // instead of keeping a previous entity's values.
        stmt.clearBindings();
 
        // A null id leaves slot 1 unbound, and SQLite then assigns a new rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        // concentration and volume are bound as REAL only when present, so an absent value stays
        // NULL rather than 0.0.
        Double concentration = entity.getConcentration();
        if (concentration != null) {
            stmt.bindDouble(4, concentration);
        }
 
        Double volume = entity.getVolume();
        if (volume != null) {
            stmt.bindDouble(5, volume);
        }
 
        String product = entity.getProduct();
        if (product != null) {
            stmt.bindString(6, product);
        }
 
        String unit = entity.getUnit();
        if (unit != null) {
            stmt.bindString(7, unit);
        }
 
        String batchNumber = entity.getBatchNumber();
        if (batchNumber != null) {
            stmt.bindString(8, batchNumber);
        }
 
        String notes = entity.getNotes();
        if (notes != null) {
            stmt.bindString(9, notes);
        }
 
        Long mixerId = entity.getMixerId();
        if (mixerId != null) {
            stmt.bindLong(10, mixerId);
        }
 
        Long operatorId = entity.getOperatorId();
        if (operatorId != null) {
            stmt.bindLong(11, operatorId);
        }
 
        // Only the instant is stored, as milliseconds from getTime: a Date whose getTime is 1500
        // is stored as 1500 and read back as new Date(1500). No time zone is kept.
        java.util.Date mixedAt = entity.getMixedAt();
        if (mixedAt != null) {
            stmt.bindLong(12, mixedAt.getTime());
        }
 
        // temperature goes to slot 13 and is left NULL when absent, so a real 0.0 reading can be
        // told apart from no reading.
        Double temperature = entity.getTemperature();
        if (temperature != null) {
            stmt.bindDouble(13, temperature);
        }
 
        Long sprayRateId = entity.getSprayRateId();
        if (sprayRateId != null) {
            stmt.bindLong(14, sprayRateId);
        }
 
        Long fieldId = entity.getFieldId();
        if (fieldId != null) {
            stmt.bindLong(15, fieldId);
        }
 
        Long productId = entity.getProductId();
        if (productId != null) {
            stmt.bindLong(16, productId);
        }
 
        // tankId fills slot 17, the last one; the number of slots bound here must equal the
        // seventeen columns created.
        Long tankId = entity.getTankId();
        if (tankId != null) {
            stmt.bindLong(17, tankId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(TankMix entity) {
        // After the base class registers the entity, the kept session is handed to it through
        // setDao.
        super.attachEntity(entity);
        entity.setDao(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin; with offset 2, the key is column 2 and
        // tankId is column 18.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TankMix readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull before it is read, and MIXED_AT is turned back into a
        // Date from its millisecond value, so NULL columns become null fields.
        TankMix entity = new TankMix( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // concentration
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // volume
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // product
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // unit
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // batchNumber
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // notes
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // mixerId
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // operatorId
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // mixedAt
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12), // temperature
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // sprayRateId
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // fieldId
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // productId
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16) // tankId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TankMix entity, int offset) {
        // Refreshes an existing instance in place, setting each field, including to null when the
        // column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setConcentration(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setVolume(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setProduct(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUnit(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBatchNumber(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setNotes(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMixerId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setOperatorId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        // A new Date is created on each refresh, replacing the earlier Date object instead of
        // changing it.
        entity.setMixedAt(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setTemperature(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setSprayRateId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setFieldId(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setProductId(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setTankId(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TankMix entity, long rowId) {
        // Copies the rowid assigned on insert into the entity's id and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TankMix entity) {
        // Returns null for a null entity and for a TankMix that has not yet been inserted.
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
