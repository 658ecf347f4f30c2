/*
 * Maps RecordTransaction entities to the RECORD_TRANSACTION table through greenDAO's AbstractDao,
 * with a Long key in _id. The entity's getId and setId carry the key, and getOwnerId and
 * setOwnerId carry RECORD_ID. The other columns map one to one onto code, sequence and note. The
 * column order in createTable, the Property ordinals, the bind indices in bindValues and the
 * cursor offsets in both readEntity methods must stay aligned. Loaded entities receive the session
 * through setDao in attachEntity.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.RecordTransaction;

/** 
 * DAO for table "RECORD_TRANSACTION".
*/
public class RecordTransactionDao extends AbstractDao<RecordTransaction, Long> {

    public static final String TABLENAME = "RECORD_TRANSACTION";

    /**
     * Properties of entity RecordTransaction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column's position and cursor offset; the last argument is the SQL
         * column name used by QueryBuilder conditions.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property recordId = new Property(1, Long.class, "recordId", false, "RECORD_ID");
        public final static Property code = new Property(2, String.class, "code", false, "CODE");
        public final static Property sequence = new Property(3, Integer.class, "sequence", false, "SEQUENCE");
        public final static Property note = new Property(4, String.class, "note", false, "NOTE");
    };

    private DaoSession daoSession;

    public RecordTransactionDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session kept here is what attachEntity gives to each entity; with the one-argument
     * constructor it stays null.
     */
    public RecordTransactionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left untouched instead of the statement
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'RECORD_TRANSACTION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'RECORD_ID' INTEGER," + // 1: recordId
                "'CODE' TEXT," + // 2: code
                "'SEQUENCE' INTEGER," + // 3: sequence
                "'NOTE' TEXT);"); // 4: note
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RECORD_TRANSACTION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RecordTransaction entity) {
        // Clearing first means any null field skipped below is bound as SQL NULL, not a value left
        // from a previous entity.
        stmt.clearBindings();
 
        // A null id leaves _id unbound, so SQLite assigns the rowid on insert and
        // updateKeyAfterInsert copies it back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // The value from getOwnerId is stored in RECORD_ID, and readEntity returns it through
        // setOwnerId.
        Long recordId = entity.getOwnerId();
        if (recordId != null) {
            stmt.bindLong(2, recordId);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }
 
        // The Integer sequence is widened to long for binding and read back with getInt, so stored
        // values must fit in an int.
        Integer sequence = entity.getSequence();
        if (sequence != null) {
            stmt.bindLong(4, sequence);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(5, note);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(RecordTransaction entity) {
        super.attachEntity(entity);
        // This entity type takes the session through setDao.
        entity.setDao(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RecordTransaction readEntity(Cursor cursor, int offset) {
        // With offset 0, columns 0 to 4 fill the constructor in order as id, recordId, code,
        // sequence and note; each SQL NULL becomes null.
        RecordTransaction entity = new RecordTransaction( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // recordId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // code
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // sequence
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // note
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RecordTransaction entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnerId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSequence(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setNote(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RecordTransaction entity, long rowId) {
        // rowId is the rowid SQLite assigned on insert; setting it as the id lets later updates
        // and deletes target this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RecordTransaction entity) {
        // A null entity yields a null key instead of an exception.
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
