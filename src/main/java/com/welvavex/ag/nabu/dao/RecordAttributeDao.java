/*
 * Maps RecordAttribute entities to and from the RECORD_ATTRIBUTE table through greenDAO's
 * AbstractDao. createTable and dropTable manage the schema, bindValues writes an entity's seven
 * values into a statement, and the two readEntity methods read them back from a cursor at a column
 * offset. The find methods run lazily built single-column queries. The deep path (selectSql,
 * loadCurrent, loadByKey, queryDeep) joins each row to its input field, its record and a parent
 * row of the same table, and fills the entity's cached references from that one cursor row. The
 * deep path reads DAOs from daoSession, so it needs the two-argument constructor.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.InputField;
import com.welvavex.ag.nabu.entity.Record2;
import com.welvavex.ag.nabu.entity.RecordAttribute;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "RECORD_ATTRIBUTE".
*/
public class RecordAttributeDao extends AbstractDao<RecordAttribute, Long> {

    public static final String TABLENAME = "RECORD_ATTRIBUTE";

    /**
     * Properties of entity RecordAttribute.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position in createTable and the cursor offset used by
         * both readEntity methods. bindValues uses that position plus one because SQLite
         * parameters start at 1, so InputValue at 3 is bound at 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property IsLocked = new Property(1, Boolean.class, "isLocked", false, "IS_LOCKED");
        public final static Property InputFieldId = new Property(2, Long.class, "inputFieldId", false, "INPUT_FIELD_ID");
        public final static Property InputValue = new Property(3, String.class, "inputValue", false, "INPUT_VALUE");
        public final static Property RecordId = new Property(4, Long.class, "recordId", false, "RECORD_ID");
        public final static Property ParentId = new Property(5, Long.class, "parentId", false, "PARENT_ID");
        public final static Property ServerParentId = new Property(6, Long.class, "serverParentId", false, "SERVER_PARENT_ID");
    };

    /**
     * Set only by the two-argument constructor and null otherwise. attachEntity, selectSql and
     * loadCurrent all dereference it.
     */
    private DaoSession daoSession;

    /**
     * Joined SELECT text, built on the first selectSql() call and reused after that.
     */
    private String selectSql;

    public RecordAttributeDao(DaoConfig config) {
        super(config);
    }
    
    public RecordAttributeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Properties ordinals and the readEntity offsets.
        // With INTEGER PRIMARY KEY AUTOINCREMENT, SQLite assigns ID when parameter 1 is left
        // unbound.
        db.execSQL("CREATE TABLE " + constraint + "'RECORD_ATTRIBUTE' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'IS_LOCKED' INTEGER," + // 1: isLocked
                "'INPUT_FIELD_ID' INTEGER," + // 2: inputFieldId
                "'INPUT_VALUE' TEXT," + // 3: inputValue
                "'RECORD_ID' INTEGER," + // 4: recordId
                "'PARENT_ID' INTEGER," + // 5: parentId
                "'SERVER_PARENT_ID' INTEGER);"); // 6: serverParentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RECORD_ATTRIBUTE'";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, RecordAttribute entity) {
        // The statement is reused across entities, and a null value skips its bind. Without
        // clearing, a value left over from the previous entity would be written in place of NULL.
        stmt.clearBindings();
 
        // When the key is null, parameter 1 stays NULL, so an insert lets SQLite choose the ID.
        // updateKeyAfterInsert then copies that ID back.
        Long id = entity.getKey();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Stored as 1 or 0. Both readEntity methods turn any nonzero short back into true.
        Boolean isLocked = entity.getEnabled();
        if (isLocked != null) {
            stmt.bindLong(2, isLocked ? 1L: 0L);
        }
 
        Long inputFieldId = entity.getEntryKey();
        if (inputFieldId != null) {
            stmt.bindLong(3, inputFieldId);
        }
 
        String inputValue = entity.getValue();
        if (inputValue != null) {
            stmt.bindString(4, inputValue);
        }
 
        Long recordId = entity.getRecordKey();
        if (recordId != null) {
            stmt.bindLong(5, recordId);
        }
 
        Long parentId = entity.getParentKey();
        if (parentId != null) {
            stmt.bindLong(6, parentId);
        }
 
