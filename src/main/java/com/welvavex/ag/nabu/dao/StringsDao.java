/*
 * Maps Contact entities to rows of the STRINGS table, which has an id and three text columns,
 * through greenDAO's AbstractDao. The schema methods create and drop the table, bindValues fills
 * statement slots 1 to 4 from the entity, and the readEntity methods read columns offset to
 * offset+3 back. No session is kept, and entities get no session reference from this class.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.Contact;

/** 
 * DAO for table "STRINGS".
*/
public class StringsDao extends AbstractDao<Contact, Long> {

    public static final String TABLENAME = "STRINGS";

    /**
     * Properties of entity Contact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property email = new Property(2, String.class, "email", false, "EMAIL");
        public final static Property phone = new Property(3, String.class, "phone", false, "PHONE");
    };

    public StringsDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is passed to AbstractDao only and is not stored here.
     */
    public StringsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here, id, NAME, EMAIL, PHONE, fixes the offsets used by readEntity and
        // the slots used by bindValues.
        db.execSQL("CREATE TABLE " + constraint + "'STRINGS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'EMAIL' TEXT," + // 2: email
                "'PHONE' TEXT);"); // 3: phone
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STRINGS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Contact entity) {
        // The reused statement is cleared so that a null field ends up NULL instead of carrying an
        // earlier entity's value.
        stmt.clearBindings();
 
        // Leaving a null id unbound lets SQLite choose a new rowid for the INTEGER PRIMARY KEY on
        // insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // name, email and phone go to slots 2, 3 and 4, one past their Properties ordinals.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(3, email);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(4, phone);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity in the row; with offset 4, the key is column 4
        // and phone is column 7.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Contact readEntity(Cursor cursor, int offset) {
        // isNull guards keep NULL columns as null fields in the new Contact.
        Contact entity = new Contact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // email
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // phone
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        // Overwrites all four fields of an existing instance, null included, for a refresh.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEmail(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Contact entity, long rowId) {
        // The rowid from the insert becomes the entity's id and its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Contact entity) {
        // Yields null for a null entity and for a Contact whose id is still unset.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true permits AbstractDao to update and refresh entities of this type.
        return true;
    }

}
