/*
 * Maps Operator objects to rows of the OPERATOR table through greenDAO's AbstractDao base class,
 * which calls the hooks here. bindValues writes an entity's fields into a statement for insert or
 * update, and readKey and the two readEntity methods turn a cursor row back into a key or an
 * entity. createTable, Properties, bindValues and both readEntity methods share one order of
 * twelve columns, so a change to one must be matched in the others. loadByKey and queryDeep run a
 * cached SELECT that left-joins JOB_TITLES, and loadCurrent splits each joined row into an
 * Operator and the entity read by the JobTitlesDao. Those deep paths need the DaoSession given to
 * the two-argument constructor.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.SqlUtils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.Operator;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "OPERATOR".
*/
public class OperatorDao extends AbstractDao<Operator, Long> {

    /**
     * createTable, dropTable and the FROM clause of getSelectSql spell out this same name as
     * literals, so renaming the table means editing all of them.
     */
    public static final String TABLENAME = "OPERATOR";

    /**
     * Properties of entity Operator.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position. It must match the column order in createTable
         * and the offsets in both readEntity methods. The bind index in bindValues is this
         * position plus one.
         */
        public final static Property Id = new Property(0, Long.class, "ID", true, "ID");
        /**
         * Each Property gives the position, the Java type, the entity property name, whether it is
         * the primary key and the SQL column name; only Id passes true for the primary key.
         */
        public final static Property ServerId = new Property(1, Long.class, "serverId", false, "SERVER_ID");
        public final static Property OrgId = new Property(2, String.class, "orgId", false, "ORG_ID");
        public final static Property OperatorLogin = new Property(3, String.class, "OperatorLogin", false, "OPERATOR_LOGIN");
        public final static Property FirstName = new Property(4, String.class, "FirstName", false, "FIRST_NAME");
        public final static Property LastName = new Property(5, String.class, "LastName", false, "LAST_NAME");
        public final static Property EpaNum = new Property(6, String.class, "EPANum", false, "EPANUM");
        public final static Property IsActive = new Property(7, Boolean.class, "IsActive", false, "IS_ACTIVE");
        public final static Property UnitCost = new Property(8, Double.class, "unitCost", false, "UNIT_COST");
        public final static Property IsRetired = new Property(9, Boolean.class, "isRetired", false, "IS_RETIRED");
        public final static Property Flags = new Property(10, Integer.class, "flags", false, "FLAGS");
        public final static Property JobTitleId = new Property(11, Long.class, "JobTitleID", false, "JOB_TITLE_ID");
    }

    /**
     * Stays null when the one-argument constructor is used, yet getSelectSql and loadCurrent
     * dereference it to reach the JobTitlesDao, so the deep loading methods need the session
     * constructor.
     */
    private DaoSession daoSession;

    /**
     * Holds the joined SELECT that the first getSelectSql call builds; later calls reuse it.
     */
    private String selectSql;

    public OperatorDao(DaoConfig config) {
        super(config);
    }
    
    public OperatorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'OPERATOR' (...),
        // so running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'OPERATOR' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: ID
                "'SERVER_ID' INTEGER," + // 1: serverId
                "'ORG_ID' TEXT," + // 2: orgId
                "'OPERATOR_LOGIN' TEXT," + // 3: OperatorLogin
                "'FIRST_NAME' TEXT," + // 4: FirstName
                "'LAST_NAME' TEXT," + // 5: LastName
                "'EPANUM' TEXT," + // 6: EPANum
                "'IS_ACTIVE' INTEGER," + // 7: IsActive
                "'UNIT_COST' REAL," + // 8: unitCost
                "'IS_RETIRED' INTEGER," + // 9: isRetired
                "'FLAGS' INTEGER," + // 10: flags
                "'JOB_TITLE_ID' INTEGER);"); // 11: JobTitleID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'OPERATOR'";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, Operator entity) {
        // A null field skips its bind call, so clearing first leaves that position NULL instead of
        // a value bound by an earlier use of the same statement.
        stmt.clearBindings();
 
        // Bind positions are 1-based and follow the createTable column order, not the getter
        // names. For example, position 3 is ORG_ID, and readEntity reads it back through
        // setFirstName, so change both methods together.
        Long operatorId = entity.getOperatorId();
        if (operatorId != null) {
            stmt.bindLong(1, operatorId);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(3, firstName);
        }
 
        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(4, lastName);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(6, phone);
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(7, language);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            // true binds 1 and false binds 0, and a null Boolean leaves the column NULL.
            stmt.bindLong(8, active ? 1L: 0L);
        }
 
        Double rate = entity.getRate();
        if (rate != null) {
            stmt.bindDouble(9, rate);
        }
 
        Boolean enabled = entity.getEnabled();
        if (enabled != null) {
            stmt.bindLong(10, enabled ? 1L: 0L);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            // The Integer widens to long for bindLong, and readEntity reads it back with getInt.
            stmt.bindLong(11, status);
        }
 
        Long organizationId = entity.getOrganizationId();
        if (organizationId != null) {
            stmt.bindLong(12, organizationId);
        }
    }

    protected void attachEntity(Operator entity) {
        super.attachEntity(entity);
        // The base class step runs first; then the entity receives the session held in daoSession,
        // which is null after the one-argument constructor.
        entity.attachSession(daoSession);
    }

    public Long readKey(Cursor cursor, int offset) {
        // Reads only the ID column at the given offset; a NULL ID gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    public Operator readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull before its getter runs, so SQL NULL becomes a Java
        // null and is not confused with a stored 0 or false.
        Operator entity = new Operator( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // ID
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // serverId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // orgId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // OperatorLogin
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // FirstName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // LastName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // EPANum
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // IsActive
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // unitCost
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isRetired
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // flags
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11) // JobTitleID
        );
        return entity;
    }
     
    public void readEntity(Cursor cursor, Operator entity, int offset) {
        entity.setOperatorId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFirstName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPhone(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLanguage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Any non-zero stored value reads as true: 1 and 2 both give true, 0 gives false and NULL
        // gives null.
        entity.setActive(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setRate(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setEnabled(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setOrganizationId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
     }
    
    protected Long updateKeyAfterInsert(Operator entity, long rowId) {
        // SQLite uses an INTEGER PRIMARY KEY column as the rowid, so the rowId returned by the
        // insert is the new ID, and it is copied into the entity.
        entity.setOperatorId(rowId);
        return rowId;
    }
    
    public Long getKey(Operator entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.getOperatorId() : null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** SELECT over this table joined with JOB_TITLES, ending with a space for the WHERE part. */
    protected String getSelectSql() {
        if (selectSql == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // This table's columns come first under alias T, so they fill cursor positions 0 to 11
            // and the joined columns start at 12, which is the offset that loadCurrent uses.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getJobTitlesDao().getAllColumns());
            builder.append(" FROM OPERATOR T");
            // The LEFT JOIN keeps operators whose JOB_TITLE_ID has no match, and for them every T0
            // column is NULL.
            builder.append(" LEFT JOIN JOB_TITLES T0 ON T.'JOB_TITLE_ID'=T0.'JOB_TITLE_ID'");
            // Because of the trailing space, loadByKey can append WHERE and queryDeep can append
            // the caller's clause directly.
            builder.append(' ');
            selectSql = builder.toString();
        }
        return selectSql;
    }
    
    /**
     * lock is passed on unchanged. loadByKey passes true, and loadAllDeepFromCursor passes false.
     */
    protected Operator loadCurrent(Cursor cursor, boolean lock) {
        // Reads the Operator from the columns that start at position 0.
        Operator entity = loadCurrent(cursor, 0, lock);
        // getAllColumns has 12 entries here, so the JobTitlesDao columns are read from position 12
        // onward.
        int offset = getAllColumns().length;
        entity.setOrganization(loadCurrentOther(daoSession.getJobTitlesDao(), cursor, offset));

        return entity;    
    }

    public Operator loadByKey(Long key) {
        Operator entity = null;
        // Throws unless the table has exactly one primary key column, because only one key value
        // is bound below.
        assertSinglePk();
        // A null key returns null without running a query.
        if (key != null) {
            StringBuilder builder = new StringBuilder(getSelectSql());
            builder.append("WHERE ");
            // Appends an equality test on T's key column with a ? placeholder, so the key is bound
            // as an argument and is not pasted into the SQL.
            SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
            String sql = builder.toString();
            // The Long is passed as its decimal text; for example, 42 becomes "42".
            String[] keyArray = new String[] { key.toString() };
            Cursor cursor = db.rawQuery(sql, keyArray);
            try {
                boolean available = cursor.moveToFirst();
                if (available) {
                    // The join can return more than one row, for example when JOB_TITLES holds two
                    // rows with the same JOB_TITLE_ID, because the operator then repeats once for
                    // each; that case throws instead of picking one.
                    if (!cursor.isLast()) {
                        throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
                    }
                    entity = loadCurrent(cursor, true);
                }
            } finally {
                // The cursor is closed on every path, including the exception above.
                cursor.close();
            }
        }
        return entity;
    }
    

    /** Reads all available rows from the given cursor and returns a list of new Operator objects. */
    public List<Operator> loadAllDeepFromCursor(Cursor cursor) {
        // The list is sized from the row count. An empty cursor yields an empty list, and the
        // identityScope calls are skipped.
        int count = cursor.getCount();
        List<Operator> list = new ArrayList<Operator>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // Passes false because this method already holds the identityScope lock for
                    // the whole loop when a scope exists.
                    list.add(loadCurrent(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    // This runs even when reading a row throws, so it always follows the
                    // identityScope.lock() call above.
                    identityScope.unlock();
                }
            }
        }
        return list;
    }

    protected List<Operator> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // Closes the cursor even when reading a row throws.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Operator> queryDeep(String where, String... selectionArg) {
        // The where text is appended right after the trailing space, so it must carry its own
        // WHERE keyword and name columns through the T or T0 alias, for example "WHERE
        // T.'ORG_ID'=?" with one selection argument; an empty string returns every row.
        Cursor cursor = db.rawQuery(getSelectSql() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
