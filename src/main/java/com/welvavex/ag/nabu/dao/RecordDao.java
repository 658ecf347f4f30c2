/*
 * Maps Record2 entities to and from the RECORD table through greenDAO's AbstractDao. The table has
 * nineteen columns, and Date values are stored as epoch milliseconds and Boolean values as 1 or 0.
 * createTable and dropTable manage the schema, bindValues writes an entity into an insert or
 * update statement, and the two readEntity methods read it back at a cursor offset. The deep path
 * (selectSql, loadCurrent, loadByKey, queryDeep) left-joins each record row to an ORGANIZATION row
 * by ORG_ID and a TEMPLATE row by TEMPLATE_ID. It fills the cached organization and definition
 * from the same cursor row. That path reads DAOs from daoSession, so it needs the two-argument
 * constructor.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.Organization;
import com.welvavex.ag.nabu.entity.Record2;
import com.welvavex.ag.nabu.entity.Template;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 
 * DAO for table "RECORD".
*/
public class RecordDao extends AbstractDao<Record2, Long> {

    /**
     * Same name as used by createTable and dropTable.
     */
    public static final String TABLENAME = "RECORD";

    /**
     * Properties of entity Record2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position used by createTable and both readEntity
         * methods. bindValues uses that position plus one, so TemplateId at 18 is bound at 19.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property ServerId = new Property(1, Long.class, "serverId", false, "SERVER_ID");
        public final static Property InsertUtc = new Property(2, Date.class, "insertUTC", false, "INSERT_UTC");
        public final static Property UpdateUtc = new Property(3, Date.class, "updateUTC", false, "UPDATE_UTC");
        public final static Property IsLicensed = new Property(4, Boolean.class, "isLicensed", false, "IS_LICENSED");
        public final static Property LastUpdatedTime = new Property(5, Date.class, "lastUpdatedTime", false, "LAST_UPDATED_TIME");
        public final static Property CreatedTime = new Property(6, Date.class, "createdTime", false, "CREATED_TIME");
        public final static Property CompletionTime = new Property(7, Date.class, "completionTime", false, "COMPLETION_TIME");
        public final static Property WorkingHours = new Property(8, Double.class, "workingHours", false, "WORKING_HOURS");
        public final static Property Status = new Property(9, Integer.class, "status", false, "STATUS");
        public final static Property Name = new Property(10, String.class, "name", false, "NAME");
        public final static Property TaskId = new Property(11, String.class, "taskId", false, "TASK_ID");
        public final static Property IsFromServer = new Property(12, Boolean.class, "isFromServer", false, "IS_FROM_SERVER");
        public final static Property IsEditable = new Property(13, Boolean.class, "isEditable", false, "IS_EDITABLE");
        public final static Property Flags = new Property(14, Integer.class, "flags", false, "FLAGS");
        public final static Property FilePath = new Property(15, String.class, "filePath", false, "FILE_PATH");
        public final static Property OrgId = new Property(16, String.class, "orgId", false, "ORG_ID");
        public final static Property FieldId = new Property(17, Long.class, "fieldId", false, "FIELD_ID");
        public final static Property TemplateId = new Property(18, Long.class, "templateId", false, "TEMPLATE_ID");
    };

    /**
     * Assigned only in the two-argument constructor and null after the one-argument one.
     * attachEntity, selectSql and loadCurrent rely on it.
     */
    private DaoSession daoSession;

    /**
     * Cached joined SELECT text, null until selectSql() first builds it.
     */
    private String selectSql;

    public RecordDao(DaoConfig config) {
        super(config);
    }
    
    public RecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, the statement becomes CREATE TABLE IF NOT EXISTS, so a repeat call
        // on an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order 0 to 18 must match the Properties ordinals and the readEntity offsets. The
        // Date columns are INTEGER because they hold getTime() milliseconds, and WORKING_HOURS is
        // REAL.
        db.execSQL("CREATE TABLE " + constraint + "'RECORD' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'SERVER_ID' INTEGER," + // 1: serverId
                "'INSERT_UTC' INTEGER," + // 2: insertUTC
                "'UPDATE_UTC' INTEGER," + // 3: updateUTC
                "'IS_LICENSED' INTEGER," + // 4: isLicensed
                "'LAST_UPDATED_TIME' INTEGER," + // 5: lastUpdatedTime
                "'CREATED_TIME' INTEGER," + // 6: createdTime
                "'COMPLETION_TIME' INTEGER," + // 7: completionTime
                "'WORKING_HOURS' REAL," + // 8: workingHours
                "'STATUS' INTEGER," + // 9: status
                "'NAME' TEXT," + // 10: name
                "'TASK_ID' TEXT," + // 11: taskId
                "'IS_FROM_SERVER' INTEGER," + // 12: isFromServer
                "'IS_EDITABLE' INTEGER," + // 13: isEditable
                "'FLAGS' INTEGER," + // 14: flags
                "'FILE_PATH' TEXT," + // 15: filePath
                "'ORG_ID' TEXT," + // 16: orgId
                "'FIELD_ID' INTEGER," + // 17: fieldId
                "'TEMPLATE_ID' INTEGER);"); // 18: templateId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists set, dropping an absent table does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RECORD'";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, Record2 entity) {
        // The statement is reused and null fields skip their bind. Clearing first makes each
        // skipped column NULL rather than a value left from the previous entity.
        stmt.clearBindings();
 
