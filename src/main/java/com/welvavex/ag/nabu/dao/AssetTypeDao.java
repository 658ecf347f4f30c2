package com.welvavex.ag.nabu.dao;

import a.a.a.a_2;
import a.a.a.d.d_2;
import a.a.a.i;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.AssetType;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "ASSET_TYPE".
*/
public class AssetTypeDao extends a_2<AssetType, Long> {

    public static final String TABLENAME = "ASSET_TYPE";

    /**
     * Properties of entity AssetType.
     */
    public static class Properties {
        /**
         * The first argument is the column position used by createTable, the binds and the cursor
         * reads. Only the key passes true.
         */
        public final static i AssetTypeId = new i(0, Long.class, "assetTypeId", true, "ASSET_TYPE_ID");
        public final static i Name = new i(1, String.class, "name", false, "NAME");
        public final static i OrgId = new i(2, String.class, "orgId", false, "ORG_ID");
    };

    private String selectSql;

    private DaoSession daoSession;


    public AssetTypeDao(a.a.a.d.a_2 config) {
        super(config);
    }
    
    public AssetTypeDao(a.a.a.d.a_2 config, DaoSession daoSession) {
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
    protected void a(SQLiteStatement stmt, AssetType entity) {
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
    protected void b(AssetType entity) {
        super.b(entity);
        entity.setDaoSession(daoSession);
    }

    /** Reads the primary key at the given offset. */
    @Override
    public Long c(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Reads a new entity from the given offset. */
    @Override
    public AssetType d(Cursor cursor, int offset) {
        AssetType entity = new AssetType( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // assetTypeId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // orgId
        );
        return entity;
    }
     
    /** Reads the row at the given offset into an existing entity. */
    @Override
    public void a(Cursor cursor, AssetType entity, int offset) {
        entity.setAssetTypeId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOrgId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** Stores the inserted row id as the entity's key. */
    @Override
    protected Long a(AssetType entity, long rowId) {
        entity.setAssetTypeId(rowId);
        return rowId;
    }
    
    /** Returns the entity's key, or null for no entity. */
    @Override
    public Long a(AssetType entity) {
        if(entity != null) {
            return entity.getAssetTypeId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean a() {
        return true;
    }

    /**
     * Needs the session constructor, since daoSession is used here and in loadCurrent. The SQL is
     * cached after the first call and ends in a space so a clause can follow directly.
     */
    protected String getSelectSql() {
        if (selectSql == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            d_2.a(builder, "T", h());
            builder.append(',');
            d_2.a(builder, "T0", daoSession.getOrganizationDao().h());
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
        AssetType entity = a( cursor, 0, lock);
        // The organization starts at offset h().length, which depends on T being listed before T0
        // in getSelectSql.
        int offset = h().length;
        entity.setOrganization(a(daoSession.getOrganizationDao(), cursor, offset));

        return entity;    
    }

    /**
     * A null key returns null. Exactly one row yields the entity, no rows yield null, and several
     * throw IllegalStateException. The cursor is always closed.
     */
    public AssetType load(Long key) {
        n();
        if(key != null) {
            StringBuilder builder = new StringBuilder(getSelectSql());
            builder.append("WHERE ");
            d_2.b(builder, "T", i());
            String sql = builder.toString();

            Cursor cursor = null;
            cursor = a_5.rawQuery(sql, new String[]{key.toString()});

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
     * Does not close the cursor. An empty cursor returns an empty list without calling c.
     */
    public List<AssetType> loadAllFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<AssetType> list = new ArrayList<>(count);

        if (cursor.moveToFirst()) {
            if(c != null) {
                c.b();
                c.a(count);
            } 
            try {
                do {
                    list.add(loadCurrent(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // This is in finally, so c.c() follows c.b() even when a row throws.
                if(c != null) {
                    c.c();
                }
            }
        }
        return list;
    }

    protected List<AssetType> loadAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }    
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<AssetType> queryRaw(String where, String... selectionArgs) {
        // The clause follows the select directly and should use the T alias, e.g. "WHERE
        // T.'ORG_ID' = ?".
        String sql = getSelectSql() + where;
        return loadAllAndCloseCursor(a_5.rawQuery(sql, selectionArgs));
    }
    
}
