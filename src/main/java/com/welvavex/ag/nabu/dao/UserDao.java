/*
 * Maps User objects to rows of the USER table and back, using a Long key that SQLite assigns on
 * insert. Four things share the same column positions: the Properties ordinals, the CREATE TABLE
 * column order, the 1-based bind indexes and the 0-based cursor offsets. A change to one must be
 * made to all four. Null Java fields are written as SQL NULL, and NULL columns are read back as
 * null fields.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.User;

/** 
 * DAO for table USER.
*/
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column index and the fourth marks the primary key;
         * only userIdProp is the key.
         */
        public final static Property userIdProp = new Property(0, Long.class, "userId", true, "USER_ID");
        public final static Property serverUserIdProp = new Property(1, Long.class, "serverUserId", false, "SERVER_USER_ID");
        public final static Property userNameProp = new Property(2, String.class, "userName", false, "USER_NAME");
        public final static Property firstNameProp = new Property(3, String.class, "firstName", false, "FIRST_NAME");
        public final static Property lastNameProp = new Property(4, String.class, "lastName", false, "LAST_NAME");
        public final static Property contactIdProp = new Property(5, String.class, "contactID", false, "CONTACT_ID");
        public final static Property regionProp = new Property(6, String.class, "region", false, "REGION");
    };

    /**
     * Stays null when the DAO is built with the single-argument constructor, so attachEntity then
     * gives entities a null session.
     */
    private DaoSession daoSession;


    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ").append(constraint).append("'USER' (");
		
		// AUTOINCREMENT lets SQLite pick the key when USER_ID is left NULL on insert, and it keeps
		// new ids above any id used before in this table.
		builder.append("'USER_ID' INTEGER PRIMARY KEY AUTOINCREMENT ,");
		builder.append("'SERVER_USER_ID' INTEGER,");
		builder.append("'USER_NAME' TEXT,");
		builder.append("'FIRST_NAME' TEXT,");
		builder.append("'LAST_NAME' TEXT,");
		builder.append("'CONTACT_ID' TEXT,");
		builder.append("'REGION' TEXT);");
		
        db.execSQL(builder.toString());
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // The compiled statement is reused across entities, so it must be cleared first. A null
        // field is skipped below, and without the clear it would keep the previous entity's value
        // instead of becoming NULL.
        stmt.clearBindings();
 
        Long userId = entity.getUserId();
        // A null id is left unbound so that SQLite generates the key; an id that is set is written
        // as given.
        if (userId != null) {
            stmt.bindLong(1, userId);
        }
 
        Long serverUserId = entity.getServerUserId();
        if (serverUserId != null) {
            stmt.bindLong(2, serverUserId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }
 
        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(4, firstName);
        }
 
        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(5, lastName);
        }
 
        String contactID = entity.getContactID();
        if (contactID != null) {
            stmt.bindString(6, contactID);
        }
 
        String region = entity.getRegion();
        if (region != null) {
            stmt.bindString(7, region);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(User entity) {
        // After the base hook runs, gives each attached entity this DAO's session.
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset. The offset is nonzero when this table's
        // columns follow another table's in a joined cursor, as in User_OrganizationDao's deep
        // select, and a null there means no user row matched.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Builds a new object from seven consecutive columns starting at offset. For offset 4,
        // columns 4 to 10 give userId through region.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // serverUserId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // firstName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // lastName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // contactID
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // region
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Overwrites an existing object in place, for example when refreshing an entity the caller
        // already holds. Every field is replaced, and a NULL column sets the field to null.
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFirstName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLastName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContactID(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRegion(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // Copies the row id that SQLite returned after an insert back into the object. Because
        // USER_ID is an INTEGER PRIMARY KEY it is the row id, so the object now carries its stored
        // key.
        entity.setUserId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Entities of this type have setters, so the base class may change them in place through
        // updateKeyAfterInsert and the in-place readEntity.
        return true;
    }
    
}
