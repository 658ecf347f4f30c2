/*
 * Persists AssetGroupAssetMap rows, each holding a Long group id and a Long asset id under its own
 * _id key, through greenDAO's AbstractDao. The order id, assetGroupId, assetId is shared by
 * Properties, createTable, bindValues and both readEntity overloads, so the three must stay in
 * step. Keys generated on insert are written back into the entity, and one cached query returns
 * every row for a given ASSET_GROUP_ID.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.AssetGroupAssetMap;

import java.util.List;

/** 
 * DAO for table "ASSET_GROUP_ASSET_MAP".
*/
public class AssetGroupAssetMapDao extends AbstractDao<AssetGroupAssetMap, Long> {

    public static final String TABLENAME = "ASSET_GROUP_ASSET_MAP";

    /**
     * Properties of entity AssetGroupAssetMap.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals double as cursor offsets; bind positions are one higher, so ASSET_ID is ordinal
         * 2 and bind index 3.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property assetGroupId = new Property(1, Long.class, "assetGroupId", false, "ASSET_GROUP_ID");
        public final static Property assetId = new Property(2, Long.class, "assetId", false, "ASSET_ID");
    };

    /**
     * Passed to entities in attachEntity; null when built with the one-argument constructor.
     */
    private DaoSession daoSession;

    private Query<AssetGroupAssetMap> assetGroupIdQuery;

    public AssetGroupAssetMapDao(DaoConfig config) {
        super(config);
    }
    
    public AssetGroupAssetMapDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ASSET_GROUP_ASSET_MAP' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ASSET_GROUP_ID' INTEGER," + // 1: assetGroupId
                "'ASSET_ID' INTEGER);"); // 2: assetId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ASSET_GROUP_ASSET_MAP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AssetGroupAssetMap entity) {
        // Clearing first keeps a null field as SQL NULL on this reused statement instead of
        // carrying over the last bound value.
        stmt.clearBindings();
 
        // A null id stays unbound, so SQLite assigns the rowid on insert and updateKeyAfterInsert
        // copies it back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long assetGroupId = entity.getAssetGroupId();
        if (assetGroupId != null) {
            stmt.bindLong(2, assetGroupId);
        }
 
        Long assetId = entity.getAssetId();
        if (assetId != null) {
            stmt.bindLong(3, assetId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(AssetGroupAssetMap entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AssetGroupAssetMap readEntity(Cursor cursor, int offset) {
        // Offsets 0, 1 and 2 map to the constructor's id, assetGroupId and assetId arguments, with
        // NULL columns becoming null.
        AssetGroupAssetMap entity = new AssetGroupAssetMap( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // assetGroupId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // assetId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AssetGroupAssetMap entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAssetGroupId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setAssetId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AssetGroupAssetMap entity, long rowId) {
        // After an insert with no id, the entity now carries the key SQLite chose.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AssetGroupAssetMap entity) {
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

    /** Returns the asset links of the given asset group. */
    public List<AssetGroupAssetMap> queryByAssetGroupId(Long assetGroupId) {
        // The query is built once under this DAO's lock and shared afterwards.
        synchronized (this) {
            if (assetGroupIdQuery == null) {
                QueryBuilder<AssetGroupAssetMap> queryBuilder = queryBuilder();
                // eq(null) holds parameter slot 0 open for the group id supplied on each call.
                queryBuilder.where(Properties.assetGroupId.eq(null));
                assetGroupIdQuery = queryBuilder.build();
            }
        }
        // Each thread works on its own copy, so setParameter below cannot clash with a concurrent
        // call.
        Query<AssetGroupAssetMap> query = assetGroupIdQuery.forCurrentThread();
        // A null assetGroupId compares as ASSET_GROUP_ID = NULL, which matches no rows, so an
        // empty list comes back.
        query.setParameter(0, assetGroupId);
        return query.list();
    }

}
