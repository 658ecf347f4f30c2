/*
 * Maps GrownCrop entities to the GROWN_CROP SQLite table through greenDAO's AbstractDao. It
 * creates and drops the table, binds twelve values into insert and update statements, and reads
 * them back from cursors. Three Date columns are stored as INTEGER millisecond counts and the
 * retired flag as 1 or 0. Two cached queries return crop records by crop season id or by field id.
 * The joined methods left-join CROP_SEASONS and FIELD into one row and attach the loaded season
 * and field to each GrownCrop, relying on the column order shared by the Properties ordinals, the
 * CREATE TABLE statement, the bind indexes and the cursor offsets.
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

import com.welvavex.ag.nabu.entity.CropSeason;
import com.welvavex.ag.nabu.entity.Field;
import com.welvavex.ag.nabu.entity.GrownCrop;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GrownCropDao extends AbstractDao<GrownCrop, Long> {

    public static final String TABLENAME = "GROWN_CROP";

    /**
     * Properties of entity GrownCrop.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals give each column's position in the table and in the rows read here; bindValues
         * uses each ordinal plus one as the bind index.
         */
        public final static Property grownCropId = new Property(0, Long.class, "GrownCropId", true, "GROWN_CROP_ID");
        public final static Property cropSeasonId = new Property(1, Long.class, "cropSeasonId", false, "CROP_SEASON_ID");
        public final static Property fieldId = new Property(2, Long.class, "fieldId", false, "FIELD_ID");
        public final static Property area = new Property(3, Double.class, "area", false, "AREA");
        public final static Property yieldGoal = new Property(4, Double.class, "yieldGoal", false, "YIELD_GOAL");
        /**
         * Date properties are kept as milliseconds since the epoch in INTEGER columns.
         */
        public final static Property boundaryUtc = new Property(5, Date.class, "boundaryUTC", false, "BOUNDARY_UTC");
        public final static Property firstPlantUtc = new Property(6, Date.class, "firstPlantUTC", false, "FIRST_PLANT_UTC");
        public final static Property lastHarvestUtc = new Property(7, Date.class, "lastHarvestUTC", false, "LAST_HARVEST_UTC");
        public final static Property flags = new Property(8, Integer.class, "flags", false, "FLAGS");
        public final static Property serverId = new Property(9, Long.class, "serverId", false, "SERVER_ID");
        public final static Property orgId = new Property(10, String.class, "orgId", false, "ORG_ID");
        public final static Property isRetired = new Property(11, Boolean.class, "isRetired", false, "IS_RETIRED");
    };

    /**
     * Set only by the two-argument constructor; getSelectSql and loadCurrentJoined take the
     * CropSeason and Field DAOs from it.
     */
    private DaoSession daoSession;

    /**
     * Built on first use by the matching query method and reused afterwards.
     */
    private Query<GrownCrop> cropSeasonIdQuery;
    private Query<GrownCrop> fieldIdQuery;

    public GrownCropDao(DaoConfig config) {
        super(config);
    }

    public GrownCropDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // GROWN_CROP_ID is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may hand out the
        // id of the highest deleted row again; the date columns are INTEGER because they hold
        // Date.getTime() values.
        String sql = new StringBuilder().append("CREATE TABLE ").append(constraint).append("'GROWN_CROP' (").append("'GROWN_CROP_ID' INTEGER PRIMARY KEY ,").append("'CROP_SEASON_ID' INTEGER,").append("'FIELD_ID' INTEGER,").append("'AREA' REAL,").append("'YIELD_GOAL' REAL,").append("'BOUNDARY_UTC' INTEGER,").append("'FIRST_PLANT_UTC' INTEGER,").append("'LAST_HARVEST_UTC' INTEGER,").append("'FLAGS' INTEGER,").append("'SERVER_ID' INTEGER,").append("'ORG_ID' TEXT,").append("'IS_RETIRED' INTEGER);").toString();
        db.execSQL(sql);
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = new StringBuilder().append("DROP TABLE ").append((ifExists ? "IF EXISTS " : "")).append("'GROWN_CROP'").toString();
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement statement, GrownCrop entity) {
        // The statement is reused, so clearing first makes each skipped null field bind as NULL
        // instead of keeping the previous entity's value.
        statement.clearBindings();
        Long grownCropId = entity.getId();
        if (grownCropId!= null) {
            statement.bindLong(1, grownCropId);
        }
        Long cropSeasonId = entity.getCropSeasonId();
        if (cropSeasonId != null) {
            statement.bindLong(2, cropSeasonId);
        }
        Long fieldId = entity.getFieldId();
        if (fieldId != null) {
            statement.bindLong(3, fieldId);
        }
        Double area = entity.getArea();
        if (area!= null) {
            statement.bindDouble(4, area);
        }
        Double yieldGoal = entity.getYieldGoal();
        if (yieldGoal != null) {
            statement.bindDouble(5, yieldGoal);
        }
        Date boundaryUtc = entity.getBoundaryUtc();
        if (boundaryUtc != null) {
            // Dates are bound as millisecond counts: a Date 1000 ms after the epoch is stored as
            // 1000 and read back as new Date(1000).
            statement.bindLong(6, boundaryUtc.getTime());
        }
        Date firstPlantUtc = entity.getFirstPlantUtc();
        if (firstPlantUtc != null) {
            statement.bindLong(7, firstPlantUtc.getTime());
        }
        Date lastHarvestUtc = entity.getLastHarvestUtc();
        if (lastHarvestUtc != null) {
            statement.bindLong(8, lastHarvestUtc.getTime());
        }
        Integer flags = entity.getFlags();
        if (flags != null) {
            statement.bindLong(9, flags);
        }
        Long serverId = entity.getServerId();
        if (serverId != null) {
            statement.bindLong(10, serverId);
        }
        String orgId = entity.getOrgId();
        if (orgId != null) {
            statement.bindString(11, orgId);
        }
        Boolean isRetired = entity.isRetired();
        if (isRetired != null) {
            // true is written as 1 and false as 0; readEntity treats any nonzero value as true.
            statement.bindLong(12, isRetired ? 1L : 0L);
        }
    }

    @Override
    public Long getKey(GrownCrop object){
        // A null entity gives a null key rather than an exception.
        return object != null ? object.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Every column has a setter, so an existing instance can be refilled in place by the
        // three-argument readEntity.
        return true;
    }
    
    @Override
    protected void attachEntity(GrownCrop entity) {
        super.attachEntity(entity);
        // After the base class registers the entity, the entity also receives this DAO's session.
        entity.attachSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset)
    {
       // The key is the first GrownCrop column, read relative to offset so the columns can sit
       // anywhere in a wider row.
       return (cursor.isNull(offset + 0) ? null : cursor
             .getLong(offset + 0));
    }

    /** @inheritdoc */
    @Override
    public GrownCrop readEntity(Cursor cursor, int offset) {
        // The three date columns are rebuilt with new Date from the stored milliseconds, and a
        // NULL column stays null rather than becoming the epoch; offset + n reads the nth
        // GrownCrop column.
        GrownCrop entity = new GrownCrop( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // cropSeasonId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // fieldId
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // area
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // yieldGoal
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // boundaryUtc
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // firstPlantUtc
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // lastHarvestUtc
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // flags
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // serverId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // orgId
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0 // isRetired
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GrownCrop entity, int offset) {
        // Overwrites every field of an existing instance, id included, with the same conversions
        // as the constructing version above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCropSeasonId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFieldId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setArea(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setYieldGoal(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setBoundaryUtc(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setFirstPlantUtc(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setLastHarvestUtc(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setFlags(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setServerId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setOrgId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRetired(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GrownCrop entity, long rowId) {
        // GROWN_CROP_ID is an INTEGER PRIMARY KEY and so is SQLite's row id; the row id returned
        // by the insert is the new key.
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Query for entities by cropSeasonId.
     */
    public List<GrownCrop> queryByCropSeasonId(Long id) {
        // The lock only guards the one-time build; eq(null) is a placeholder that setParameter
        // replaces on each call.
        synchronized (this) {
            if (cropSeasonIdQuery == null) {
                QueryBuilder<GrownCrop> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.cropSeasonId.eq(null));
                cropSeasonIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query instance, so parameters set by
        // concurrent callers do not mix.
        Query<GrownCrop> query = cropSeasonIdQuery.forCurrentThread();
        query.setParameter(0, id);
        return query.list();
    }
    
    /**
     * Query for entities by fieldId.
     */
    public List<GrownCrop> queryByFieldId(Long id) {
        // Same lazy build and per-thread copy as queryByCropSeasonId, matching on FIELD_ID.
        synchronized (this) {
            if (fieldIdQuery == null) {
                QueryBuilder<GrownCrop> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.fieldId.eq(null));
                fieldIdQuery = queryBuilder.build();
            }
        }
        Query<GrownCrop> query = fieldIdQuery.forCurrentThread();
        query.setParameter(0, id);
        return query.list();
    }

    /**
     * SELECT text built by the first call to getSelectSql and reused afterwards.
     */
    private String selectSql;

    protected String getSelectSql() {
        if (selectSql == null) {
            // Columns are listed in the order GrownCrop, CropSeason, Field; loadCurrentJoined
            // computes its offsets from this order.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getCropSeasonsDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getFieldDao().getAllColumns());
            builder.append(" FROM GROWN_CROP T");
            // The crop season side joins on its 'ID' column, while the FIELD join below uses
            // '_id'; both are LEFT JOINs, so rows without a match are kept with NULL joined
            // columns.
            builder.append(" LEFT JOIN CROP_SEASONS T0 ON T.'CROP_SEASON_ID'=T0.'ID'");
            builder.append(" LEFT JOIN FIELD T1 ON T.'FIELD_ID'=T1.'_id'");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectSql = builder.toString();
        }
        return selectSql;
    }

    protected GrownCrop loadCurrentJoined(Cursor cursor, boolean lock) {
        GrownCrop entity = (GrownCrop)loadCurrent(cursor, 0, lock);
        // GrownCrop has 12 columns, so the crop season's columns start at 12 and the field's at 12
        // plus the number of CropSeason columns.
        int offset = getAllColumns().length;
        CropSeason season = loadCurrentOther(daoSession.getCropSeasonsDao(), cursor, offset);
        entity.attachSeason(season);

        offset += daoSession.getCropSeasonsDao().getAllColumns().length;
        Field field = loadCurrentOther(daoSession.getFieldDao(), cursor, offset);
        entity.attachField(field);

        return entity;
    }

    /** Loads the entity with the given key together with its crop season and field. */
    public GrownCrop loadJoined(Long id) {
        // Throws unless the table has exactly one primary key column, since only one value is
        // bound.
        assertSinglePk();
        GrownCrop result = null;
        if (id != null) {
	        StringBuilder builder = new StringBuilder(getSelectSql());
	        builder.append("WHERE ");
	        // Appends an equality test on T's primary key with a ? placeholder filled from the ids
	        // array.
	        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
	        String sql = builder.toString();
	        String[] ids = new String[]{ id.toString() };
		    Cursor cursor = db.rawQuery(sql, ids);
		    try {
		        // With no row the result stays null; more than one row throws instead of silently
		        // returning the first.
		        if (cursor.moveToFirst()) {
		            if (!cursor.isLast()) {
		                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
		            }
		            // lock is true because this single load is not inside a batch that already
		            // holds the identity scope lock.
		            result = loadCurrentJoined(cursor, true);
		        }
		    } finally {
		        cursor.close();
		    }
        }
        return result;
    }

    public List<GrownCrop> loadAllJoinedFromCursor(Cursor cursor) {
	    int count = cursor.getCount();
	    // count is read first so the list and the identity scope are sized once for all rows.
	    List<GrownCrop> list = new ArrayList<GrownCrop>(count);
	    if (cursor.moveToFirst()) {
		    // The scope is locked once for the batch and each row loads with lock false; an empty
		    // cursor returns an empty list without locking.
		    if (identityScope != null) {
		        identityScope.lock();
		        identityScope.reserveRoom(count);
		    }
            boolean hasNext;
            do {
                try {
                    list.add(loadCurrentJoined(cursor, false));
                    hasNext = cursor.moveToNext();
                } catch (Throwable t) {
                    if (identityScope != null) {
                        identityScope.unlock();
                    }
                    throw t;
                }
            } while (hasNext);
			if (identityScope != null) {
                identityScope.unlock();
            }
        }
        return list;
    }

    /**
     * Closes the cursor whether loading succeeds or throws.
     */
    protected List<GrownCrop> loadAllJoinedAndCloseCursor(Cursor cursor) {
        try {
            return loadAllJoinedFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<GrownCrop> queryRawJoined(String where, String... selectionArgs) {
        // where follows the SELECT's trailing space directly, so it must begin with its own
        // keyword, as in "WHERE T.'FIELD_ID' = ?" with the id in selectionArgs.
        return loadAllJoinedAndCloseCursor(db.rawQuery(getSelectSql() + where, selectionArgs));
    }

}
