package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.AssetType;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "ASSET_TYPE".
*/
public class AssetTypeDao extends AbstractDao<AssetType, Long> {

    public static final String TABLENAME = "ASSET_TYPE";

    /**
     * Properties of entity AssetType.
     */
    public static class Properties {
        /**
         * The first argument is the column position used by createTable, the binds and the cursor
         * reads. Only the key passes true.
         */
        public final static Property AssetTypeId = new Property(0, Long.class, "assetTypeId", true, "ASSET_TYPE_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property OrgId = new Property(2, String.class, "orgId", false, "ORG_ID");
    };

    private String selectSql;

    private DaoSession daoSession;


    public AssetTypeDao(DaoConfig config) {
        super(config);
    }
    
    public AssetTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ASSET_TYPE_ID is an INTEGER PRIMARY KEY, so it is the rowid, which lets an insert's row
        // id become the key.
        db.execSQL("CREATE TABLE " + constraint + "'ASSET_TYPE' (" + //
                "'ASSET_TYPE_ID' INTEGER PRIMARY KEY ," + // 0: assetTypeId
                "'NAME' TEXT," + // 1: name
                "'ORG_ID' TEXT);"); // 2: orgId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ASSET_TYPE'";
        db.execSQL(sql);
    }

    /** Binds the entity's non-null values to the statement. */
    @Override
    protected void bindValues(SQLiteStatement stmt, AssetType entity) {
        // Clearing first makes a null name or orgId bind as NULL rather than a value from a
        // previous call.
        stmt.clearBindings();
 
        Long assetTypeId = entity.getAssetTypeId();
        if (assetTypeId != null) {
            // Bind indices are 1-based: assetTypeId at 1, name at 2, orgId at 3.
            stmt.bindLong(1, assetTypeId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String orgId = entity.getOrgId();
        if (orgId != null) {
            stmt.bindString(3, orgId);
        }
    }

    /** Attaches the entity and hands it the session. */
    @Override
    protected void attachEntity(AssetType entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    /** Reads the primary key at the given offset. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Reads a new entity from the given offset. */
    @Override
    public AssetType readEntity(Cursor cursor, int offset) {
        AssetType entity = new AssetType( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // assetTypeId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // orgId
        );
        return entity;
    }
     
    /** Reads the row at the given offset into an existing entity. */
    @Override
    public void readEntity(Cursor cursor, AssetType entity, int offset) {
        entity.setAssetTypeId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOrgId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** Stores the inserted row id as the entity's key. */
    @Override
    protected Long updateKeyAfterInsert(AssetType entity, long rowId) {
        entity.setAssetTypeId(rowId);
        return rowId;
    }
    
    /** Returns the entity's key, or null for no entity. */
    @Override
    public Long getKey(AssetType entity) {
        if(entity != null) {
            return entity.getAssetTypeId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Needs the session constructor, since daoSession is used here and in loadCurrent. The SQL is
     * cached after the first call and ends in a space so a clause can follow directly.
     */
    protected String getSelectSql() {
        if (selectSql == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getOrganizationDao().getAllColumns());
            builder.append(" FROM ASSET_TYPE T");
            // LEFT JOIN keeps types with a NULL or unmatched ORG_ID, with NULL organization
            // columns.
            builder.append(" LEFT JOIN ORGANIZATION T0 ON T.'ORG_ID'=T0.'ORG_ID'");
            builder.append(' ');
            selectSql = builder.toString();
        }
        return selectSql;
    }
    
    /** Reads the entity and its joined organization from the current row. */
    protected AssetType loadCurrent(Cursor cursor, boolean lock) {
        AssetType entity = loadCurrent(cursor, 0, lock);
        // The organization starts at offset getAllColumns().length, which depends on T being listed
        // before T0 in getSelectSql.
        int offset = getAllColumns().length;
        entity.setOrganization(loadCurrentOther(daoSession.getOrganizationDao(), cursor, offset));

        return entity;    
    }

    /**
     * A null key returns null. Exactly one row yields the entity, no rows yield null, and several
     * throw IllegalStateException. The cursor is always closed.
     */
    public AssetType loadDeep(Long key) {
        assertSinglePk();
        if(key != null) {
            StringBuilder builder = new StringBuilder(getSelectSql());
            builder.append("WHERE ");
            SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
            String sql = builder.toString();

            Cursor cursor = null;
            cursor = db.rawQuery(sql, new String[]{key.toString()});

            try {
                if (cursor.moveToFirst()) {
                    if (cursor.isLast()) {
                        return loadCurrent(cursor, true);
                    } else {
                        throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
                    }
                } else {
                    return null;
                }
            } finally {
                cursor.close();
            } 
        }
        return null;   
    }

    /**
     * Does not close the cursor. An empty cursor returns an empty list without calling
     * identityScope.
     */
    public List<AssetType> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<AssetType> list = new ArrayList<>(count);

        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            } 
            try {
                do {
                    list.add(loadCurrent(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // This is in finally, so identityScope.unlock() follows identityScope.lock() even
                // when a row throws.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }

    protected List<AssetType> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }    
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<AssetType> queryDeep(String where, String... selectionArgs) {
        // The clause follows the select directly and should use the T alias, e.g. "WHERE
        // T.'ORG_ID' = ?".
        String sql = getSelectSql() + where;
        return loadDeepAllAndCloseCursor(db.rawQuery(sql, selectionArgs));
    }
    
}
