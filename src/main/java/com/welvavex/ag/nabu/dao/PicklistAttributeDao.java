/*
 * Maps PicklistAttribute objects to PICKLIST_ATTRIBUTE rows through greenDAO's AbstractDao hooks.
 * Each object is a text value tied to a picklist id and an attribute info id. bindValues writes
 * the fields, the readEntity methods read them back, and updateKeyAfterInsert copies the SQLite
 * row id into the object. Two finders list the rows for one attribute info id or one picklist id.
 * Each finder builds its query once under the DAO's lock, caches it in a field and runs a
 * per-thread copy with the id as its parameter. The DaoSession from the second constructor is
 * handed to each attached entity through attachDao.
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

import com.welvavex.ag.nabu.entity.PicklistAttribute;

import java.util.List;

/** 
 * DAO for table "PICKLIST_ATTRIBUTE".
*/
public class PicklistAttributeDao extends AbstractDao<PicklistAttribute, Long> {

    public static final String TABLENAME = "PICKLIST_ATTRIBUTE";

    /**
     * Properties of entity PicklistAttribute.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals must match the createTable column order and the bind positions minus one in
         * bindValues.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property value = new Property(1, String.class, "value", false, "VALUE");
        /**
         * Both foreign ids are nullable Long values, so rows need not belong to a picklist or an
         * attribute info.
         */
        public final static Property picklistId = new Property(2, Long.class, "picklistId", false, "PICKLIST_ID");
        public final static Property attributeInfoId = new Property(3, Long.class, "attributeInfoId", false, "ATTRIBUTE_INFO_ID");
    };

    /**
     * Null when the one-argument constructor is used.
     */
    private DaoSession daoSession;

    /**
     * Each cache is filled on the first call of its finder and reused afterwards.
     */
    private Query<PicklistAttribute> attributeInfoIdQuery;
    private Query<PicklistAttribute> picklistIdQuery;

    public PicklistAttributeDao(DaoConfig config) {
        super(config);
    }
    
    public PicklistAttributeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The picklist and attribute info ids are plain nullable integers with no foreign key
        // constraint.
        db.execSQL("CREATE TABLE " + constraint + "'PICKLIST_ATTRIBUTE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'VALUE' TEXT," + // 1: value
                "'PICKLIST_ID' INTEGER," + // 2: picklistId
                "'ATTRIBUTE_INFO_ID' INTEGER);"); // 3: attributeInfoId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PICKLIST_ATTRIBUTE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PicklistAttribute entity) {
        // Clearing makes each null field below go in as NULL rather than as the previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getKey();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(2, value);
        }
 
        // PICKLIST_ID is written from getPicklistKey and read back through setPicklistKey, and
        // ATTRIBUTE_INFO_ID pairs with the attribute info key the same way.
        Long picklistId = entity.getPicklistKey();
        if (picklistId != null) {
            stmt.bindLong(3, picklistId);
        }
 
        Long attributeInfoId = entity.getAttributeInfoKey();
        if (attributeInfoId != null) {
            stmt.bindLong(4, attributeInfoId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(PicklistAttribute entity) {
        super.attachEntity(entity);
        // Passes the kept session, which is null after the one-argument constructor.
        entity.attachDao(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id at the offset gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PicklistAttribute readEntity(Cursor cursor, int offset) {
        // For example, a row (7, 'red', 2, NULL) yields key 7, value "red", picklist key 2 and a
        // null attribute info key.
        PicklistAttribute entity = new PicklistAttribute( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // value
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // picklistId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // attributeInfoId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PicklistAttribute entity, int offset) {
        // Refreshes an existing object in place, with the same null checks as the constructor
        // path.
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPicklistKey(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setAttributeInfoKey(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PicklistAttribute entity, long rowId) {
        // After this the stored key equals the rowid of the inserted row.
        entity.setKey(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PicklistAttribute entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true permits updates by key.
        return true;
    }

    /** Returns the attributes of the given attribute info. */
    public List<PicklistAttribute> queryByAttributeInfo(Long attributeInfoId) {
        // The lock guards only the lazy build, and since both finders lock this same object, one
        // finder's first build also makes the other wait.
        synchronized (this) {
            if (attributeInfoIdQuery == null) {
                QueryBuilder<PicklistAttribute> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder at parameter index 0 for setParameter to fill.
                queryBuilder.where(Properties.attributeInfoId.eq(null));
                attributeInfoIdQuery = queryBuilder.build();
            }
        }
        // The per-thread copy keeps this call's parameter from affecting another thread running
        // the same query.
        Query<PicklistAttribute> query = attributeInfoIdQuery.forCurrentThread();
        query.setParameter(0, attributeInfoId);
        // Returns an empty list when no row has the given attribute info id.
        return query.list();
    }

    /** Returns the attributes of the given picklist. */
    public List<PicklistAttribute> queryByPicklist(Long picklistId) {
        synchronized (this) {
            if (picklistIdQuery == null) {
                QueryBuilder<PicklistAttribute> queryBuilder = queryBuilder();
                // This builds the same pattern as above, but matches on PICKLIST_ID into its own
                // cached query.
                queryBuilder.where(Properties.picklistId.eq(null));
                picklistIdQuery = queryBuilder.build();
            }
        }
        // The per-thread copy keeps this call's picklist id separate from other threads.
        Query<PicklistAttribute> query = picklistIdQuery.forCurrentThread();
        query.setParameter(0, picklistId);
        // Returns an empty list when no row has the given picklist id.
        return query.list();
    }

}
