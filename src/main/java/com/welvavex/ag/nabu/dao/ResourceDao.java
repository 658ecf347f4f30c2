/*
 * Maps Resource entities to the seven-column RESOURCE table through greenDAO's AbstractDao. The
 * key is stored in a column named RESOURCE_ID rather than _id. getId and setId carry that key, and
 * the remaining columns map one to one onto name, kind, location, description, sortOrder and
 * version. The column order in createTable, the Property ordinals, the bind indices and the cursor
 * offsets in both readEntity methods must stay aligned. Loaded entities receive the session
 * through setDao in attachEntity.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.Resource;

/** 
 * DAO for table "RESOURCE".
*/
public class ResourceDao extends AbstractDao<Resource, Long> {

    public static final String TABLENAME = "RESOURCE";

    /**
     * Properties of entity Resource.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The primary-key property maps to column RESOURCE_ID, so conditions on the key must go
         * through this property rather than naming _id.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "RESOURCE_ID");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property kind = new Property(2, String.class, "kind", false, "KIND");
        public final static Property location = new Property(3, String.class, "location", false, "LOCATION");
        public final static Property description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property sortOrder = new Property(5, Integer.class, "sortOrder", false, "SORT_ORDER");
        /**
         * VERSION is an Integer stored in an INTEGER column, bound via bindLong and read with
         * getInt.
         */
        public final static Property version = new Property(6, Integer.class, "version", false, "VERSION");
    };

    private DaoSession daoSession;

    public ResourceDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session kept here is passed to each entity in attachEntity; with the one-argument
     * constructor it stays null.
     */
    public ResourceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing RESOURCE table is kept and no error is raised.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // RESOURCE_ID is the INTEGER PRIMARY KEY, so it serves as SQLite's rowid and is assigned
        // automatically when left NULL on insert.
        db.execSQL("CREATE TABLE " + constraint + "'RESOURCE' (" + //
                "'RESOURCE_ID' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'KIND' TEXT," + // 2: kind
                "'LOCATION' TEXT," + // 3: location
                "'DESCRIPTION' TEXT," + // 4: description
                "'SORT_ORDER' INTEGER," + // 5: sortOrder
                "'VERSION' INTEGER);"); // 6: version
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RESOURCE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Resource entity) {
        // Clearing first means fields skipped below as null go in as SQL NULL instead of values
        // from a previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String kind = entity.getKind();
        if (kind != null) {
            stmt.bindString(3, kind);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(4, location);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        // Both Integer fields are widened to long for binding and come back through getInt, so
        // stored values must fit in an int.
        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(6, sortOrder);
        }
 
        Integer version = entity.getVersion();
        if (version != null) {
            stmt.bindLong(7, version);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Resource entity) {
        super.attachEntity(entity);
        // This entity type takes the session through setDao.
        entity.setDao(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Resource readEntity(Cursor cursor, int offset) {
        // With offset 0, RESOURCE_ID at column 0 becomes the id and VERSION at column 6 becomes
        // the last argument; SQL NULLs become null.
        Resource entity = new Resource( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // kind
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // location
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // sortOrder
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // version
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Resource entity, int offset) {
        // Refills an existing entity in place using the same offsets as the constructor form
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKind(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLocation(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSortOrder(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setVersion(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Resource entity, long rowId) {
        // rowId is the value SQLite assigned to RESOURCE_ID on insert; setting it lets later
        // updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Resource entity) {
        // A null entity yields a null key instead of an exception.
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

}
