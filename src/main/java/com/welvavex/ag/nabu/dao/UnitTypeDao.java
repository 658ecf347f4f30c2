/*
 * Maps UnitType entities to the three-column UNIT_TYPE table for greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, bindValues copies an entity's fields into an insert
 * or update statement, and readKey and readEntity rebuild entities from cursor rows. Column
 * positions follow the Properties ordinals 0 to 2. UnitConversionDao's deep select uses this DAO's
 * column list and reads these columns right after its own.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.UnitType;

/**
 *
 * DAO for table "UNIT_TYPE".
*/
public class UnitTypeDao extends AbstractDao<UnitType, Long> {
    
    public static final String TABLENAME = "UNIT_TYPE";

    /**
     * Properties of entity UnitType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties{
        /**
         * Ordinals match the CREATE TABLE order and the cursor offsets, and bind positions are the
         * ordinal plus one.
         */
        public final static Property unitTypeId = new Property(0, Long.class, "unitTypeId", true, "UNIT_TYPE_ID");
        /**
         * A second id kept beside the local autoincrement key; nothing in this DAO links the two.
         */
        public final static Property staticUnitTypeId = new Property(1, Long.class, "staticUnitTypeId", false, "STATIC_UNIT_TYPE_ID");
        public final static Property nameKey = new Property(2, String.class, "nameKey", false, "NAME_KEY");
    };

 
    /**
     * Only the two-argument constructor sets this; attachEntity hands it to each entity.
     */
    private DaoSession daoSession;


    public UnitTypeDao(DaoConfig config) {
        super(config);
    }
    
    public UnitTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS avoids an error when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'UNIT_TYPE' (" +
                "'UNIT_TYPE_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: unitTypeId
                "'STATIC_UNIT_TYPE_ID' INTEGER," + // 1: staticUnitTypeId
                "'NAME_KEY' TEXT);"); // 2: nameKey
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'UNIT_TYPE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UnitType entity) {
        // Earlier bindings are cleared so that a null field, which is skipped below, is written as
        // NULL rather than as the previous entity's value.
        stmt.clearBindings();
 
        Long unitTypeId = entity.getUnitTypeId();
        // A null id leaves the key NULL, so SQLite assigns a new rowid on insert.
        if (unitTypeId != null) {
            stmt.bindLong(1, unitTypeId);
        }
 
        Long staticUnitTypeId = entity.getStaticUnitTypeId();
        if (staticUnitTypeId != null) {
            stmt.bindLong(2, staticUnitTypeId);
        }
 
        String nameKey = entity.getNameKey();
        if (nameKey != null) {
            stmt.bindString(3, nameKey);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(UnitType entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is non-zero when these columns follow another table's in a joined row, as in
        // UnitConversionDao's deep select, where it is 6.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UnitType readEntity(Cursor cursor, int offset) {
        // NULL columns become null fields instead of default values.
        UnitType entity = new UnitType(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // unitTypeId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // staticUnitTypeId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // nameKey
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UnitType entity, int offset) {
        entity.setUnitTypeId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStaticUnitTypeId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setNameKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UnitType entity, long rowId) {
        // The SQLite-assigned rowid is stored so the entity carries its key after insert.
        entity.setUnitTypeId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UnitType entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getUnitTypeId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class refill existing entities through the three-argument
        // readEntity.
        return true;
    }

}
