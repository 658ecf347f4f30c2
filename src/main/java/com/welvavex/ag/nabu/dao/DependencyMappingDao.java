/*
 * Maps Setting objects to rows of the DEPENDENCY_MAPPING SQLite table through greenDAO's
 * AbstractDao, keyed by a Long row id. The schema, the column metadata in Properties, statement
 * binding and cursor reading all rely on one seven-column order, running from index 0 for the id
 * to index 6 for NEXT_MAPPING_ID. Writes go through bindValues and reads through readEntity. After
 * an insert, updateKeyAfterInsert copies the new row id back into the object.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.Setting;

/** 
 * DAO for table "DEPENDENCY_MAPPING".
*/
public class DependencyMappingDao extends AbstractDao<Setting, Long> {

    public static final String TABLENAME = "DEPENDENCY_MAPPING";

    /**
     * Properties of entity Setting.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark the primary key. Each ordinal must equal the column
         * position used in createTable, bindValues and readEntity.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property dependencyMappingId = new Property(1, Integer.class, "dependencyMappingId", false, "DEPENDENCY_MAPPING_ID");
        public final static Property dependencyFields = new Property(2, String.class, "dependencyFields", false, "DEPENDENCY_FIELDS");
        public final static Property selectionGroupId = new Property(3, String.class, "selectionGroupId", false, "SELECTION_GROUP_ID");
        public final static Property selectionPicklistIdList = new Property(4, String.class, "selectionPicklistIdList", false, "SELECTION_PICKLIST_ID_LIST");
        public final static Property regExCondition = new Property(5, String.class, "regExCondition", false, "REG_EX_CONDITION");
        public final static Property nextMappingId = new Property(6, Integer.class, "nextMappingId", false, "NEXT_MAPPING_ID");
    };

    public DependencyMappingDao(DaoConfig config) {
        super(config);
    }
    
    public DependencyMappingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because '_id' is declared INTEGER PRIMARY KEY, it aliases SQLite's rowid, so a row
        // inserted with NULL there gets a generated id.
        db.execSQL("CREATE TABLE " + constraint + "'DEPENDENCY_MAPPING' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'DEPENDENCY_MAPPING_ID' INTEGER," + // 1: dependencyMappingId
                "'DEPENDENCY_FIELDS' TEXT," + // 2: dependencyFields
                "'SELECTION_GROUP_ID' TEXT," + // 3: selectionGroupId
                "'SELECTION_PICKLIST_ID_LIST' TEXT," + // 4: selectionPicklistIdList
                "'REG_EX_CONDITION' TEXT," + // 5: regExCondition
                "'NEXT_MAPPING_ID' INTEGER);"); // 6: nextMappingId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DEPENDENCY_MAPPING'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Setting entity) {
        // Null fields are skipped rather than bound, so clearing first keeps them NULL instead of
        // carrying the previous entity's values on this reused statement.
        stmt.clearBindings();
 
        // Statement parameters are 1-based, so the property with ordinal 0 binds to index 1, and
        // so on up to index 7.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // The DEPENDENCY_MAPPING_ID column is filled from getPosition. The later columns come from
        // getLabel, getUnit, getCode, getNote and getCount, in that order.
        Integer dependencyMappingId = entity.getPosition();
        if (dependencyMappingId != null) {
            stmt.bindLong(2, dependencyMappingId);
        }
 
        String dependencyFields = entity.getLabel();
        if (dependencyFields != null) {
            stmt.bindString(3, dependencyFields);
        }
 
        String selectionGroupId = entity.getUnit();
        if (selectionGroupId != null) {
            stmt.bindString(4, selectionGroupId);
        }
 
        String selectionPicklistIdList = entity.getCode();
        if (selectionPicklistIdList != null) {
            stmt.bindString(5, selectionPicklistIdList);
        }
 
        String regExCondition = entity.getNote();
        if (regExCondition != null) {
            stmt.bindString(6, regExCondition);
        }
 
        Integer nextMappingId = entity.getCount();
        if (nextMappingId != null) {
            stmt.bindLong(7, nextMappingId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns start: with offset 0 the key is
        // column 0, and with offset 4 it is column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Setting readEntity(Cursor cursor, int offset) {
        // Builds a new object in which each SQL NULL column becomes a null field rather than 0 or
        // an empty string.
        Setting entity = new Setting( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // dependencyMappingId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // dependencyFields
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // selectionGroupId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // selectionPicklistIdList
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // regExCondition
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // nextMappingId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Setting entity, int offset) {
        // Overwrites every field of an existing object in place, using the same column order and
        // null handling as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPosition(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setLabel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUnit(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNote(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCount(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Setting entity, long rowId) {
        // rowId is the id SQLite assigned on insert. Storing it lets later updates and deletes of
        // this object find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Setting entity) {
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
        // Returning true lets the base class update existing rows from changed objects.
        return true;
    }

}
