/*
 * Maps NUTRIENT__TANK_MIX rows, each holding a nullable nutrient ID, percentage and tank mix ID,
 * to NutrientTankMix entities through greenDAO's AbstractDao. AbstractDao invokes bindValues on
 * writes, readEntity on reads and updateKeyAfterInsert after inserts. PERCENTAGE is exchanged
 * through the entity's amount accessors. queryByTankMixId caches one parameterised query, and the
 * WithRelated methods left-join TANK_MIX on its _id and attach the joined tank mix to each loaded
 * entity.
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

import com.welvavex.ag.nabu.entity.NutrientTankMix;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "NUTRIENT__TANK_MIX".
*/
public class Nutrient_TankMixDao extends AbstractDao<NutrientTankMix, Long> {

    public static final String TABLENAME = "NUTRIENT__TANK_MIX";

    /**
     * Properties of entity NutrientTankMix.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property nutrientId = new Property(1, Long.class, "nutrientID", false, "NUTRIENT_ID");
        public final static Property percentage = new Property(2, Double.class, "percentage", false, "PERCENTAGE");
        public final static Property tankMixId = new Property(3, Long.class, "tankMixID", false, "TANK_MIX_ID");
    };

    /**
     * Only the two-argument constructor assigns it; getSelectSql and loadCurrent depend on it
     * being set.
     */
    private DaoSession daoSession;


    public Nutrient_TankMixDao(DaoConfig config) {
        super(config);
    }
    
    public Nutrient_TankMixDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // All columns except _id are nullable, hence the null checks in bindValues and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "'NUTRIENT__TANK_MIX' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NUTRIENT_ID' INTEGER," + // 1: nutrientID
                "'PERCENTAGE' REAL," + // 2: percentage
                "'TANK_MIX_ID' INTEGER);"); // 3: tankMixID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NUTRIENT__TANK_MIX'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NutrientTankMix entity) {
        // The statement is reused, so clearing first makes every skipped null bind store NULL
        // instead of a value left from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long nutrientId = entity.getNutrientId();
        if (nutrientId != null) {
            stmt.bindLong(2, nutrientId);
        }
 
        // PERCENTAGE is filled from the entity's amount.
        Double percentage = entity.getAmount();
        if (percentage != null) {
            stmt.bindDouble(3, percentage);
        }
 
        Long tankMixId = entity.getTankMixId();
        if (tankMixId != null) {
            stmt.bindLong(4, tankMixId);
        }
    }

    @Override
    protected void attachEntity(NutrientTankMix entity) {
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
    public NutrientTankMix readEntity(Cursor cursor, int offset) {
        // isNull guards on all four columns turn SQL NULL into null fields.
        NutrientTankMix entity = new NutrientTankMix(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // nutrientId
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // percentage
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // tankMixId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NutrientTankMix entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNutrientId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setAmount(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setTankMixId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NutrientTankMix entity, long rowId) {
        // rowId is the key SQLite assigned on insert, the same value as _id because _id is the
        // INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NutrientTankMix entity) {
        // Returns null for a null entity rather than throwing.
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
    
    /** Returns the entries that refer to the given tank mix. */
    public List<NutrientTankMix> queryByTankMixId(Long tankMixId) {
        // Building under the DAO's lock keeps concurrent first callers from creating two queries;
        // eq(null) merely declares parameter 0.
        synchronized (this) {
            if (tankMixQuery == null) {
                QueryBuilder<NutrientTankMix> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.tankMixId.eq((Object) null));
                tankMixQuery = queryBuilder.build();
            }
        }
        // The per-thread instance takes this call's parameter without touching other threads'
        // instances. Example: tankMixId 3 returns the rows whose TANK_MIX_ID is 3.
        Query<NutrientTankMix> query = tankMixQuery.forCurrentThread();
        query.setParameter(0, tankMixId);
        return query.list();
    }

    /**
     * Cached join SELECT, built once, with no WHERE clause.
     */
    private String selectSql;

    protected String getSelectSql() {
        if(selectSql == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // TANK_MIX's columns come after this table's, matching the offsets loadCurrent uses.
            SqlUtils.appendColumns(builder, "T0", daoSession.getTankMixDao().getAllColumns());
            builder.append(" FROM NUTRIENT__TANK_MIX T");
            // The left join keeps rows whose TANK_MIX_ID has no match, giving NULLs in the T0
            // columns.
            builder.append(" LEFT JOIN TANK_MIX T0 ON T.'TANK_MIX_ID'=T0.'_id'");
            builder.append(' ');
            selectSql = builder.toString();
        }
        return selectSql;
    }
    
    /** Reads the entity at the cursor's position together with the joined tank mix. */
    protected NutrientTankMix loadCurrent(Cursor cursor, boolean lock) {
        NutrientTankMix entity = loadCurrent(cursor, 0, lock);
        
        // Example: with this table's 4 columns first, the tank mix is read starting at column 4.
        int offset = getAllColumns().length;

        // Set even when loadCurrentOther returns null, so an unmatched row ends with a null tank
        // mix.
        entity.setTankMix(loadCurrentOther(daoSession.getTankMixDao(), cursor, offset));

        return entity;    
    } 
    
    /** Loads the entity with the given key together with its related entities. */
    public NutrientTankMix loadWithRelated(Long id) {
        // Fails fast unless the key is a single column, because one key string is bound.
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
                    // A key matching more than one row throws rather than picking one.
                    if (!cursor.isLast()) {
                        throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
                    }          
                    return loadCurrent(cursor, true);
                }
            } finally {
                // Executed on every exit, so the cursor is closed even after the throw.
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Iterates from the first row whatever the starting position; an empty cursor gives an empty
     * list, and closing the cursor remains the caller's job.
     */
    public List<NutrientTankMix> loadAllWithRelatedFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<NutrientTankMix> list = new ArrayList<NutrientTankMix>(count);
        
        if (cursor.moveToFirst()) {
            // identityScope may be null. If present, lock() comes before the loop and unlock() is
            // in finally, so it runs even if loading throws.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // lock is false since any identity scope is already locked around the loop.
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
     * Takes ownership of the cursor and closes it whether reading succeeds or throws.
     */
    protected List<NutrientTankMix> loadAllWithRelatedAndCloseCursor(Cursor cursor) {
        try {
            return loadAllWithRelatedFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments; related entities are loaded too. */
    public List<NutrientTankMix> queryWithRelated(String where, String... selectionArg) {
        // where is concatenated after the join SELECT unchanged, so it must bring its own WHERE
        // keyword and T or T0 column prefixes; selectionArg fills its placeholders.
        Cursor cursor = db.rawQuery(getSelectSql() + where, selectionArg); 
        return loadAllWithRelatedAndCloseCursor(cursor);
    }

    /** Query built once by queryByTankMixId. */
    private Query<NutrientTankMix> tankMixQuery;
}
