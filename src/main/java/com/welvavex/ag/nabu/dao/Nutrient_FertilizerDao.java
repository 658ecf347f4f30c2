/*
 * Maps NUTRIENT__FERTILIZER rows, which hold a nutrient ID, a percentage and a fertilizer ID, all
 * nullable, to NutrientFertilizer entities via greenDAO's AbstractDao. AbstractDao calls
 * bindValues for writes, readEntity for reads and updateKeyAfterInsert after inserts. The
 * PERCENTAGE column travels through the entity's amount accessors. queryByFertilizerId reuses one
 * lazily built parameterised query, and the WithRelated methods run a SELECT that left-joins
 * FERTILIZER and fill each entity's fertilizer from the columns after this table's four.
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

import com.welvavex.ag.nabu.entity.NutrientFertilizer;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "NUTRIENT__FERTILIZER".
*/
public class Nutrient_FertilizerDao extends AbstractDao<NutrientFertilizer, Long> {

    public static final String TABLENAME = "NUTRIENT__FERTILIZER";

    /**
     * Properties of entity NutrientFertilizer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property nutrientId = new Property(1, Long.class, "nutrientId", false, "NUTRIENT_ID");
        public final static Property percentage = new Property(2, Double.class, "percentage", false, "PERCENTAGE");
        public final static Property fertilizerId = new Property(3, Long.class, "fertilizerId", false, "FERTILIZER_ID");
    };

    /**
     * Set only by the two-argument constructor; getSelectSql and loadCurrent call methods on it.
     */
    private DaoSession daoSession;


    public Nutrient_FertilizerDao(DaoConfig config) {
        super(config);
    }
    
    public Nutrient_FertilizerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id has a constraint; the other three columns accept NULL, which is why every bind
        // and read below checks for null.
        db.execSQL("CREATE TABLE " + constraint + "'NUTRIENT__FERTILIZER' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NUTRIENT_ID' INTEGER," + // 1: nutrientId
                "'PERCENTAGE' REAL," + // 2: percentage
                "'FERTILIZER_ID' INTEGER);"); // 3: fertilizerId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NUTRIENT__FERTILIZER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NutrientFertilizer entity) {
        // Clearing matters because the statement is reused: each null value below skips its bind
        // and must end up NULL, not the prior entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long nutrientId = entity.getNutrientId();
        if (nutrientId != null) {
            stmt.bindLong(2, nutrientId);
        }
 
        // The entity's amount fills PERCENTAGE, and readEntity writes it back through setAmount.
        Double percentage = entity.getAmount();
        if (percentage != null) {
            stmt.bindDouble(3, percentage);
        }
 
        Long fertilizerId = entity.getFertilizerId();
        if (fertilizerId != null) {
            stmt.bindLong(4, fertilizerId);
        }
    }

    @Override
    protected void attachEntity(NutrientFertilizer entity) {
        super.attachEntity(entity);
        entity.attachSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NutrientFertilizer readEntity(Cursor cursor, int offset) {
        // Each column is read through isNull, so a SQL NULL becomes a null field.
        NutrientFertilizer entity = new NutrientFertilizer(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // nutrientId
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // percentage
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // fertilizerId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NutrientFertilizer entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNutrientId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setAmount(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setFertilizerId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NutrientFertilizer entity, long rowId) {
        // Copies SQLite's assigned row ID into the entity; it equals _id since that column is the
        // INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NutrientFertilizer entity) {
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
    
    /** Returns the entries that refer to the given fertilizer. */
    public List<NutrientFertilizer> queryByFertilizerId(Long fertilizerId) {
        // The lock ensures the shared query is built once; eq(null) only declares parameter 0,
        // which each call sets.
        synchronized (this) {
            if (fertilizerQuery == null) {
                QueryBuilder<NutrientFertilizer> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.fertilizerId.eq((Object) null));
                fertilizerQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own instance, so parameter 0 can be set without affecting others.
        // Example: fertilizerId 12 lists the rows whose FERTILIZER_ID is 12.
        Query<NutrientFertilizer> query = fertilizerQuery.forCurrentThread();
        query.setParameter(0, fertilizerId);
        return query.list();
    }

    /**
     * Join SELECT without a WHERE clause, built on first use and reused.
     */
    private String selectSql;

    protected String getSelectSql() {
        if(selectSql == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // FERTILIZER's columns follow this table's, which is the order loadCurrent reads them
            // in.
            SqlUtils.appendColumns(builder, "T0", daoSession.getFertilizerDao().getAllColumns());
            builder.append(" FROM NUTRIENT__FERTILIZER T");
            // Matches on the FERTILIZER_ID column of both tables; a row with no match keeps its
            // own values and gets NULLs in the T0 block.
            builder.append(" LEFT JOIN FERTILIZER T0 ON T.'FERTILIZER_ID'=T0.'FERTILIZER_ID'");
            builder.append(' ');
            selectSql = builder.toString();
        }
        return selectSql;
    }
    
    /** Reads the entity at the cursor's position together with the joined fertilizer. */
    protected NutrientFertilizer loadCurrent(Cursor cursor, boolean lock) {
        NutrientFertilizer entity = loadCurrent(cursor, 0, lock);
        
        // Example: this table has 4 columns, so the fertilizer's columns start at index 4.
        int offset = getAllColumns().length;

        // Assigned unconditionally, so when loadCurrentOther yields null the fertilizer is set to
        // null.
        entity.setFertilizer(loadCurrentOther(daoSession.getFertilizerDao(), cursor, offset));

        return entity;    
    } 
    
    /** Loads the entity with the given key together with its related entities. */
    public NutrientFertilizer loadWithRelated(Long id) {
        // Throws unless there is exactly one key column, as only one key string is bound.
        assertSinglePk();
        if(id != null) {
            StringBuilder builder = new StringBuilder(getSelectSql());
            builder.append("WHERE ");
            SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
            String sql = builder.toString();
            String[] keyArray = new String[]{ id.toString() };
            Cursor cursor = db.rawQuery(sql, keyArray);
            try {
                boolean available = cursor.moveToFirst();
                if(available) {
                    // More than one row for the key throws instead of returning the first.
                    if (!cursor.isLast()) {
                        throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
                    }          
                    return loadCurrent(cursor, true);
                }
            } finally {
                // Closes the cursor on return and on the exception above.
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Reads from the first row regardless of the cursor's position; empty input gives an empty
     * list, and the cursor stays open for the caller.
     */
    public List<NutrientFertilizer> loadAllWithRelatedFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<NutrientFertilizer> list = new ArrayList<NutrientFertilizer>(count);
        
        if (cursor.moveToFirst()) {
            // identityScope may be null. When set, lock() precedes the loop and unlock() sits in
            // finally, so it runs even on failure.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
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
     * Owns the cursor and closes it even when reading throws.
     */
    protected List<NutrientFertilizer> loadAllWithRelatedAndCloseCursor(Cursor cursor) {
        try {
            return loadAllWithRelatedFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments; related entities are loaded too. */
    public List<NutrientFertilizer> queryWithRelated(String where, String... selectionArg) {
        // where is appended as is after the join SELECT, so it needs its own WHERE keyword and T
        // or T0 prefixes; values go in selectionArg.
        Cursor cursor = db.rawQuery(getSelectSql() + where, selectionArg); 
        return loadAllWithRelatedAndCloseCursor(cursor);
    }
    /** Query built once by queryByFertilizerId. */
    private Query<NutrientFertilizer> fertilizerQuery;
}
