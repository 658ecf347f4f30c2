/*
 * Maps Chemical objects to rows of the CHEMICAL table through greenDAO's AbstractDao. bindValues
 * writes entity fields as statement parameters in the column order fixed by createTable, and
 * readEntity reads them back from a cursor using that same order. Every column except the key may
 * be NULL and is handled as null in both directions. An insert copies the generated rowid into the
 * entity as its id.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.Chemical;

/** 
 * DAO for table "CHEMICAL".
*/
public class ChemicalDao extends AbstractDao<Chemical, Long> {

    /**
     * Must match the literal table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "CHEMICAL";

    /**
     * Properties of entity Chemical.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal n is read at offset + n and bound at position n + 1: materialId, ordinal 4, is
         * read at offset + 4 and bound at 5.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property code = new Property(2, String.class, "code", false, "CODE");
        public final static Property description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property materialId = new Property(4, Long.class, "materialId", false, "MATERIAL_ID");
        public final static Property syncId = new Property(5, Long.class, "syncId", false, "SYNC_ID");
    };

    /**
     * Remains null under the one-argument constructor, and attachEntity then gives entities a null
     * session.
     */
    private DaoSession daoSession;

    public ChemicalDao(DaoConfig config) {
        super(config);
    }
    
    public ChemicalDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The _id INTEGER PRIMARY KEY column aliases the rowid, so inserting without an id
        // produces a new key.
        db.execSQL("CREATE TABLE " + constraint + "'CHEMICAL' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'CODE' TEXT," + // 2: code
                "'DESCRIPTION' TEXT," + // 3: description
                "'MATERIAL_ID' INTEGER," + // 4: materialId
                "'SYNC_ID' INTEGER);"); // 5: syncId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CHEMICAL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Chemical entity) {
        // The base class reuses statements and unbound parameters act as NULL, so clearing keeps
        // the previous entity's values out of this entity's null fields.
        stmt.clearBindings();
 
        // A null id is left unbound so that SQLite assigns the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        // The MATERIAL_ID column is written from getUnitId and read back through setUnitId.
        Long materialId = entity.getUnitId();
        if (materialId != null) {
            stmt.bindLong(5, materialId);
        }
 
        Long syncId = entity.getSyncId();
        if (syncId != null) {
            stmt.bindLong(6, syncId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Chemical entity) {
        // Registers the entity with the base class before giving it the session.
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in column 0 relative to offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Chemical readEntity(Cursor cursor, int offset) {
        // Each isNull test turns a NULL column into null instead of the value the cursor getter
        // would give.
        Chemical entity = new Chemical( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // code
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // materialId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // syncId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Chemical entity, int offset) {
        // Refreshes an existing object in place, with the same column order and null handling as
        // the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUnitId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setSyncId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Chemical entity, long rowId) {
        // The rowId returned by the insert is the new _id and is stored back on the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Chemical entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class change entity objects after creation, such as setting
        // the id after insert.
        return true;
    }

}
