package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.AssetModel;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "ASSET_MODEL".
*/
public class AssetModelDao extends AbstractDao<AssetModel, Long> {

    public static final String TABLENAME = "ASSET_MODEL";

    /**
     * Properties of entity AssetModel.
     */
    public static class Properties {
        /**
         * Each first argument is the column's position in createTable and the cursor offset the
         * read methods use. Only the key passes true. Keep all three in the same order when adding
         * a column.
         */
        public final static Property AssetModelId = new Property(0, Long.class, "assetModelID", true, "ASSET_MODEL_ID");
        public final static Property MakeCode = new Property(1, String.class, "makeCode", false, "MAKE_CODE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property DefaultIconImageId = new Property(3, Integer.class, "defaultIconImageID", false, "DEFAULT_ICON_IMAGE_ID");
        public final static Property AssetMakeId = new Property(4, Long.class, "assetMakeId", false, "ASSET_MAKE_ID");
    };

    private String selectSql;

    private DaoSession daoSession;


    public AssetModelDao(DaoConfig config) {
        super(config);
    }
    
    public AssetModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ASSET_MODEL_ID is an INTEGER PRIMARY KEY, so SQLite uses it as the rowid. That is why an
        // inserted row id can be written back as the key.
        db.execSQL("CREATE TABLE " + constraint + "'ASSET_MODEL' (" + //
                "'ASSET_MODEL_ID' INTEGER PRIMARY KEY ," + // 0: assetModelID
                "'MAKE_CODE' TEXT," + // 1: makeCode
                "'NAME' TEXT," + // 2: name
                "'DEFAULT_ICON_IMAGE_ID' INTEGER," + // 3: defaultIconImageID
                "'ASSET_MAKE_ID' INTEGER);"); // 4: assetMakeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ASSET_MODEL'";
        db.execSQL(sql);
    }

    /** Binds the entity's non-null values to the statement. */
    @Override
    protected void bindValues(SQLiteStatement stmt, AssetModel entity) {
        // Clearing first makes a null field bind as NULL instead of keeping a value bound by an
        // earlier call.
        stmt.clearBindings();
 
        Long assetModelID = entity.getAssetModelID();
        if (assetModelID != null) {
            // Bind indices are 1-based, one past the property position: assetModelID is 0 and
            // binds at 1, assetMakeId is 4 and binds at 5.
            stmt.bindLong(1, assetModelID);
        }
 
        String makeCode = entity.getMakeCode();
        if (makeCode != null) {
            stmt.bindString(2, makeCode);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        Integer defaultIconImageID = entity.getDefaultIconImageID();
        if (defaultIconImageID != null) {
            // The Integer widens to long for binding. Reads use getInt to return it as an Integer.
            stmt.bindLong(4, defaultIconImageID);
        }
 
        Long assetMakeId = entity.getAssetMakeId();
        if (assetMakeId != null) {
            stmt.bindLong(5, assetMakeId);
        }
    }

    /** Attaches the entity and hands it the session. */
    @Override
    protected void attachEntity(AssetModel entity) {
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
    public AssetModel readEntity(Cursor cursor, int offset) {
        AssetModel entity = new AssetModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // assetModelID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // makeCode
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // defaultIconImageID
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // assetMakeId
        );
        return entity;
    }
     
    /** Reads the row at the given offset into an existing entity. */
    @Override
    public void readEntity(Cursor cursor, AssetModel entity, int offset) {
        entity.setAssetModelID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMakeCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDefaultIconImageID(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setAssetMakeId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** Stores the inserted row id as the entity's key. */
    @Override
    protected Long updateKeyAfterInsert(AssetModel entity, long rowId) {
        entity.setAssetModelID(rowId);
        return rowId;
    }
    
    /** Returns the entity's key, or null for no entity. */
    @Override
    public Long getKey(AssetModel entity) {
        if(entity != null) {
            return entity.getAssetModelID();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Needs the session constructor, since daoSession is dereferenced here and in loadCurrent. The
     * SQL is built once and cached. Its trailing space lets loadDeep append "WHERE " and queryDeep
     * append its clause directly.
     */
    protected String getSelectSql() {
        if (selectSql == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getAssetMakeDao().getAllColumns());
            builder.append(" FROM ASSET_MODEL T");
            // LEFT JOIN keeps models with no matching make. The make columns then come back NULL.
            builder.append(" LEFT JOIN ASSET_MAKE T0 ON T.'ASSET_MAKE_ID'=T0.'ASSET_MAKE_ID'");
            builder.append(' ');
            selectSql = builder.toString();
        }
        return selectSql;
    }
    
    /** Reads the entity and its joined asset make from the current row. */
    protected AssetModel loadCurrent(Cursor cursor, boolean lock) {
        AssetModel entity = loadCurrent(cursor, 0, lock);
        // The make is read starting at offset getAllColumns().length. This holds only while
        // getSelectSql lists T's columns before T0's.
        int offset = getAllColumns().length;
        entity.setAssetMake(loadCurrentOther(daoSession.getAssetMakeDao(), cursor, offset));

        return entity;    
    }

    /**
     * A null key returns null without querying. One row returns the entity, none returns null, and
     * more than one throws IllegalStateException with the count. The cursor is closed on every
     * path.
     */
    public AssetModel loadDeep(Long key) {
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
     * Does not close the cursor; loadDeepAllAndCloseCursor does. An empty cursor gives an empty
     * list and skips the calls on identityScope.
     */
    public List<AssetModel> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<AssetModel> list = new ArrayList<>(count);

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
                // This sits in finally so identityScope.unlock() always follows
                // identityScope.lock(), even when reading a row throws.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }

    protected List<AssetModel> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }    
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<AssetModel> queryDeep(String where, String... selectionArgs) {
        // The table is aliased T, so the clause should qualify columns, e.g. "WHERE T.'NAME' = ?"
        // with the value in selectionArgs.
        String sql = getSelectSql() + where;
        return loadDeepAllAndCloseCursor(db.rawQuery(sql, selectionArgs));
    }
    
}
