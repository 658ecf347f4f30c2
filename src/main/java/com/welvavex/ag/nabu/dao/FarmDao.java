/*
 * Maps Farm objects to the seven-column FARM table with greenDAO, and attaches the session given
 * at construction to each entity the base class attaches. A Boolean field is stored as an INTEGER
 * 1 or 0 and read back as true for any non-zero value. Two lookups, one by ORG_ID and one by
 * CLIENT_ID, each build their own prepared query once. Each call then runs a per-thread copy of
 * that query with the caller's value.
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

import com.welvavex.ag.nabu.entity.Farm;

import java.util.List;

/** 
 * DAO for table "FARM".
*/
public class FarmDao extends AbstractDao<Farm, Long> {

    public static final String TABLENAME = "FARM";

    /**
     * Properties of entity Farm.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property serverId = new Property(2, Long.class, "serverId", false, "SERVER_ID");
        public final static Property flags = new Property(3, Integer.class, "flags", false, "FLAGS");
        public final static Property isRetired = new Property(4, Boolean.class, "isRetired", false, "IS_RETIRED");
        public final static Property clientId = new Property(5, Long.class, "clientId", false, "CLIENT_ID");
        public final static Property orgId = new Property(6, String.class, "orgId", false, "ORG_ID");
    };

    /**
     * This is null if the one-argument constructor was used; attachEntity passes it to each entity
     * either way.
     */
    private DaoSession daoSession;

    /**
     * Each cached query backs exactly one lookup method, and both are created under this object's
     * monitor.
     */
    private Query<Farm> orgIdQuery;
    private Query<Farm> clientIdQuery;

    public FarmDao(DaoConfig config) {
        super(config);
    }
    
    public FarmDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IS_RETIRED is declared INTEGER because SQLite has no boolean type. The conversion to and
        // from Boolean happens in bindValues and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "'FARM' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'SERVER_ID' INTEGER," + // 2: serverId
                "'FLAGS' INTEGER," + // 3: flags
                "'IS_RETIRED' INTEGER," + // 4: isRetired
                "'CLIENT_ID' INTEGER," + // 5: clientId
                "'ORG_ID' TEXT);"); // 6: orgId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FARM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Farm entity) {
        // Null fields are skipped rather than bound, so clearing first keeps them NULL instead of
        // keeping values from the last bind on this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        // SERVER_ID is filled from getContactId, FLAGS from getStatus, CLIENT_ID from getOwnerId
        // and ORG_ID from getTypeCode. The readers use the matching setters.
        Long serverId = entity.getContactId();
        if (serverId != null) {
            stmt.bindLong(3, serverId);
        }
 
        Integer flags = entity.getStatus();
        if (flags != null) {
            stmt.bindLong(4, flags);
        }
 
        Boolean isRetired = entity.getArchived();
        if (isRetired != null) {
            // true is stored as 1 and false as 0, while a null Boolean leaves the column NULL.
            stmt.bindLong(5, isRetired ? 1L: 0L);
        }
 
        Long clientId = entity.getOwnerId();
        if (clientId != null) {
            stmt.bindLong(6, clientId);
        }
 
        String orgId = entity.getTypeCode();
        if (orgId != null) {
            stmt.bindString(7, orgId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Farm entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Farm readEntity(Cursor cursor, int offset) {
        // Each NULL column becomes a null field. IS_RETIRED becomes true for any non-zero value,
        // so a stored 2 reads as true, 0 reads as false, and NULL stays null.
        Farm entity = new Farm( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // serverId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // flags
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isRetired
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // clientId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // orgId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Farm entity, int offset) {
        // Overwrites an existing object using the same column mapping, including the non-zero test
        // for the Boolean.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContactId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setArchived(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setOwnerId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setTypeCode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Farm entity, long rowId) {
        // Stores the generated row id back into the object, so later updates and deletes find its
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Farm entity) {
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

    /** Returns the farms of the given organization. */
    public List<Farm> queryByOrganization(String orgId) {
        // Only the lazy build is synchronized. Running the query afterwards needs no lock because
        // each thread works on its own copy.
        synchronized (this) {
            if (orgIdQuery == null) {
                QueryBuilder<Farm> queryBuilder = queryBuilder();
                // The null value only reserves parameter 0, which is filled on each call.
                queryBuilder.where(Properties.orgId.eq(null));
                orgIdQuery = queryBuilder.build();
            }
        }
        Query<Farm> query = orgIdQuery.forCurrentThread();
        // Sets the organization id on this thread's copy only, leaving other threads' copies
        // untouched.
        query.setParameter(0, orgId);
        return query.list();
    }

    /** Returns the farms of the given client. */
    public List<Farm> queryClientProjects(Long clientId) {
        synchronized (this) {
            if (clientIdQuery == null) {
                QueryBuilder<Farm> queryBuilder = queryBuilder();
                // Follows the same pattern as the organization lookup, with its own cached query
                // on CLIENT_ID.
                queryBuilder.where(Properties.clientId.eq(null));
                clientIdQuery = queryBuilder.build();
            }
        }
        Query<Farm> query = clientIdQuery.forCurrentThread();
        query.setParameter(0, clientId);
        // Returns all matching farms, or an empty list when none match.
        return query.list();
    }

}
