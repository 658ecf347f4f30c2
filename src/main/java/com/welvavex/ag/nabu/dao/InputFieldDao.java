/*
 * Maps InputField entities to the INPUT_FIELD SQLite table through greenDAO's AbstractDao, which
 * calls the overridden hooks: bindValues turns an entity into statement parameters for inserts and
 * updates, the readEntity and readKey methods turn a cursor row back into an entity, and
 * updateKeyAfterInsert copies the generated row id into the entity. On top of that it offers
 * finder queries on three foreign-key columns, built lazily and run per thread. A joined load path
 * (buildSelectSql, readJoined and the loadAll methods) reads each input field together with its
 * resource row and its parent input field row from one LEFT JOIN query. That path depends on the
 * DaoSession passed to the two-argument constructor.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.InputField;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 
 * DAO for table "INPUT_FIELD".
*/
public class InputFieldDao extends AbstractDao<InputField, Long> {

    /**
     * The joined SQL in buildSelectSql writes this table name out literally, so renaming the table
     * means changing both places.
     */
    public static final String TABLENAME = "INPUT_FIELD";

    /**
     * Properties of entity InputField.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property carries its ordinal, Java type, entity property name, primary-key flag and
         * column name. The ordinal is the column's position in createTable, so ordinal n is read
         * from cursor column offset + n, and bindValues binds the columns it writes at statement
         * index n + 1.
         */
        public final static Property InputFieldId = new Property(0, Long.class, "inputFieldId", true, "INPUT_FIELD_ID");
        public final static Property Desc = new Property(1, String.class, "desc", false, "DESC");
        public final static Property Flags = new Property(2, Integer.class, "flags", false, "FLAGS");
        public final static Property ServerId = new Property(3, Long.class, "serverId", false, "SERVER_ID");
        public final static Property IconLocation = new Property(4, String.class, "iconLocation", false, "ICON_LOCATION");
        public final static Property LastSyncUtc = new Property(5, java.util.Date.class, "lastSyncUTC", false, "LAST_SYNC_UTC");
        public final static Property SortOrder = new Property(6, Integer.class, "sortOrder", false, "SORT_ORDER");
        public final static Property Version = new Property(7, String.class, "version", false, "VERSION");
        public final static Property DataType = new Property(8, String.class, "dataType", false, "DATA_TYPE");
        public final static Property DefaultValue = new Property(9, String.class, "defaultValue", false, "DEFAULT_VALUE");
        public final static Property MaxValue = new Property(10, String.class, "maxValue", false, "MAX_VALUE");
        public final static Property MinValue = new Property(11, String.class, "minValue", false, "MIN_VALUE");
        public final static Property MeasurementType = new Property(12, String.class, "measurementType", false, "MEASUREMENT_TYPE");
        public final static Property MaxAllowedChars = new Property(13, String.class, "maxAllowedChars", false, "MAX_ALLOWED_CHARS");
        public final static Property StringKey = new Property(14, String.class, "stringKey", false, "STRING_KEY");
        public final static Property Unit = new Property(15, Integer.class, "unit", false, "UNIT");
        public final static Property DependentRelation = new Property(16, String.class, "dependentRelation", false, "DEPENDENT_RELATION");
        public final static Property DependentFields = new Property(17, String.class, "dependentFields", false, "DEPENDENT_FIELDS");
        public final static Property ResourceId = new Property(18, Long.class, "resourceId", false, "RESOURCE_ID");
        public final static Property DependencyMappingId = new Property(19, Integer.class, "dependencyMappingId", false, "DEPENDENCY_MAPPING_ID");
        public final static Property ParentId = new Property(20, Long.class, "parentId", false, "PARENT_ID");
        public final static Property FieldId = new Property(21, Long.class, "fieldId", false, "FIELD_ID");
    }

    /**
     * Set only by the two-argument constructor. attachEntity hands it to entities, and readJoined
     * and buildSelectSql reach the resource and input-field DAOs through it, so the joined methods
     * need that constructor.
     */
    private DaoSession daoSession;

    /**
     * Each finder query is built once, on the first call of its finder, and then reused with a new
     * parameter on every call.
     */
    private Query<InputField> resourceIdQuery;
    private Query<InputField> parentIdQuery;
    private Query<InputField> fieldIdQuery;
    /**
     * Null until buildSelectSql first runs, then holds the joined SELECT prefix for the life of
     * this DAO.
     */
    private String selectSql;

    /**
     * Leaves daoSession null, so attachEntity passes null to entities and the joined methods
     * cannot resolve the related DAOs.
     */
    public InputFieldDao(DaoConfig config) {
        super(config);
    }
    
    public InputFieldDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INPUT_FIELD_ID uses AUTOINCREMENT, so an insert with a null key gets a new id that
        // SQLite never takes from a previously deleted row. The other columns have no NOT NULL
        // constraint and accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "'INPUT_FIELD' (" + //
                "'INPUT_FIELD_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: inputFieldId
                "'DESC' TEXT," + // 1: desc
                "'FLAGS' INTEGER," + // 2: flags
                "'SERVER_ID' INTEGER," + // 3: serverId
                "'ICON_LOCATION' TEXT," + // 4: iconLocation
                "'LAST_SYNC_UTC' INTEGER," + // 5: lastSyncUTC
                "'SORT_ORDER' INTEGER," + // 6: sortOrder
                "'VERSION' TEXT," + // 7: version
                "'DATA_TYPE' TEXT," + // 8: dataType
                "'DEFAULT_VALUE' TEXT," + // 9: defaultValue
                "'MAX_VALUE' TEXT," + // 10: maxValue
                "'MIN_VALUE' TEXT," + // 11: minValue
                "'MEASUREMENT_TYPE' TEXT," + // 12: measurementType
                "'MAX_ALLOWED_CHARS' TEXT," + // 13: maxAllowedChars
                "'STRING_KEY' TEXT," + // 14: stringKey
                "'UNIT' INTEGER," + // 15: unit
                "'DEPENDENT_RELATION' TEXT," + // 16: dependentRelation
                "'DEPENDENT_FIELDS' TEXT," + // 17: dependentFields
                "'RESOURCE_ID' INTEGER," + // 18: resourceId
                "'DEPENDENCY_MAPPING_ID' INTEGER," + // 19: dependencyMappingId
                "'PARENT_ID' INTEGER," + // 20: parentId
                "'FIELD_ID' INTEGER);"); // 21: fieldId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'INPUT_FIELD'";
        db.execSQL(sql);
    }

    /**
     * Each non-null field is bound at its ordinal plus one because SQLite parameters are 1-based.
     * A null field is left unbound, which SQLite stores as NULL.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, InputField entity) {
        // Clearing first matters if the statement is reused. Without it, a field that is null in
        // this entity would keep the value bound for the previous entity.
        stmt.clearBindings();
 
        // A null id stays unbound, so on insert the AUTOINCREMENT column generates the key, which
        // updateKeyAfterInsert then writes back.
        Long inputFieldId = entity.getInputFieldId();
        if (inputFieldId != null) {
            stmt.bindLong(1, inputFieldId);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(2, desc);
        }
 
        Integer flags = entity.getFlags();
        if (flags != null) {
            stmt.bindLong(3, flags);
        }
 
        Long serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindLong(4, serverId);
        }
 
        String iconLocation = entity.getIconLocation();
        if (iconLocation != null) {
            stmt.bindString(5, iconLocation);
        }
 
        // Dates are stored as epoch milliseconds and no time zone is kept. For example, a Date
        // whose getTime() is 1500 is bound as the integer 1500, and readEntity rebuilds it with
        // new Date(1500).
        java.util.Date lastSyncUTC = entity.getLastSyncUtc();
        if (lastSyncUTC != null) {
            stmt.bindLong(6, lastSyncUTC.getTime());
        }
 
        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(7, sortOrder);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(8, version);
        }
 
        String dataType = entity.getDataType();
        if (dataType != null) {
            stmt.bindString(9, dataType);
        }
 
        String defaultValue = entity.getDefaultValue();
        if (defaultValue != null) {
            stmt.bindString(10, defaultValue);
        }
 
        String maxValue = entity.getMaxValue();
        if (maxValue != null) {
            stmt.bindString(11, maxValue);
        }
 
        String minValue = entity.getMinValue();
        if (minValue != null) {
            stmt.bindString(12, minValue);
        }
 
        String measurementType = entity.getMeasurementType();
        if (measurementType != null) {
            stmt.bindString(13, measurementType);
        }
 
        String maxAllowedChars = entity.getMaxAllowedChars();
        if (maxAllowedChars != null) {
            stmt.bindString(14, maxAllowedChars);
        }
 
        String stringKey = entity.getStringKey();
        if (stringKey != null) {
            stmt.bindString(15, stringKey);
        }
 
        Integer unit = entity.getUnit();
        if (unit != null) {
            stmt.bindLong(16, unit);
        }
 
        String dependentRelation = entity.getDependentRelation();
        if (dependentRelation != null) {
            stmt.bindString(17, dependentRelation);
        }
 
        String dependentFields = entity.getDependentFields();
        if (dependentFields != null) {
            stmt.bindString(18, dependentFields);
        }
 
        Long resourceId = entity.getResourceId();
        if (resourceId != null) {
            stmt.bindLong(19, resourceId);
        }
 
        Integer dependencyMappingId = entity.getDependencyMappingId();
        if (dependencyMappingId != null) {
            stmt.bindLong(20, dependencyMappingId);
        }
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(21, parentId);
        }
    }

    /**
     * Besides the base behaviour, this gives the entity the session so it can reach other DAOs.
     * With the one-argument constructor, the session handed over is null.
     */
    @Override
    protected void attachEntity(InputField entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the block that starts at offset. A NULL column yields a
        // null key instead of a getLong result.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public InputField readEntity(Cursor cursor, int offset) {
        // Every column is checked with isNull so that NULL maps to a null wrapper rather than a
        // primitive default. Arguments follow the constructor's parameter order, ordinals 0 to 20.
        // The offset lets the same code read a block of columns further along a joined row.
        InputField entity = new InputField( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // inputFieldId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // desc
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // flags
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // serverId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // iconLocation
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // lastSyncUtc
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // sortOrder
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // version
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // dataType
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // defaultValue
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // maxValue
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // minValue
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // measurementType
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // maxAllowedChars
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // stringKey
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // unit
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // dependentRelation
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // dependentFields
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // resourceId
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // dependencyMappingId
            cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20) // parentId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, InputField entity, int offset) {
        // Uses the same column mapping as the constructor form but writes into an existing
        // instance, so every holder of that object sees the new values.
        entity.setInputFieldId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDesc(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFlags(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setServerId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setIconLocation(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLastSyncUtc(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setSortOrder(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setVersion(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDataType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDefaultValue(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMaxValue(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMinValue(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setMeasurementType(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMaxAllowedChars(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setStringKey(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUnit(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setDependentRelation(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setDependentFields(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setResourceId(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setDependencyMappingId(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setParentId(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(InputField entity, long rowId) {
        // rowId is the id SQLite assigned to the inserted row. Storing it in the entity lets later
        // updates and deletes address that row.
        entity.setInputFieldId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(InputField entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getInputFieldId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Finds the input fields with the given resource ID. */
    public List<InputField> findByResourceId(Long resourceId) {
        // The lock covers only the lazy build, so two threads calling at once cannot both build
        // the query. Running the query happens outside the lock.
        synchronized (this) {
            if (resourceIdQuery == null) {
                QueryBuilder<InputField> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0 in the WHERE clause; the real value is
                // set on each call below.
                queryBuilder.where(Properties.ResourceId.eq(null));
                resourceIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a Query owned by the calling thread, so setting the parameter
        // does not change what another thread's copy of the shared cached query uses.
        Query<InputField> query = resourceIdQuery.forCurrentThread();
        // For example, findByResourceId(7L) runs the query with RESOURCE_ID = ? bound to 7 and
        // returns every matching row as a list.
        query.setParameter(0, resourceId);
        return query.list();
    }

    /** Finds the input fields with the given parent ID. */
    public List<InputField> findByParentId(Long parentId) {
        // Uses the same caching pattern as findByResourceId. A row matches when its PARENT_ID
        // equals the given id, which the join in buildSelectSql compares against INPUT_FIELD_ID.
        synchronized (this) {
            if (parentIdQuery == null) {
                QueryBuilder<InputField> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ParentId.eq(null));
                parentIdQuery = queryBuilder.build();
            }
        }
        Query<InputField> query = parentIdQuery.forCurrentThread();
        query.setParameter(0, parentId);
        return query.list();
    }

    /** Finds the input fields with the given field ID. */
    public List<InputField> findByFieldId(Long fieldId) {
        synchronized (this) {
            if (fieldIdQuery == null) {
                QueryBuilder<InputField> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.FieldId.eq(null));
                fieldIdQuery = queryBuilder.build();
            }
        }
        Query<InputField> query = fieldIdQuery.forCurrentThread();
        query.setParameter(0, fieldId);
        return query.list();
    }

    /** Reads an input field together with its joined resource and parent input field. */
    protected InputField readJoined(Cursor cursors, boolean debug) {
        // Reads the row's own columns first. The boolean goes to loadCurrent as its third
        // argument: loadByKey passes true, while loadAllJoinedFromCursor passes false because it
        // already holds the identity scope lock around its loop.
        InputField entity = loadCurrent(cursors, 0, debug);
        // The offset walks the joined row in the order buildSelectSql emits the column blocks: T,
        // then the resource, then the parent. If that order changes, values are read from the
        // wrong columns. For example, with 22 columns here, the resource block starts at cursor
        // column 22.
        int offset = getAllColumns().length;
        entity.setResource(loadCurrentOther(daoSession.getResourceDao(), cursors, offset));
        offset += daoSession.getResourceDao().getAllColumns().length;
        // The parent is read through an input-field DAO from the T1 block of the self-join.
        // Because of the LEFT JOIN, that block holds NULLs when there is no parent row.
        entity.setParent(loadCurrentOther(daoSession.getInputFieldDao(), cursors, offset));
        return entity;
    }
    
    /** Builds and caches the SELECT clause joining the resource and the parent input field. */
    protected String buildSelectSql() {
        if(selectSql == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // T, T0 and T1 are the aliases that appended WHERE clauses must use, for example
            // T.'RESOURCE_ID'.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getResourceDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getInputFieldDao().getAllColumns());
            builder.append(" FROM INPUT_FIELD T");
            // The LEFT JOIN keeps input fields that have no resource or no parent; their related
            // columns come back NULL instead of the row being dropped.
            builder.append(" LEFT JOIN RESOURCE T0 ON T.'RESOURCE_ID'=T0.'RESOURCE_ID'");
            builder.append(" LEFT JOIN INPUT_FIELD T1 ON T.'PARENT_ID'=T1.'INPUT_FIELD_ID'");
            // The trailing space lets callers append "WHERE ..." without adding their own
            // separator.
            builder.append(' ');
            selectSql = builder.toString();
        }
        return selectSql;
    }
    
    /** Loads a single input field with its joined entities by primary key. */
    public InputField loadByKey(Long key) {
        // Loading by key here relies on a single-column primary key, which this table has.
        assertSinglePk();
        // A null key returns null without running any query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(buildSelectSql());
        builder.append("WHERE ");
        // Appends an equality test on T's primary-key column with one placeholder. For example,
        // key 42 is then passed as the string argument "42".
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        Cursor cursor = db.rawQuery(sql, new String[] { key.toString() });
        try {
            // An empty result returns null. Calling isLast right after moveToFirst detects a
            // second row, which raises an exception that reports the total count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return readJoined(cursor, true);
        } finally {
            // The finally block closes the cursor on every path, including the null return and the
            // exception.
            cursor.close();
        }
    }

    /** Reads all rows of the cursor as input fields with their joined entities. */
    public List<InputField> loadAllJoinedFromCursor(Cursor cursor) {
        
        // The count both presizes the list and reserves identity-scope room; for example, a 3-row
        // cursor gives a list of capacity 3.
        int count = cursor.getCount();
        List<InputField> list = new ArrayList<InputField>(count);
        
        // An empty cursor skips both the lock and the loop and returns an empty list.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(readJoined(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally means an exception while reading a row does not leave the
                // identity scope locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }

    /** Reads all rows of the cursor and closes it afterwards. */
    protected List<InputField> loadAllAndClose(Cursor cursor) {
        // This method takes ownership of the cursor: it is closed even when reading throws.
        try {
            return loadAllJoinedFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    
    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<InputField> queryJoined(String where, String... selectionArg) {
        // where is appended directly after the joined SELECT, so it must start with a clause such
        // as "WHERE T.'PARENT_ID'=?" and use the T, T0 and T1 aliases. selectionArg fills its ?
        // placeholders in order.
        return loadAllAndClose(db.rawQuery(buildSelectSql() + where, selectionArg));
    }
    
}
