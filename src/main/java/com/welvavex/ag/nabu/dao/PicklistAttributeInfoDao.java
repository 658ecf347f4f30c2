/*
 * Maps PicklistAttributeInfo entities to the PICKLIST_ATTRIBUTE_INFO SQLite table through
 * greenDAO's AbstractDao, keyed by a Long stored in _id. Four things must stay aligned and change
 * together: the column order in createTable, the Property ordinals, the bind indices in bindValues
 * (ordinal plus one) and the cursor offsets in both readEntity methods. On save the entity's
 * getters feed bindValues. On load readEntity builds or refills the entity, and attachEntity hands
 * it the session. queryByResourceId lists the rows whose RESOURCE_ID equals a given value, using
 * one cached query that is built on first use.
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

import com.welvavex.ag.nabu.entity.PicklistAttributeInfo;

import java.util.List;

/** 
 * DAO for table "PICKLIST_ATTRIBUTE_INFO".
*/
public class PicklistAttributeInfoDao extends AbstractDao<PicklistAttributeInfo, Long> {

    public static final String TABLENAME = "PICKLIST_ATTRIBUTE_INFO";

    /**
     * Properties of entity PicklistAttributeInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the table and its cursor offset; the last
         * argument is the SQL column name used when queries are built.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property position = new Property(1, Integer.class, "position", false, "POSITION");
        public final static Property label = new Property(2, String.class, "label", false, "LABEL");
        public final static Property resourceId = new Property(3, Long.class, "resourceId", false, "RESOURCE_ID");
    };

    private DaoSession daoSession;

    /**
     * Built on the first queryByResourceId call and reused afterwards; the build is guarded by
     * synchronizing on this DAO.
     */
    private Query<PicklistAttributeInfo> resourceIdQuery;

    public PicklistAttributeInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session kept here is passed to each entity in attachEntity; with the one-argument
     * constructor it stays null.
     */
    public PicklistAttributeInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is instead of the statement
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'PICKLIST_ATTRIBUTE_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'POSITION' INTEGER," + // 1: position
                "'LABEL' TEXT," + // 2: label
                "'RESOURCE_ID' INTEGER);"); // 3: resourceId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PICKLIST_ATTRIBUTE_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PicklistAttributeInfo entity) {
        // Clearing first means any value skipped below as null is bound as SQL NULL rather than
        // left over from a previous use of the statement.
        stmt.clearBindings();
 
        // A null key leaves _id unbound, so SQLite assigns a rowid on insert, which
        // updateKeyAfterInsert then writes back to the entity.
        Long id = entity.getKey();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(2, position);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(3, label);
        }
 
        // The value from getAttributeTypeKey is what is stored in RESOURCE_ID and is therefore
        // what queryByResourceId matches against.
        Long resourceId = entity.getAttributeTypeKey();
        if (resourceId != null) {
            stmt.bindLong(4, resourceId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(PicklistAttributeInfo entity) {
        super.attachEntity(entity);
        entity.attachDao(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PicklistAttributeInfo readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so with offset 0 the id comes
        // from column 0 and resourceId from column 3; each SQL NULL becomes a Java null.
        PicklistAttributeInfo entity = new PicklistAttributeInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // position
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // label
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // resourceId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PicklistAttributeInfo entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPosition(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setLabel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAttributeTypeKey(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PicklistAttributeInfo entity, long rowId) {
        entity.setKey(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PicklistAttributeInfo entity) {
        if(entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Returns the attribute infos of the given resource. */
    public List<PicklistAttributeInfo> queryByResourceId(Long resourceId) {
        synchronized (this) {
            if (resourceIdQuery == null) {
                QueryBuilder<PicklistAttributeInfo> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real value is set on each call below.
                queryBuilder.where(Properties.resourceId.eq(null));
                resourceIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own query instance, so setting the
        // parameter does not disturb other threads sharing the cached query.
        Query<PicklistAttributeInfo> query = resourceIdQuery.forCurrentThread();
        query.setParameter(0, resourceId);
        return query.list();
    }

}
