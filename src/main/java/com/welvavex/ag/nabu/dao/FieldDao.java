/*
 * Maps Field entities to the FIELD SQLite table through greenDAO's AbstractDao. It creates and
 * drops the table, binds an entity's thirteen values into insert and update statements, and
 * rebuilds entities from cursor rows column by column. Two cached queries return the fields that
 * have a given farm id or organization id. The joined methods build one SELECT that left-joins
 * FARM and ORGANIZATION, read each row as a Field followed by its Farm and Organization, and
 * attach both to the Field. The Properties ordinals, the CREATE TABLE column order, the bind
 * indexes and the cursor offsets all share one column order, so any change must touch all four
 * together.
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

import com.welvavex.ag.nabu.entity.Farm;
import com.welvavex.ag.nabu.entity.Field;
import com.welvavex.ag.nabu.entity.Organization;

import java.util.ArrayList;
import java.util.List;

public class FieldDao extends AbstractDao<Field, Long> {

    public static final String TABLENAME = "FIELD";

    /**
     * Properties of entity Field.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the table and in every cursor row this class
         * reads; the bind index in bindValues is that ordinal plus one.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property serverId = new Property(2, Long.class, "serverId", false, "SERVER_ID");
        public final static Property flags = new Property(3, Integer.class, "flags", false, "FLAGS");
        /**
         * Stored as INTEGER 1 or 0, since SQLite has no boolean type.
         */
        public final static Property isRetired = new Property(4, Boolean.class, "isRetired", false, "IS_RETIRED");
        public final static Property boundaryUtc = new Property(5, String.class, "boundaryUTC", false, "BOUNDARY_UTC");
        public final static Property bottomRightX = new Property(6, Integer.class, "bottomRightX", false, "BOTTOM_RIGHT_X");
        public final static Property bottomRightY = new Property(7, Integer.class, "bottomRightY", false, "BOTTOM_RIGHT_Y");
        public final static Property topLeftX = new Property(8, Integer.class, "topLeftX", false, "TOP_LEFT_X");
        public final static Property topLeftY = new Property(9, Integer.class, "topLeftY", false, "TOP_LEFT_Y");
        public final static Property area = new Property(10, Double.class, "area", false, "AREA");
        public final static Property farmId = new Property(11, Long.class, "farmId", false, "FARM_ID");
        public final static Property orgId = new Property(12, String.class, "orgId", false, "ORG_ID");
    };

    /**
     * Set only by the two-argument constructor; the joined queries fetch the Farm and Organization
     * DAOs from it, so they need an instance built that way.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on first use and then reused for every later call; see queryByFarmId.
     */
    private Query<Field> farmIdQuery;
    private Query<Field> orgIdQuery;

    public FieldDao(DaoConfig config) {
        super(config);
    }

    public FieldDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is an AUTOINCREMENT primary key, so SQLite assigns each new id and does not reuse
        // ids after deletes, and updateKeyAfterInsert copies the assigned id back into the entity.
        String sql = new StringBuilder().append("CREATE TABLE ").append(constraint).append("'FIELD' (").append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT ,").append("'NAME' TEXT,").append("'SERVER_ID' INTEGER,").append("'FLAGS' INTEGER,").append("'IS_RETIRED' INTEGER,").append("'BOUNDARY_UTC' TEXT,").append("'BOTTOM_RIGHT_X' INTEGER,").append("'BOTTOM_RIGHT_Y' INTEGER,").append("'TOP_LEFT_X' INTEGER,").append("'TOP_LEFT_Y' INTEGER,").append("'AREA' REAL,").append("'FARM_ID' INTEGER,").append("'ORG_ID' TEXT);").toString();
        db.execSQL(sql);
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = new StringBuilder().append("DROP TABLE ").append((ifExists ? "IF EXISTS " : "")).append("'FIELD'").toString();
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement statement, Field entity) {
        // The statement is reused, and a null field skips its bind, so without this clear that
        // parameter would keep the previous entity's value instead of becoming NULL.
        statement.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            statement.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            statement.bindString(2, name);
        }
        Long serverId = entity.getServerId();
        if (serverId != null) {
            statement.bindLong(3, serverId);
        }
        Integer flags = entity.getFlags();
        if (flags != null) {
            statement.bindLong(4, flags);
        }
        Boolean isRetired = entity.isRetired();
        if (isRetired != null) {
            // true is written as 1 and false as 0; readEntity turns any nonzero stored value back
            // into true.
            statement.bindLong(5, isRetired ? 1L : 0L);
        }
        String boundaryUtc = entity.getBoundaryUtc();
        if (boundaryUtc != null) {
            statement.bindString(6, boundaryUtc);
        }
        Integer bottomRightX = entity.getBottomRightX();
        if (bottomRightX != null) {
            statement.bindLong(7, bottomRightX);
        }
        Integer bottomRightY = entity.getBottomRightY();
        if (bottomRightY != null) {
            statement.bindLong(8, bottomRightY);
        }
        Integer topLeftX = entity.getTopLeftX();
        if (topLeftX != null) {
            statement.bindLong(9, topLeftX);
        }
        Integer topLeftY = entity.getTopLeftY();
        if (topLeftY != null) {
            statement.bindLong(10, topLeftY);
        }
        Double area = entity.getArea();
        if (area != null) {
            statement.bindDouble(11, area);
        }
        Long farmId = entity.getFarmId();
        if (farmId != null) {
            statement.bindLong(12, farmId);
        }
        String orgId = entity.getOrgId();
        if (orgId != null) {
            statement.bindString(13, orgId);
        }
    }

    @Override
    public Long getKey(Field object){
        // A null entity yields a null key rather than an exception.
        return object != null ? object.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Field has a setter for every column, so an existing instance can be refilled in place by
        // the three-argument readEntity.
        return true;
    }
    
    @Override
    protected void attachEntity(Field entity) {
        super.attachEntity(entity);
        // After the base class registers the entity, the entity also receives the session that
        // created this DAO.
        entity.attachSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset)
    {
       // The key is the first Field column, read relative to offset so that Field's columns can
       // sit at any position in a wider row.
       return (cursor.isNull(offset + 0) ? null : cursor
             .getLong(offset + 0));
    }

    /** @inheritdoc */
    @Override
    public Field readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first so a SQL NULL becomes a Java null instead of 0
        // or false; offset + n reads the nth Field column, so with offset 13 the name comes from
        // column 14.
        Field entity = new Field( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // serverId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // flags
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isRetired
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // boundaryUtc
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // bottomRightX
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // bottomRightY
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // topLeftX
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // topLeftY
            cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10), // area
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // farmId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // orgId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Field entity, int offset) {
        // Overwrites every field of an existing instance, id included, using the same null checks
        // and offsets as the constructing version above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setServerId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setFlags(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setRetired(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setBoundaryUtc(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBottomRightX(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setBottomRightY(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setTopLeftX(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setTopLeftY(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setArea(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
        entity.setFarmId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setOrgId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Field entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY and therefore is SQLite's row id, so the row id returned
        // by the insert is the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Query for entities by farmId.
     */
    public List<Field> queryByFarmId(Long id) {
        // The lock only guards the one-time build of the shared query; the null passed to eq is a
        // placeholder that setParameter replaces on each call.
        synchronized (this) {
            if (farmIdQuery == null) {
                QueryBuilder<Field> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.farmId.eq(null));
                farmIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter here
        // does not change a query that another thread is running.
        Query<Field> query = farmIdQuery.forCurrentThread();
        query.setParameter(0, id);
        return query.list();
    }
    
    /**
     * Returns the fields whose ORG_ID equals the given text, using the same lazy build and
     * per-thread copy as queryByFarmId.
     */
    public List<Field> queryByOrgId(String id) {
        synchronized (this) {
            if (orgIdQuery == null) {
                QueryBuilder<Field> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.orgId.eq(null));
                orgIdQuery = queryBuilder.build();
            }
        }
        Query<Field> query = orgIdQuery.forCurrentThread();
        query.setParameter(0, id);
        return query.list();
    }

    /**
     * SELECT text built by the first call to getSelectSql and returned unchanged afterwards.
     */
    private String selectSql;

    protected String getSelectSql() {
        if (selectSql == null) {
            // Columns are listed in the order Field, Farm, Organization; loadCurrentJoined depends
            // on this order to find where each entity's columns start.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getFarmDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getOrganizationDao().getAllColumns());
            builder.append(" FROM FIELD T");
            // LEFT JOIN keeps fields that have no matching farm or organization; the joined
            // columns are then NULL in that row.
            builder.append(" LEFT JOIN FARM T0 ON T.'FARM_ID'=T0.'_id'");
            builder.append(" LEFT JOIN ORGANIZATION T1 ON T.'ORG_ID'=T1.'ORG_ID'");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectSql = builder.toString();
        }
        return selectSql;
    }

    protected Field loadCurrentJoined(Cursor cursor, boolean lock) {
        Field entity = (Field)loadCurrent(cursor, 0, lock);
        // Field's columns fill positions 0 to 12, so the farm's columns start at 13 and the
        // organization's start at 13 plus the number of Farm columns.
        int offset = getAllColumns().length;
        Farm farm = loadCurrentOther(daoSession.getFarmDao(), cursor, offset);
        entity.attachFarm(farm);

        offset += daoSession.getFarmDao().getAllColumns().length;
        Organization organization = loadCurrentOther(daoSession.getOrganizationDao(), cursor, offset);
        entity.attachOrganization(organization);

        return entity;
    }

    /** Loads the entity with the given key together with its farm and organization. */
    public Field loadJoined(Long id) {
        // Throws unless the table has exactly one primary key column, because only one value is
        // bound below.
        assertSinglePk();
        Field result = null;
        if (id != null) {
	        StringBuilder builder = new StringBuilder(getSelectSql());
	        builder.append("WHERE ");
	        // Appends an equality test on T's primary key with a ? placeholder, which the ids
	        // array fills.
	        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
	        String sql = builder.toString();
	        String[] ids = new String[]{ id.toString() };
		    Cursor cursor = db.rawQuery(sql, ids);
		    try {
		        // With no row, result stays null; a second row means the key matched more than
		        // once, and that is reported instead of taking the first row.
		        if (cursor.moveToFirst()) {
		            if (!cursor.isLast()) {
		                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
		            }
		            // lock is true because this single load does not run inside a batch that
		            // already holds the identity scope lock.
		            result = loadCurrentJoined(cursor, true);
		        }
		    } finally {
		        cursor.close();
		    }
        }
        return result;
    }

    public List<Field> loadAllJoinedFromCursor(Cursor cursor) {
	    int count = cursor.getCount();
	    // count is read before the cursor moves so that the list and the identity scope can be
	    // sized once.
	    List<Field> list = new ArrayList<Field>(count);
	    if (cursor.moveToFirst()) {
		    // The identity scope is locked once for the whole batch, so each row is loaded with
		    // lock false; an empty cursor skips locking and returns an empty list.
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
    protected List<Field> loadAllJoinedAndCloseCursor(Cursor cursor) {
        try {
            return loadAllJoinedFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Field> queryRawJoined(String where, String... selectionArgs) {
        // where is appended right after the SELECT's trailing space, so it must carry its own
        // keyword, as in "WHERE T.'NAME' = ?" with the name passed in selectionArgs.
        return loadAllJoinedAndCloseCursor(db.rawQuery(getSelectSql() + where, selectionArgs));
    }

}
