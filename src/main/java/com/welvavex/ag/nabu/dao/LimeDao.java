/*
 * Maps Lime objects to the nine-column LIME table for greenDAO: one boolean ENABLED column and
 * eight Long columns, starting with the _id key. bindValues writes an entity into a statement, the
 * readEntity methods rebuild it from a cursor row, and attachEntity gives each entity the
 * DaoSession kept by this DAO. Unlike the other DAOs here, the Properties fields carry a Property
 * suffix while the property name strings stay plain. The ordinal, the CREATE TABLE position, the
 * bind index minus one and the cursor offset must match for every column.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.Lime;

/** 
 * DAO for table "LIME".
*/
public class LimeDao extends AbstractDao<Lime, Long> {

    public static final String TABLENAME = "LIME";

    /**
     * Properties of entity Lime.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Code that builds queries refers to this field as idProperty, although the property name
         * given to greenDAO is "id".
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property enabledProperty = new Property(1, Boolean.class, "enabled", false, "ENABLED");
        public final static Property typeIdProperty = new Property(2, Long.class, "typeId", false, "TYPE_ID");
        public final static Property unitIdProperty = new Property(3, Long.class, "unitId", false, "UNIT_ID");
        public final static Property formIdProperty = new Property(4, Long.class, "formId", false, "FORM_ID");
        public final static Property groupIdProperty = new Property(5, Long.class, "groupId", false, "GROUP_ID");
        public final static Property materialIdProperty = new Property(6, Long.class, "materialId", false, "MATERIAL_ID");
        public final static Property subTypeIdProperty = new Property(7, Long.class, "subTypeId", false, "SUB_TYPE_ID");
        public final static Property syncIdProperty = new Property(8, Long.class, "syncId", false, "SYNC_ID");
    };

    /**
     * Null when the one-argument constructor is used, in which case attachEntity hands null to the
     * entity.
     */
    private DaoSession daoSession;

    public LimeDao(DaoConfig config) {
        super(config);
    }
    
    public LimeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept so attachEntity can pass the session on to each Lime it attaches.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // All eight id columns are INTEGER without foreign key clauses, so SQLite does not check
        // that the ids they hold exist elsewhere.
        db.execSQL("CREATE TABLE " + constraint + "'LIME' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ENABLED' INTEGER," + // 1: enabled
                "'TYPE_ID' INTEGER," + // 2: typeId
                "'UNIT_ID' INTEGER," + // 3: unitId
                "'FORM_ID' INTEGER," + // 4: formId
                "'GROUP_ID' INTEGER," + // 5: groupId
                "'MATERIAL_ID' INTEGER," + // 6: materialId
                "'SUB_TYPE_ID' INTEGER," + // 7: subTypeId
                "'SYNC_ID' INTEGER);"); // 8: syncId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws if LIME does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LIME'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Lime entity) {
        // Resets all nine parameters to NULL, so a null field stays NULL in the row and no value
        // from a previous entity leaks in.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Boolean enabled = entity.getEnabled();
        if (enabled != null) {
            // ENABLED is stored as 1 for true and 0 for false; a null Boolean leaves it NULL, so
            // three states are kept.
            stmt.bindLong(2, enabled ? 1L: 0L);
        }
 
        Long typeId = entity.getTypeId();
        if (typeId != null) {
            // Parameter numbers run one above the ordinal: typeId is ordinal 2, parameter 3, and
            // is read back at offset + 2.
            stmt.bindLong(3, typeId);
        }
 
        Long unitId = entity.getUnitId();
        if (unitId != null) {
            stmt.bindLong(4, unitId);
        }
 
        Long formId = entity.getFormId();
        if (formId != null) {
            stmt.bindLong(5, formId);
        }
 
        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(6, groupId);
        }
 
        Long materialId = entity.getMaterialId();
        if (materialId != null) {
            stmt.bindLong(7, materialId);
        }
 
        Long subTypeId = entity.getSubTypeId();
        if (subTypeId != null) {
            stmt.bindLong(8, subTypeId);
        }
 
        Long syncId = entity.getSyncId();
        if (syncId != null) {
            // syncId is the last column, ordinal 8 and parameter 9; a new column would take
            // ordinal 9 and parameter 10 and need matching changes in Properties, createTable and
            // both readEntity methods.
            stmt.bindLong(9, syncId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Lime entity) {
        // The superclass handles the entity first, then the entity receives the session stored in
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
    public Lime readEntity(Cursor cursor, int offset) {
        // isNull is checked before each getter because they return 0 for NULL; ENABLED is read as
        // a short, and any nonzero value becomes true.
        Lime entity = new Lime( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // enabled
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // typeId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // unitId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // formId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // groupId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // materialId
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // subTypeId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // syncId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Lime entity, int offset) {
        // Refills an existing Lime in place with the same offsets and conversions as the
        // constructor form, setting fields to null where columns are NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEnabled(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setTypeId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUnitId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setFormId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setGroupId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setMaterialId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setSubTypeId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setSyncId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Lime entity, long rowId) {
        // Copies the SQLite-assigned row id into the entity, which for this INTEGER PRIMARY KEY
        // table is the new _id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Lime entity) {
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
        // True allows greenDAO to update existing LIME rows.
        return true;
    }

}
