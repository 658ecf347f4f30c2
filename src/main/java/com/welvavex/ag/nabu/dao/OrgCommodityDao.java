/*
 * Maps OrgCommodity objects to rows of ORG_COMMODITY through greenDAO's AbstractDao, which calls
 * the hooks here to bind an entity's ten fields for insert or update and to rebuild an entity or
 * its key from a cursor row. createTable, Properties, bindValues and both readEntity methods share
 * one column order, so a change to one must be matched in the others. listByMasterCropId filters
 * on MASTER_CROP_ID with a query that is built once and reused. loadByKey and queryDeep use a
 * cached SELECT that left-joins CROP, and loadCurrent attaches the Crop read from the joined
 * columns. That join needs the session given to the two-argument constructor.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.OrgCommodity;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "ORG_COMMODITY".
*/
public class OrgCommodityDao extends AbstractDao<OrgCommodity, Long> {

    /**
     * createTable, dropTable and the FROM clause of getSelectSql repeat this name as literals, so
     * they must change together.
     */
    public static final String TABLENAME = "ORG_COMMODITY";

    /**
     * Properties of entity OrgCommodity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id passes true for the primary key; its entity property name is iD and its SQL
         * column is I_D, which is the column that the WHERE clause of loadByKey tests.
         */
        public final static Property Id = new Property(0, Long.class, "iD", true, "I_D");
        public final static Property MasterCropId = new Property(1, Long.class, "masterCropID", false, "MASTER_CROP_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property HarvestConversion = new Property(3, Double.class, "harvestConversion", false, "HARVEST_CONVERSION");
        public final static Property StandardMoisture = new Property(4, Double.class, "standardMoisture", false, "STANDARD_MOISTURE");
        public final static Property Price = new Property(5, Double.class, "price", false, "PRICE");
        public final static Property HarvestUofMid = new Property(6, Double.class, "harvestUofMID", false, "HARVEST_UOF_MID");
        public final static Property HarvestAbbrev = new Property(7, String.class, "harvestAbbrev", false, "HARVEST_ABBREV");
        public final static Property ServerId = new Property(8, Long.class, "serverId", false, "SERVER_ID");
        public final static Property OrgId = new Property(9, String.class, "orgId", false, "ORG_ID");
    }

    /**
     * Built on the first listByMasterCropId call and shared after that, while each call runs the
     * per-thread copy that forCurrentThread returns.
     */
    private Query<OrgCommodity> commodityQuery;

    /**
     * Caches the joined SELECT after the first getSelectSql call.
     */
    private String selectSql;

    /**
     * Stays null after the one-argument constructor, but getSelectSql and loadCurrent dereference
     * it to reach the CropDao.
     */
    private DaoSession daoSession;


    public OrgCommodityDao(DaoConfig config) {
        super(config);
    }
    
    public OrgCommodityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite give each new I_D a value larger than any used before in this
        // table, so ids of deleted rows are not handed out again.
        db.execSQL("CREATE TABLE " + constraint + "'ORG_COMMODITY' (" + //
                "'I_D' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: iD
                "'MASTER_CROP_ID' INTEGER," + // 1: masterCropID
                "'NAME' TEXT," + // 2: name
                "'HARVEST_CONVERSION' REAL," + // 3: harvestConversion
                "'STANDARD_MOISTURE' REAL," + // 4: standardMoisture
                "'PRICE' REAL," + // 5: price
                "'HARVEST_UOF_MID' REAL," + // 6: harvestUofMID
                "'HARVEST_ABBREV' TEXT," + // 7: harvestAbbrev
                "'SERVER_ID' INTEGER," + // 8: serverId
                "'ORG_ID' TEXT);"); // 9: orgId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, a missing table makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ORG_COMMODITY'";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, OrgCommodity entity) {
        // Clearing first makes each position whose value is null bind NULL and not a value left
        // from an earlier use of the statement.
        stmt.clearBindings();
 
        // Bind positions are 1-based and follow the column order of createTable. The local names
        // match the columns, but the getters do not: getUnitPrice goes to HARVEST_CONVERSION, and
        // getCode to ORG_ID. readEntity uses the same pairing, so edit both together.
        Long iD = entity.getId();
        if (iD != null) {
            stmt.bindLong(1, iD);
        }
 
        Long masterCropID = entity.getCommodityId();
        if (masterCropID != null) {
            stmt.bindLong(2, masterCropID);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        Double harvestConversion = entity.getUnitPrice();
        if (harvestConversion != null) {
            stmt.bindDouble(4, harvestConversion);
        }
 
        Double standardMoisture = entity.getMinValue();
        if (standardMoisture != null) {
            stmt.bindDouble(5, standardMoisture);
        }
 
        Double price = entity.getMaxValue();
        if (price != null) {
            stmt.bindDouble(6, price);
        }
 
        Double harvestUofMID = entity.getAverageValue();
        if (harvestUofMID != null) {
            stmt.bindDouble(7, harvestUofMID);
        }
 
        String harvestAbbrev = entity.getUnit();
        if (harvestAbbrev != null) {
            stmt.bindString(8, harvestAbbrev);
        }
 
        Long serverId = entity.getGrade();
        if (serverId != null) {
            stmt.bindLong(9, serverId);
        }
 
        String orgId = entity.getCode();
        if (orgId != null) {
            stmt.bindString(10, orgId);
        }
    }

