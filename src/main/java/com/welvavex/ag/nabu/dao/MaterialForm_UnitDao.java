/*
 * Maps MaterialFormUnit objects to rows of the MATERIAL_FORM__UNIT table through greenDAO's
 * AbstractDao, which calls the hooks overridden here. bindValues fills insert and update
 * statements, readKey and the two readEntity methods turn cursor rows back into objects, and
 * updateKeyAfterInsert stores the row id SQLite assigned. Each row links a material form id to a
 * unit id, with an optional sequence. The DaoSession given to the second constructor is kept so
 * each entity this DAO attaches gets that session. The one finder lists the links of a single
 * material form through a query built once and then reused.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.MaterialFormUnit;

import java.util.List;

/** 
 * DAO for table "MATERIAL_FORM__UNIT".
*/
public class MaterialForm_UnitDao extends AbstractDao<MaterialFormUnit, Long> {

    public static final String TABLENAME = "MATERIAL_FORM__UNIT";

    /**
     * Properties of entity MaterialFormUnit.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 3 must match the column order in createTable and the bind positions minus
         * one in bindValues, because cursors are read by offset plus ordinal.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property sequence = new Property(1, Integer.class, "sequence", false, "SEQUENCE");
        /**
         * The primitive long type marks the value as required, matching NOT NULL in createTable;
         * unitId below is declared the same way.
         */
        public final static Property materialFormId = new Property(2, long.class, "materialFormId", false, "MATERIAL_FORM_ID");
        public final static Property unitId = new Property(3, long.class, "unitId", false, "UNIT_ID");
    };

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes null to
     * the entity.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on the first call of _queryMaterialForm_MaterialFormUnits and shared by all
     * later calls.
     */
    private Query<MaterialFormUnit> materialFormIdQuery;

    public MaterialForm_UnitDao(DaoConfig config) {
        super(config);
    }
    
    public MaterialForm_UnitDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert with no id gets a fresh
        // one, which updateKeyAfterInsert copies back into the entity.
        db.execSQL("CREATE TABLE " + constraint + "'MATERIAL_FORM__UNIT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'SEQUENCE' INTEGER," + // 1: sequence
                "'MATERIAL_FORM_ID' INTEGER NOT NULL," + // 2: materialFormId
                "'UNIT_ID' INTEGER NOT NULL);"); // 3: unitId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MATERIAL_FORM__UNIT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MaterialFormUnit entity) {
        // The statement is reused across entities, so clearing first means any value left unbound,
        // such as a null id or sequence, goes in as NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getMaterialFormUnitId();
        if (id != null) {
            // Bind positions are 1-based, so column ordinal 0 binds at position 1.
            stmt.bindLong(1, id);
        }
 
        Integer sequence = entity.getSequence();
        if (sequence != null) {
            // Integer is widened to long for binding; reading uses getInt.
            stmt.bindLong(2, sequence);
        }
        // Both ids are bound without a null check because their getters feed NOT NULL columns.
        stmt.bindLong(3, entity.getMaterialFormId());
        stmt.bindLong(4, entity.getUnitId());
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(MaterialFormUnit entity) {
        super.attachEntity(entity);
        entity.attachSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which is non-zero when the
        // row also carries other tables' columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MaterialFormUnit readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order, and nullable columns map to null, e.g. a row
        // with SEQUENCE NULL gives a null sequence rather than 0.
        MaterialFormUnit entity = new MaterialFormUnit( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // sequence
            cursor.getLong(offset + 2), // materialFormId
            cursor.getLong(offset + 3) // unitId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MaterialFormUnit entity, int offset) {
        // Refreshes an existing object in place, with the same null handling as the constructor
        // path above.
        entity.setMaterialFormUnitId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSequence(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setMaterialFormId(cursor.getLong(offset + 2));
        entity.setUnitId(cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MaterialFormUnit entity, long rowId) {
        // rowId is what SQLite returned from the insert, so afterwards the entity holds the same
        // key as its row.
        entity.setMaterialFormUnitId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MaterialFormUnit entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getMaterialFormUnitId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets the base class write changed entities back with update.
        return true;
    }

    /** Returns the unit links of the given material form. */
    public List<MaterialFormUnit> _queryMaterialForm_MaterialFormUnits(Long materialFormId) {
        // Only the lazy build is locked, so two threads calling at once cannot both build the
        // query; running it takes no lock.
        synchronized (this) {
            if (materialFormIdQuery == null) {
                QueryBuilder<MaterialFormUnit> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder at parameter index 0, which setParameter fills on
                // each call.
                queryBuilder.where(Properties.materialFormId.eq(null));
                materialFormIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter here cannot
        // change a query another thread is running.
        Query<MaterialFormUnit> query = materialFormIdQuery.forCurrentThread();
        query.setParameter(0, materialFormId);
        // Returns an empty list when no row has the given material form id.
        return query.list();
    }

}