        // A null key leaves parameter 1 NULL, so an insert lets SQLite assign ID.
        // updateKeyAfterInsert then copies that ID into the entity.
        Long id = entity.getKey();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long serverId = entity.getParentKey();
        if (serverId != null) {
            stmt.bindLong(2, serverId);
        }
 
        // Dates are bound as getTime() milliseconds. A Date of 86400000 ms is stored as 86400000
        // and read back by new Date(86400000).
        Date insertUTC = entity.getStartDate();
        if (insertUTC != null) {
            stmt.bindLong(3, insertUTC.getTime());
        }
 
        Date updateUTC = entity.getEndDate();
        if (updateUTC != null) {
            stmt.bindLong(4, updateUTC.getTime());
        }
 
        // Booleans are bound as 1 or 0. Both readEntity methods read them with getShort(...) != 0,
        // so any nonzero value reads as true.
        Boolean isLicensed = entity.getCompleted();
        if (isLicensed != null) {
            stmt.bindLong(5, isLicensed ? 1L: 0L);
        }
 
        Date lastUpdatedTime = entity.getCreatedDate();
        if (lastUpdatedTime != null) {
            stmt.bindLong(6, lastUpdatedTime.getTime());
        }
 
        Date createdTime = entity.getModifiedDate();
        if (createdTime != null) {
            stmt.bindLong(7, createdTime.getTime());
        }
 
        Date completionTime = entity.getSyncDate();
        if (completionTime != null) {
            stmt.bindLong(8, completionTime.getTime());
        }
 
        // Bound with bindDouble into the REAL column and read back with getDouble.
        Double workingHours = entity.getAccuracy();
        if (workingHours != null) {
            stmt.bindDouble(9, workingHours);
        }
 
        // The Integer widens to long for bindLong and is read back with getInt.
        Integer status = entity.getCount();
        if (status != null) {
            stmt.bindLong(10, status);
        }
 
        // Text values go in with bindString and are read back with getString. A null string leaves
        // the column NULL.
        String name = entity.getNotes();
        if (name != null) {
            stmt.bindString(11, name);
        }
 
        String taskId = entity.getCode();
        if (taskId != null) {
            stmt.bindString(12, taskId);
        }
 
        Boolean isFromServer = entity.getFlagged();
        if (isFromServer != null) {
            stmt.bindLong(13, isFromServer ? 1L: 0L);
        }
 
        Boolean isEditable = entity.getLocked();
        if (isEditable != null) {
            stmt.bindLong(14, isEditable ? 1L: 0L);
        }
 
        Integer flags = entity.getPriority();
        if (flags != null) {
            stmt.bindLong(15, flags);
        }
 
        String filePath = entity.getLabel();
        if (filePath != null) {
            stmt.bindString(16, filePath);
        }
 
        String orgId = entity.getOrganizationCode();
        if (orgId != null) {
            stmt.bindString(17, orgId);
        }
 
        // The last two Long values fill parameters 18 and 19, which are columns 17 and 18 of
        // createTable.
        Long fieldId = entity.getGroupKey();
        if (fieldId != null) {
            stmt.bindLong(18, fieldId);
        }
 
