/*
 * Maps UnitConversion entities to rows of the UNIT_CONVERSION SQLite table for greenDAO's
 * AbstractDao. The base class calls bindValues when it writes and readKey or readEntity when it
 * reads, with column positions fixed by the Properties ordinals. Beyond this flat mapping the
 * class offers deep loading: a cached SELECT joins UNIT_TYPE on UNIT_TYPE_ID, and loadCurrentDeep
 * splits each joined row into a UnitConversion followed by its UnitType. The deep methods and
 * attachEntity rely on the DaoSession passed to the two-argument constructor. loadAllByKey reuses
 * one lazily built query, handed out per thread.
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

import com.welvavex.ag.nabu.entity.UnitConversion;
import com.welvavex.ag.nabu.entity.UnitType;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * DAO for table "UNIT_CONVERSION".
*/
public class UnitConversionDao extends AbstractDao<UnitConversion, Long> {
    
    public static final String TABLENAME = "UNIT_CONVERSION";

    /**
     * Properties of entity UnitConversion.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties{
        /**
         * Ordinals 0 to 5 are the column positions in createTable and the cursor offsets in
         * readEntity, and each bind position is the ordinal plus one, so a new property must keep
         * all of these in step.
         */
        public final static Property unitConversionId = new Property(0, Long.class, "unitConversionId", true, "UNIT_CONVERSION_ID");
        public final static Property fromUnitKey = new Property(1, String.class, "fromUnitKey", false, "FROM_UNIT_KEY");
        public final static Property toUnitKey = new Property(2, String.class, "toUnitKey", false, "TO_UNIT_KEY");
        /**
         * Both conversion factors are stored as TEXT and come back as String; nothing in this DAO
         * parses them.
         */
        public final static Property conversionFactor = new Property(3, String.class, "conversionFactor", false, "CONVERSION_FACTOR");
        public final static Property reverseConversionFactor = new Property(4, String.class, "reverseConversionFactor", false, "REVERSE_CONVERSION_FACTOR");
        /**
         * This is the column the deep select joins to UNIT_TYPE.UNIT_TYPE_ID.
         */
        public final static Property unitTypeId = new Property(5, Long.class, "unitTypeId", false, "UNIT_TYPE_ID");
    };

    /**
     * Only the two-argument constructor sets this; getSelectDeep, loadCurrentDeep and attachEntity
     * all read it.
     */
    private DaoSession daoSession;


    public UnitConversionDao(DaoConfig config) {
        super(config);
    }
    
    public UnitConversionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With IF NOT EXISTS, calling createTable on a database that already has the table does
        // not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT stops SQLite from handing out the ids of deleted rows again.
        db.execSQL("CREATE TABLE " + constraint + "'UNIT_CONVERSION' (" +
                "'UNIT_CONVERSION_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: unitConversionId
                "'FROM_UNIT_KEY' TEXT," + // 1: fromUnitKey
                "'TO_UNIT_KEY' TEXT," + // 2: toUnitKey
                "'CONVERSION_FACTOR' TEXT," + // 3: conversionFactor
                "'REVERSE_CONVERSION_FACTOR' TEXT," + // 4: reverseConversionFactor
                "'UNIT_TYPE_ID' INTEGER);"); // 5: unitTypeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'UNIT_CONVERSION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UnitConversion entity) {
        // The statement is reused between entities, so earlier bindings are cleared first; a null
        // field below is skipped and its parameter then stays NULL.
        stmt.clearBindings();
 
        // A null id leaves the INTEGER PRIMARY KEY parameter NULL, so SQLite picks a new rowid,
        // which updateKeyAfterInsert copies back.
        Long unitConversionId = entity.getUnitConversionId();
        if (unitConversionId != null) {
            stmt.bindLong(1, unitConversionId);
        }
 
        String fromUnitKey = entity.getFromUnitKey();
        if (fromUnitKey != null) {
            stmt.bindString(2, fromUnitKey);
        }
 
        String toUnitKey = entity.getToUnitKey();
        if (toUnitKey != null) {
            stmt.bindString(3, toUnitKey);
        }
 
        String conversionFactor = entity.getConversionFactor();
        if (conversionFactor != null) {
            stmt.bindString(4, conversionFactor);
        }
 
        String reverseConversionFactor = entity.getReverseConversionFactor();
        if (reverseConversionFactor != null) {
            stmt.bindString(5, reverseConversionFactor);
        }
 
        Long unitTypeId = entity.getUnitTypeId();
        if (unitTypeId != null) {
            stmt.bindLong(6, unitTypeId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(UnitConversion entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is at offset + 0; a non-zero offset lets this read a row where this table's
        // columns do not start at index 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UnitConversion readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL first, so a NULL column becomes a null field instead of
        // a default number or empty value.
        UnitConversion entity = new UnitConversion(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // unitConversionId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fromUnitKey
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // toUnitKey
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // conversionFactor
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // reverseConversionFactor
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // unitTypeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UnitConversion entity, int offset) {
        // Refills an existing object in place with the same column offsets as the constructor form
        // above.
        entity.setUnitConversionId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFromUnitKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setToUnitKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setConversionFactor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setReverseConversionFactor(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUnitTypeId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UnitConversion entity, long rowId) {
        // rowId is the id SQLite assigned on insert; storing it in the entity lets later updates
        // and deletes find the row.
        entity.setUnitConversionId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UnitConversion entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getUnitConversionId();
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

    /**
     * Built on first use and then reused; it ends before any WHERE clause so each caller appends
     * its own.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // The six T columns come first and T0's follow; loadCurrentDeep depends on this order
            // to find where UnitType starts.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getUnitTypeDao().getAllColumns());
            builder.append(" FROM UNIT_CONVERSION T");
            // LEFT JOIN keeps conversions whose UNIT_TYPE_ID is null or matches no type; their T0
            // columns are then NULL.
            builder.append(" LEFT JOIN UNIT_TYPE T0 ON T.'UNIT_TYPE_ID'=T0.'UNIT_TYPE_ID'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected UnitConversion loadCurrentDeep(Cursor cursor, boolean lock) {
        UnitConversion entity = loadCurrent(cursor, 0, lock);
        // The own column count is where the UnitType columns start: with six UNIT_CONVERSION
        // columns, UNIT_TYPE_ID of T0 is at index 6, STATIC_UNIT_TYPE_ID at 7 and NAME_KEY at 8.
        int offset = getAllColumns().length;
 
        UnitType unitType = loadCurrentOther(daoSession.getUnitTypeDao(), cursor, offset);
        entity.setUnitType(unitType);

        return entity;    
    }

    public UnitConversion loadDeep(Long key) {
        // The WHERE clause built below matches exactly one key column, so a single primary key is
        // required.
        assertSinglePk();
        if (key == null) {
            return null;
        }
    
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key fills the one placeholder in the WHERE clause as a string argument.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because no outer identity-scope lock is held here, unlike in
            // loadAllDeepFromCursor.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new UnitConversion objects. */
    public List<UnitConversion> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<UnitConversion> list = new ArrayList<UnitConversion>(count);
        
        // An empty cursor skips this block and returns the empty list without touching the
        // identity scope.
        if (cursor.moveToFirst()) {
            // The scope is locked once for the whole batch and sized for count entries, which is
            // why each row below is loaded with lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<UnitConversion> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // The finally block closes the cursor even when loading a row throws.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<UnitConversion> queryDeep(String where, String... selectionArg) {
        // where is appended as is after the joined SELECT, so it must bring its own WHERE keyword
        // and use the aliases T and T0; an empty string returns every row.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
    private Query<UnitConversion> allQuery;

    /** Lists the entities whose unitConversionId equals the given key. */
    public List<UnitConversion> loadAllByKey(Long key) {
        // Synchronized so that concurrent first calls build the shared query only once.
        synchronized (this) {
            if (allQuery == null) {
                QueryBuilder<UnitConversion> queryBuilder = queryBuilder();
                // The null is a placeholder; the real key is bound on each call.
                queryBuilder.where(Properties.unitConversionId.eq(null));
                allQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance, so setParameter here does not
        // change the query another thread is running.
        Query<UnitConversion> query = allQuery.forCurrentThread();
        query.setParameter(0, key);
        // UNIT_CONVERSION_ID is the primary key, so the list holds at most one entity.
        return query.list();
     }

     
}