        Long serverParentId = entity.getSequence();
        if (serverParentId != null) {
            stmt.bindLong(7, serverParentId);
        }
    }

    /**
     * After the base class attaches the entity, it hands over the session. The session is null
     * when the one-argument constructor was used.
     */
    protected void attachEntity(RecordAttribute entity) {
        super.attachEntity(entity);
        entity.attachDao(daoSession);
    }

    /**
     * The key is the first column of the row, at offset + 0. SQL NULL gives a null key.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * The constructor arguments follow column order 0 to 6, each offset by the caller's offset.
     * Each SQL NULL becomes a Java null rather than 0 or false.
     */
    public RecordAttribute readEntity(Cursor cursor, int offset) {
        RecordAttribute entity = new RecordAttribute( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // isLocked
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // inputFieldId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // inputValue
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // recordId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // parentId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // serverParentId
        );
        return entity;
    }

     
    /**
     * Refreshes an existing entity in place, using the same offsets and conversions as the
     * constructing readEntity.
     */
    public void readEntity(Cursor cursor, RecordAttribute entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEnabled(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setEntryKey(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRecordKey(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setParentKey(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setSequence(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }

    
    /**
     * ID is an INTEGER PRIMARY KEY, so the SQLite rowId of the insert is the new ID. For example,
     * an insert that returns rowId 42 sets the entity's key to 42.
     */
    protected Long updateKeyAfterInsert(RecordAttribute entity, long rowId) {
        entity.setKey(rowId);
        return rowId;
    }

    
    /**
     * Returns null for a null entity instead of throwing.
     */
    public Long getKey(RecordAttribute entity) {
        if(entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // Reports that entities of this type can have fields set after construction, as the
        // in-place readEntity and updateKeyAfterInsert do.
        return true;
    }
    
    /** Internal query for the attributes that belong to the given input field. */
    public List<RecordAttribute> findByInputFieldId(Long inputFieldId) {
        // The query is built only once, under the DAO's lock, with a null placeholder. Each call
        // then sets the real id at parameter 0 on what forCurrentThread()
        // returns.
        synchronized (this) {
            // The null check sits inside the lock, so two threads calling at once build the query
            // only once.
            if (inputFieldIdQuery == null) {
                QueryBuilder<RecordAttribute> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.InputFieldId.eq((Object) null));
                inputFieldIdQuery = queryBuilder.build();
            }
        }
        Query<RecordAttribute> query = inputFieldIdQuery.forCurrentThread();
        query.setParameter(0, inputFieldId);
        return query.list();
    }
    /**
     * Shared built query for INPUT_FIELD_ID, guarded by this DAO's monitor and created on first
     * use.
     */
    private Query<RecordAttribute> inputFieldIdQuery;

    /** Internal query for the attributes that belong to the given record. */
    public List<RecordAttribute> findByRecordId(Long recordId) {
        // Uses the same one-time build as findByInputFieldId, keyed on RECORD_ID. Only the
        // per-thread copy from forCurrentThread gets its parameter set, so the shared template is
        // never changed.
        synchronized (this) {
            if (recordIdQuery == null) {
                QueryBuilder<RecordAttribute> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.RecordId.eq((Object) null));
                recordIdQuery = queryBuilder.build();
            }
        }
        Query<RecordAttribute> query = recordIdQuery.forCurrentThread();
        query.setParameter(0, recordId);
        return query.list();
    }
    private Query<RecordAttribute> recordIdQuery;

    /** Internal query for the attributes whose parent is the given attribute. */
    public List<RecordAttribute> findByParentId(Long parentId) {
        // Matches rows whose PARENT_ID equals the argument, that is, the children of that
        // attribute, built once like the other finders.
        synchronized (this) {
            if (parentIdQuery == null) {
                QueryBuilder<RecordAttribute> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ParentId.eq((Object) null));
                parentIdQuery = queryBuilder.build();
            }
        }
        Query<RecordAttribute> query = parentIdQuery.forCurrentThread();
        query.setParameter(0, parentId);
        return query.list();
    }
    private Query<RecordAttribute> parentIdQuery;

    /**
     * The column lists are appended in the order T, T0, T1, T2. loadCurrent computes its offsets
     * in that same order, so the two must change together.
     */
    protected String selectSql() {
        if (selectSql == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getInputFieldDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getRecordDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getRecordAttributeDao().getAllColumns());
            builder.append(" FROM RECORD_ATTRIBUTE T");
            // LEFT JOIN keeps an attribute whose referenced row is absent. The joined columns for
            // that row come back as NULL.
            builder.append(" LEFT JOIN INPUT_FIELD T0 ON T.'INPUT_FIELD_ID'=T0.'INPUT_FIELD_ID'");
            builder.append(" LEFT JOIN RECORD T1 ON T.'RECORD_ID'=T1.'ID'");
            // Self-join: T2 is the RECORD_ATTRIBUTE row whose ID equals this row's PARENT_ID.
            builder.append(" LEFT JOIN RECORD_ATTRIBUTE T2 ON T.'PARENT_ID'=T2.'ID'");
            // The trailing space lets loadByKey and queryDeep append their clause directly.
            builder.append(' ');
            selectSql = builder.toString();
        }
        return selectSql;
    }
    
    protected RecordAttribute loadCurrent(Cursor cursor, boolean lock) {
        // This entity's own seven columns start at cursor column 0.
        RecordAttribute entity = loadCurrent(cursor, 0, lock);
        
        // Each joined entity starts where the previous column list ends. The offset grows by the
        // length of getAllColumns() for this DAO and then for each joined DAO, in selectSql order.
        int offset = getAllColumns().length;
        InputField entry = loadCurrentOther(daoSession.getInputFieldDao(), cursor, offset);
        entity.setCachedEntry(entry);
        
        offset += daoSession.getInputFieldDao().getAllColumns().length;
        Record2 record = loadCurrentOther(daoSession.getRecordDao(), cursor, offset);
        entity.setCachedRecord(record);
        
        // RecordDao declares 19 columns. The parent's columns therefore start at 7 + (InputField
        // column count) + 19.
        offset += daoSession.getRecordDao().getAllColumns().length;
        RecordAttribute parent = loadCurrentOther(daoSession.getRecordAttributeDao(), cursor, offset);
        entity.setCachedParent(parent);

        return entity;    
    }
    
    public RecordAttribute loadByKey(Long key) {
        // Requires exactly one primary-key column, because a single key value is bound below.
        assertSinglePk();
        RecordAttribute entity = null;
        // A null key returns null without running a query.
        if(key != null) {
            StringBuilder builder = new StringBuilder(selectSql());
            builder.append("WHERE ");
            // Appends an equality test on T's key column with a placeholder, which keyArray fills.
            SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
            String sql = builder.toString();
            
            String[] keyArray = new String[] {key.toString()};
            Cursor cursor = db.rawQuery(sql, keyArray);
            
            try {
                // Zero rows returns null and exactly one row is loaded with lock true. More than
                // one row throws with the row count.
                if (cursor.moveToFirst()) {
                    if (cursor.isLast()) {
                        entity = loadCurrent(cursor, true);
                    } else {
                        throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
                    }
                }
            } finally {
                // Closes the cursor on every path, including the exception above.
                cursor.close();
            }
        }
        return entity;    
    }
    
    /** Reads all available rows from the given cursor and returns a list of new RecordAttribute objects. */
    public List<RecordAttribute> loadAllDeepFromCursor(Cursor cursor) {
        // The count sizes the list and the room reserved in identityScope.
        int count = cursor.getCount();
        List<RecordAttribute> list = new ArrayList<RecordAttribute>(count);
        
        // An empty cursor returns an empty list without touching identityScope. Otherwise
        // identityScope.unlock() runs in finally, so it follows identityScope.lock() even when a
        // row fails to load.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // Passes lock false because this loop already holds the identityScope lock.
                    list.add(loadCurrent(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor after reading, whether loading succeeds or throws.
     */
    protected List<RecordAttribute> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<RecordAttribute> queryDeep(String where, String... selectionArg) {
        // The where text is appended right after the trailing space, so it must begin with its own
        // keyword. For example, queryDeep("WHERE T.'RECORD_ID'=?", "5") binds "5" to the
        // placeholder.
        Cursor cursor = db.rawQuery(selectSql() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
