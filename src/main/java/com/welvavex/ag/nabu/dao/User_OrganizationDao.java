/*
 * Maps UserOrganization rows of the USER__ORGANIZATION link table, where each row pairs a text
 * organization id with a numeric user id. Rows can be loaded alone or joined with their
 * organization and user. Lookups by user id or by organization id reuse parameterized queries that
 * are built on first use. The deep path builds one cached SELECT with left joins. loadCurrentDeep
 * then reads the three column blocks in the order that SELECT lists them, attaching the
 * organization and user when present. loadById, readAll and queryDeep all go through that deep
 * path.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.Organization;
import com.welvavex.ag.nabu.entity.User;
import com.welvavex.ag.nabu.entity.UserOrganization;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table USER__ORGANIZATION.
*/
public class User_OrganizationDao extends AbstractDao<UserOrganization, Long> {

    public static final String TABLENAME = "USER__ORGANIZATION";

    /**
     * Properties of entity UserOrganization.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * _id is the key. orgId and userId map to NOT NULL columns, and userId is a primitive
         * long, so it always has a value.
         */
        public final static Property idProp = new Property(0, Long.class, "id", true, "_id");
        public final static Property serverModeProp = new Property(1, Integer.class, "serverMode", false, "SERVER_MODE");
        public final static Property orgIdProp = new Property(2, String.class, "orgId", false, "ORG_ID");
        public final static Property userIdProp = new Property(3, long.class, "userId", false, "USER_ID");
    };

    private DaoSession daoSession;

    /**
     * Built on first use and then reused as a template; each caller binds its value on a
     * per-thread copy.
     */
    private Query<UserOrganization> userIdQuery;
    private Query<UserOrganization> orgIdQuery;
    /**
     * Cached text of the deep SELECT; it stays null until buildSelectSql first runs.
     */
    private String selectSql;
    
    public User_OrganizationDao(DaoConfig config) {
        super(config);
    }
    
    public User_OrganizationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ").append(constraint).append("'USER__ORGANIZATION' (");
		
		builder.append("'_id' INTEGER PRIMARY KEY AUTOINCREMENT ,");
		builder.append("'SERVER_MODE' INTEGER,");
		// These NOT NULL columns match the unguarded binds and reads below, which assume a value
		// is present.
		builder.append("'ORG_ID' TEXT NOT NULL ,");
		builder.append("'USER_ID' INTEGER NOT NULL );");
		
        db.execSQL(builder.toString());
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER__ORGANIZATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserOrganization entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer serverMode = entity.getServerMode();
        if (serverMode != null) {
            stmt.bindLong(2, serverMode);
        }
        // Bound without a null check, so orgId must be set before an insert or update; Android's
        // bindString rejects null with IllegalArgumentException.
        stmt.bindString(3, entity.getOrgId());
        stmt.bindLong(4, entity.getUserId());
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(UserOrganization entity) {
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
    public UserOrganization readEntity(Cursor cursor, int offset) {
        // orgId and userId are read without isNull checks because their columns are NOT NULL. A
        // NULL there would come back as null and 0.
        UserOrganization entity = new UserOrganization( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // serverMode
            cursor.getString(offset + 2), // orgId
            cursor.getLong(offset + 3) // userId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserOrganization entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerMode(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setOrgId(cursor.getString(offset + 2));
        entity.setUserId(cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserOrganization entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserOrganization entity) {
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
    
    /** Returns the rows linked to the given user id. */
    public List<UserOrganization> getByUserId(long userId) {
        // The lock only guards building the shared query once. forCurrentThread returns a copy
        // owned by the calling thread, so parameters set by concurrent callers do not mix.
        synchronized (this) {
            if (userIdQuery == null) {
                QueryBuilder<UserOrganization> queryBuilder = queryBuilder();
                // The null is a placeholder that reserves parameter 0, and the real id is set on
                // the per-thread copy. For example, getByUserId(7) runs the USER_ID=? query with
                // 7, and a user with no links yields an empty list.
                queryBuilder.where(Properties.userIdProp.eq((Object)null));
                userIdQuery = queryBuilder.build();
            }
        }
        Query<UserOrganization> query = userIdQuery.forCurrentThread();
        query.setParameter(0, userId);
        return query.list();
    }

    /** Returns the rows linked to the given organization id. */
    public List<UserOrganization> getByOrgId(String orgId) {
        // Same lazy pattern as getByUserId, matching on the text ORG_ID column.
        synchronized (this) {
            if (orgIdQuery == null) {
                QueryBuilder<UserOrganization> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.orgIdProp.eq((Object)null));
                orgIdQuery = queryBuilder.build();
            }
        }
        Query<UserOrganization> query = orgIdQuery.forCurrentThread();
        query.setParameter(0, orgId);
        return query.list();
    }

    /** Builds the SELECT clause joining the organization and user columns. */
    protected String buildSelectSql() {
        // Built once and cached, since the column lists and joins never change; later calls return
        // the same string.
        if(selectSql == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // This order fixes the cursor layout that loadCurrentDeep relies on: this table's 4
            // columns come first, then the organization's, then the user's.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getOrganizationDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getUserDao().getAllColumns());
    
            builder.append(" FROM USER__ORGANIZATION T");
            // LEFT JOIN keeps link rows whose organization or user is missing, filling that side's
            // columns with NULL instead of dropping the row.
            builder.append(" LEFT JOIN ORGANIZATION T0 ON T.'ORG_ID'=T0.'ORG_ID'");
            builder.append(" LEFT JOIN USER T1 ON T.'USER_ID'=T1.'USER_ID'");
            // The trailing space lets callers append a clause such as WHERE directly.
            builder.append(' ');
            selectSql = builder.toString();
        }
        return selectSql;
    }

    /** Reads the current row together with its joined organization and user. */
    protected UserOrganization loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reads this table's own columns starting at offset 0, using the caller's lock flag.
        UserOrganization userOrganization = (UserOrganization) loadCurrent(cursor, 0, lock);
        
        // Offsets advance by each table's column count. With 4 link columns the organization block
        // starts at 4, and the user block starts at 4 plus the organization's column count.
        int offset = getAllColumns().length;
        Organization organization = loadCurrentOther(daoSession.getOrganizationDao(), cursor, offset);
        // An unmatched left join gives a NULL key and so no object; the check leaves the relation
        // unset instead of storing null.
        if(organization != null) {
            userOrganization.setOrganization(organization);
        }

        offset += daoSession.getOrganizationDao().getAllColumns().length;
        User user = loadCurrentOther(daoSession.getUserDao(), cursor, offset);
        if(user != null) {
            userOrganization.setUser(user);
        }

        return userOrganization;
    }

    public UserOrganization loadById(Long key) {
        // Throws unless the entity has exactly one primary key column, since the WHERE below binds
        // a single value.
        assertSinglePk();
        if (key != null) {
            StringBuilder builder = new StringBuilder(buildSelectSql());
            builder.append("WHERE ");
            // Appends a T-qualified equality on the key column with a ? placeholder, so the key is
            // matched against the link table's own column and not a joined one.
            SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
            String sql = builder.toString();
       
			// The key is passed as text, for example 42 as "42". SQLite applies the integer
			// column's affinity to it, so the comparison is numeric.
			String[] where = new String[] {key.toString()};
            
            Cursor cursor = db.rawQuery(sql, where);
            try {
                // One row returns the joined entity, no row returns null, and more than one row
                // throws. Extra rows can come from the joins when several organization or user
                // rows share the joined id.
                if (cursor.moveToFirst()) {
                    if(cursor.isLast()) {
                        return loadCurrentDeep(cursor, true);
                    } else {
                        throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
                    }
                } else {
                    return null;
                }
            } finally {
                // Closing in finally releases the cursor on every return and on the exception
                // above.
                cursor.close();
            }
        } else {
            return null;
        }
    }
  
    /** Reads all available rows from the given cursor and returns a list of new UserOrganization objects. */
    public List<UserOrganization> readAll(Cursor cursor) {
        // The list is sized from the row count up front. An empty cursor skips both the lock and
        // the loop and returns an empty list.
        int count = cursor.getCount();
        List<UserOrganization> list = new ArrayList<UserOrganization>(count);
        
        if (cursor.moveToFirst()) {
            if(identityScope != null) {
                // Locks the identity scope once for the whole batch and reserves room for count
                // entries, which is why each row below is loaded with lock false.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally keeps a failure on one row from leaving the scope locked.
                if(identityScope != null)
                    identityScope.unlock();
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor whether reading succeeds or throws.
     */
    protected List<UserOrganization> loadAllAndClose(Cursor cursor) {
        try {
            return readAll(cursor);
        } finally {
            cursor.close();
        }
    }

	/**
	 * The where text is appended unchanged after the joined SELECT, so it must be a complete
	 * clause written against the T, T0 and T1 aliases. For example, WHERE T.'USER_ID'=? with the
	 * argument "7". selectionArgs fill its placeholders in order.
	 */
	public List<UserOrganization> queryDeep(String where, String... selectionArgs) {
        Cursor cursor = db.rawQuery(buildSelectSql() + where, selectionArgs);
        return loadAllAndClose(cursor);
    }
    
}