    protected void attachEntity(OrgCommodity entity) {
        super.attachEntity(entity);
        // Runs the base class step, then passes the session, which is null after the one-argument
        // constructor, to the entity.
        entity.attachSession(daoSession);
    }

    public Long readKey(Cursor cursor, int offset) {
        // Returns the I_D column at the given offset, or null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    public OrgCommodity readEntity(Cursor cursor, int offset) {
        // Every column is checked with isNull before its getter runs, so SQL NULL stays null and
        // is not read back as 0 or 0.0.
        OrgCommodity entity = new OrgCommodity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // iD
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // masterCropID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // harvestConversion
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // standardMoisture
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // price
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // harvestUofMID
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // harvestAbbrev
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // serverId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // orgId
        );
        return entity;
    }
     
    public void readEntity(Cursor cursor, OrgCommodity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCommodityId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUnitPrice(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setMinValue(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setMaxValue(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setAverageValue(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setUnit(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGrade(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setCode(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    protected Long updateKeyAfterInsert(OrgCommodity entity, long rowId) {
        // I_D is an INTEGER PRIMARY KEY and so is the SQLite rowid, which makes the rowId returned
        // by the insert the new key; it is stored on the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    public Long getKey(OrgCommodity entity) {
        // A null entity gives a null key.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Lists the rows whose MASTER_CROP_ID equals the given value; the query is built once and reused. */
    public List<OrgCommodity> listByMasterCropId(Long masterCropID) {
        // Locking on the DAO lets only one thread build commodityQuery, and later calls find it
        // set and skip the builder.
        synchronized (this) {
            if (commodityQuery == null) {
                QueryBuilder<OrgCommodity> queryBuilder = queryBuilder();
                // The null only stands for the single ? parameter that setParameter fills in
                // later; the empty WhereCondition array adds no further conditions.
                queryBuilder.where(Properties.MasterCropId.eq((Object) null), new WhereCondition[0]);
                commodityQuery = queryBuilder.build();
            }
        }
        // Parameter 0 is set on the object returned by forCurrentThread(), not on commodityQuery
        // itself.
        Query<OrgCommodity> query = commodityQuery.forCurrentThread();
        // Index 0 is the only parameter, the one that the eq condition created.
        query.setParameter(0, masterCropID);
        // Runs the filtered query; when no row matches, the list is empty.
        return query.list();
    }
    
    /** SELECT over this table joined with CROP, ending with a space for the WHERE part. */
    protected String getSelectSql() {
        if (selectSql == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // This table's ten columns take cursor positions 0 to 9, so the CROP columns start at
            // 10, which matches the offset in loadCurrent.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getCropDao().getAllColumns());
            builder.append(" FROM ORG_COMMODITY T");
            // The LEFT JOIN keeps commodities whose MASTER_CROP_ID has no CROP match, and leaves
            // their T0 columns NULL.
            builder.append(" LEFT JOIN CROP T0 ON T.'MASTER_CROP_ID'=T0.'MASTER_CROP_ID'");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectSql = builder.toString();
        }
        return selectSql;
    }
    
    protected OrgCommodity loadCurrent(Cursor cursor, boolean lock) {
        // Passes lock through unchanged: loadByKey gives true, and loadAllDeepFromCursor gives
        // false because it already holds the identityScope lock.
        OrgCommodity entity = loadCurrent(cursor, 0, lock);
        // getAllColumns has 10 entries here, so the CropDao reads its columns from position 10
        // onward.
        int offset = getAllColumns().length;
        entity.setCommodity(loadCurrentOther(daoSession.getCropDao(), cursor, offset));

        return entity;    
    }

    public OrgCommodity loadByKey(Long key) {
        OrgCommodity entity = null;
        // Throws unless exactly one primary key column exists, because a single value is bound
        // below.
        assertSinglePk();
        // A null key returns null without touching the database.
        if (key != null) {
            StringBuilder builder = new StringBuilder(getSelectSql());
            builder.append("WHERE ");
            // Appends an equality test on T's key column with a ? placeholder, which receives the
            // key's text, for example "7" for 7L.
            SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
            String sql = builder.toString();
            String[] keyArray = new String[] { key.toString() };
            Cursor cursor = db.rawQuery(sql, keyArray);
            try {
                boolean available = cursor.moveToFirst();
                if (available) {
                    // The join can return two rows for one I_D when CROP holds duplicate
                    // MASTER_CROP_ID values; that case throws instead of picking one.
                    if (!cursor.isLast()) {
                        throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
                    }
                    entity = loadCurrent(cursor, true);
                }
            } finally {
                // Runs on every path, including the exception above.
                cursor.close();
            }
        }
        return entity;
    }
    

    /** Reads all available rows from the given cursor and returns a list of new OrgCommodity objects. */
    public List<OrgCommodity> loadAllDeepFromCursor(Cursor cursor) {
        // The list is sized from the row count. An empty cursor yields an empty list, and the
        // identityScope calls are skipped.
        int count = cursor.getCount();
        List<OrgCommodity> list = new ArrayList<OrgCommodity>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // Each row yields one OrgCommodity together with its joined Crop.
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

    protected List<OrgCommodity> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // The cursor is closed even when loading a row throws.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<OrgCommodity> queryDeep(String where, String... selectionArg) {
        // The where text is appended after the trailing space, so it must start with WHERE and
        // name columns through T or T0, for example "WHERE T.'ORG_ID'=?" with one argument; an
        // empty string returns all rows.
        Cursor cursor = db.rawQuery(getSelectSql() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
