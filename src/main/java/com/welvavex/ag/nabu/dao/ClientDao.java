/*
 * Maps Client objects to and from the CLIENT SQLite table through greenDAO's AbstractDao, which
 * calls the hooks overridden here whenever it inserts, loads or keys an entity. Writes pass
 * through bindValues, which fills a prepared statement by column position. Reads pass through
 * readKey and the two readEntity methods, which take the same positions back out of a cursor. The
 * Properties ordinals, the CREATE TABLE column order, the bind indexes and the cursor offsets must
 * therefore stay in step. Each loaded entity is given the session in attachEntity, and
 * queryByOrganization lazily builds one reusable query that filters on ORG_ID.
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

import com.welvavex.ag.nabu.entity.Client;

import java.util.List;

/** 
 * DAO for table "CLIENT".
*/
public class ClientDao extends AbstractDao<Client, Long> {

    public static final String TABLENAME = "CLIENT";

    /**
     * Properties of entity Client.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * A Property's first argument is its column position. It equals the cursor offset used in
         * readEntity and is one less than the bind index in bindValues: name is ordinal 1, offset
         * 1, bind index 2. The fourth argument marks the primary key.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property serverId = new Property(2, Long.class, "serverId", false, "SERVER_ID");
        public final static Property flags = new Property(3, Integer.class, "flags", false, "FLAGS");
        public final static Property isRetired = new Property(4, Boolean.class, "isRetired", false, "IS_RETIRED");
        public final static Property orgId = new Property(5, String.class, "orgId", false, "ORG_ID");
    };

    /**
     * Only the two-argument constructor sets this field. With the one-argument constructor it
     * stays null, and attachEntity hands null to every entity.
     */
    private DaoSession daoSession;

    /**
     * Built on the first queryByOrganization call and reused by every later call. It is created
     * under a lock on this DAO.
     */
    private Query<Client> orgIdQuery;

    public ClientDao(DaoConfig config) {
        super(config);
    }
    
    public ClientDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS 'CLIENT'
        // (...). Running it against an existing table then leaves that table alone instead of
        // raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CLIENT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'SERVER_ID' INTEGER," + // 2: serverId
                "'FLAGS' INTEGER," + // 3: flags
                "'IS_RETIRED' INTEGER," + // 4: isRetired
                "'ORG_ID' TEXT);"); // 5: orgId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CLIENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Client entity) {
        // The statement is reused from row to row, so it must be cleared first. A field that is
        // null now is skipped below, and clearing makes it go in as NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        // SERVER_ID is filled from getContactId, FLAGS from getTier, IS_RETIRED from getEnabled
        // and ORG_ID from getRegionCode. Both readEntity methods use the matching setters, so each
        // pair must be changed together.
        Long serverId = entity.getContactId();
        if (serverId != null) {
            stmt.bindLong(3, serverId);
        }
 
        Integer flags = entity.getTier();
        if (flags != null) {
            stmt.bindLong(4, flags);
        }
 
        Boolean isRetired = entity.getEnabled();
        if (isRetired != null) {
            // Stored as 1 for true and 0 for false. When reading, any non-zero value comes back as
            // true.
            stmt.bindLong(5, isRetired ? 1L: 0L);
        }
 
        String orgId = entity.getRegionCode();
        if (orgId != null) {
            stmt.bindString(6, orgId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Client entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, so only offset+0 is read. The offset
        // lets the block start later in a wider row; with offset 3 the key comes from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Client readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first, so SQL NULL becomes a null wrapper rather than
        // 0 or false. The argument order must match the Client constructor.
        Client entity = new Client( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // serverId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // flags
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isRetired
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // orgId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Client entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContactId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setTier(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setEnabled(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setRegionCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Client entity, long rowId) {
        // _id is declared INTEGER PRIMARY KEY, which makes it SQLite's rowid. The row id returned
        // by the insert is therefore the new key, and it is copied into the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Client entity) {
        // A null entity gives a null key instead of throwing.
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

    /** Returns the clients of the given organization. */
    public List<Client> queryByOrganization(String orgId) {
        // The lock guards only the one-time build, so two threads calling at once cannot both
        // create the shared query.
        synchronized (this) {
            if (orgIdQuery == null) {
                QueryBuilder<Client> queryBuilder = queryBuilder();
                // eq(null) only reserves the placeholder. Each call supplies the real value
                // through parameter index 0.
                queryBuilder.where(Properties.orgId.eq(null));
                orgIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance of the query. Setting the parameter
        // here therefore does not change the value another thread is running the same query with.
        Query<Client> query = orgIdQuery.forCurrentThread();
        query.setParameter(0, orgId);
        return query.list();
    }

}