        Long templateId = entity.getDefinitionKey();
        if (templateId != null) {
            stmt.bindLong(19, templateId);
        }
    }

    /**
     * Calls the base attach first, then gives the entity this DAO's session. The session is null
     * when the one-argument constructor was used.
     */
    protected void attachEntity(Record2 entity) {
        super.attachEntity(entity);
        entity.attachDao(daoSession);
    }

    /**
     * Reads the key from the first column at the given offset. SQL NULL gives null.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Constructor arguments follow column order 0 to 18, each offset by the caller's offset. A
     * NULL column yields null, never 0, false or the epoch Date.
     */
    public Record2 readEntity(Cursor cursor, int offset) {
        Record2 entity = new Record2( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // serverId
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // insertUTC
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // updateUTC
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isLicensed
            cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)), // lastUpdatedTime
            cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)), // createdTime
            cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)), // completionTime
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // workingHours
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // status
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // name
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // taskId
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // isFromServer
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // isEditable
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // flags
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // filePath
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // orgId
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // fieldId
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18) // templateId
        );
        return entity;
    }

     
    /**
     * Overwrites every field of an existing entity with the same offsets and conversions as the
     * constructing readEntity, including setting fields to null for NULL columns.
     */
    public void readEntity(Cursor cursor, Record2 entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setParentKey(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setStartDate(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setEndDate(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setCompleted(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setCreatedDate(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
        entity.setModifiedDate(cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)));
        entity.setSyncDate(cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)));
        entity.setAccuracy(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setCount(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setNotes(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCode(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFlagged(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setLocked(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setPriority(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setLabel(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setOrganizationCode(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setGroupKey(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setDefinitionKey(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
     }

    
    /**
     * ID is an INTEGER PRIMARY KEY, so the rowId returned by the insert equals the new ID. That
     * value is stored on the entity and returned.
     */
    protected Long updateKeyAfterInsert(Record2 entity, long rowId) {
        entity.setKey(rowId);
        return rowId;
    }

    
    /**
     * Returns null for a null entity rather than throwing.
     */
    public Long getKey(Record2 entity) {
        if(entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // Reports that entities of this type may have fields set after construction, as the
        // in-place readEntity and updateKeyAfterInsert do.
        return true;
    }
    
    /**
     * The column lists T, T0, T1 appear in the same order loadCurrent uses to step its offset.
     * Adding or reordering a join means changing both.
     */
    protected String selectSql() {
        if (selectSql == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getOrganizationDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getTemplateDao().getAllColumns());
            builder.append(" FROM RECORD T");
            // ORG_ID is a TEXT column matched against the organization table's ORG_ID. LEFT JOIN
            // keeps a record with no matching organization and returns NULL for those columns.
            builder.append(" LEFT JOIN ORGANIZATION T0 ON T.'ORG_ID'=T0.'ORG_ID'");
            // Template is matched by TEMPLATE_ID. A record without a match is still returned, with
            // the T1 columns NULL.
            builder.append(" LEFT JOIN TEMPLATE T1 ON T.'TEMPLATE_ID'=T1.'TEMPLATE_ID'");
            // The trailing space lets loadByKey and queryDeep append their clause directly.
            builder.append(' ');
            // Later calls return this cached string without rebuilding it.
            selectSql = builder.toString();
        }
        return selectSql;
    }
    
    protected Record2 loadCurrent(Cursor cursor, boolean lock) {
        // Reads this record's own 19 columns starting at cursor column 0.
        Record2 entity = loadCurrent(cursor, 0, lock);
        
        // The organization's columns start right after this DAO's column list. The template's start
        // after the organization's, so offset grows by each getAllColumns() length in selectSql
        // order.
        int offset = getAllColumns().length;
        // With 19 record columns, the organization's columns start at cursor column 19.
        Organization organization = loadCurrentOther(daoSession.getOrganizationDao(), cursor, offset);
        entity.setCachedOrganization(organization);
        
        // The template's columns start at 19 plus the organization's column count.
        offset += daoSession.getOrganizationDao().getAllColumns().length;
        Template definition = loadCurrentOther(daoSession.getTemplateDao(), cursor, offset);
        entity.setCachedDefinition(definition);

        return entity;    
    }
    
    public Record2 loadByKey(Long key) {
        // Requires a single primary-key column, since only one key value is bound.
        assertSinglePk();
        Record2 entity = null;
        // A null key returns null and runs no query.
        if(key != null) {
            StringBuilder builder = new StringBuilder(selectSql());
            builder.append("WHERE ");
            // Adds an equality test on T's key column with a placeholder filled from keyArray.
            SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
            String sql = builder.toString();
            
            // The key is passed as a string selection argument for the placeholder.
            String[] keyArray = new String[] {key.toString()};
            Cursor cursor = db.rawQuery(sql, keyArray);
            
            try {
                // No row returns null and exactly one row is loaded with lock true. A second row
                // throws IllegalStateException carrying the row count.
                if (cursor.moveToFirst()) {
                    if (cursor.isLast()) {
                        entity = loadCurrent(cursor, true);
                    } else {
                        throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
                    }
                }
            } finally {
                // The finally block closes the cursor whether loading returns normally or throws.
                cursor.close();
            }
        }
        return entity;    
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Record2 objects. */
    public List<Record2> loadAllDeepFromCursor(Cursor cursor) {
        // getCount sizes both the list and the room reserved in identityScope before the loop.
        int count = cursor.getCount();
        List<Record2> list = new ArrayList<Record2>(count);
        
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
                    // lock is false because the loop already holds the identityScope lock taken
                    // above.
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
     * Always closes the cursor after loadAllDeepFromCursor, even when it throws.
     */
    protected List<Record2> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Record2> queryDeep(String where, String... selectionArg) {
        // The where string is appended directly after the trailing space, so it must carry its own
        // keyword. For example, "WHERE T.'STATUS'=?" with argument "2" returns the records whose
        // STATUS is 2, each with its joined organization and template.
        Cursor cursor = db.rawQuery(selectSql() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
