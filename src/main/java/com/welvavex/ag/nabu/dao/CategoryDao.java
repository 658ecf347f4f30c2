/*
 * Maps Category objects to rows of the CATEGORY table through greenDAO's AbstractDao, which calls
 * the overrides here to turn an entity into statement bindings and a cursor row back into an
 * entity. Writes go through bindValues, whose parameter positions follow the column order fixed in
 * createTable, and reads go through readEntity, which uses that same order as cursor indexes.
 * After an insert the new row id is written back into the entity, and attached entities receive
 * the session passed to the constructor.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.Category;

/** 
 * DAO for table "CATEGORY".
*/
public class CategoryDao extends AbstractDao<Category, Long> {

    /**
     * Must match the table name spelled out in createTable and dropTable; changing one without the
     * others points them at different tables.
     */
    public static final String TABLENAME = "CATEGORY";

    /**
     * Properties of entity Category.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column's position in createTable and the index readEntity adds to
         * its offset, while the bindValues position is the ordinal plus one: sortOrder, ordinal 2,
         * is read at offset + 2 and bound at position 3.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property nameProperty = new Property(1, String.class, "name", false, "NAME");
        public final static Property sortOrderProperty = new Property(2, Integer.class, "sortOrder", false, "SORT_ORDER");
        public final static Property serverIdProperty = new Property(3, Long.class, "serverId", false, "SERVER_ID");
        public final static Property iconLocationProperty = new Property(4, String.class, "iconLocation", false, "ICON_LOCATION");
        public final static Property createdProperty = new Property(5, java.util.Date.class, "created", false, "CREATED");
        public final static Property flagsProperty = new Property(6, Integer.class, "flags", false, "FLAGS");
        public final static Property colourProperty = new Property(7, String.class, "colour", false, "COLOUR");
        public final static Property descriptionProperty = new Property(8, String.class, "description", false, "DESCRIPTION");
    };

    /**
     * Stays null when the one-argument constructor is used, so attachEntity then hands entities a
     * null session.
     */
    private DaoSession daoSession;

    public CategoryDao(DaoConfig config) {
        super(config);
    }
    
    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'CATEGORY' (...),
        // so running it against a database that already has the table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' is declared INTEGER PRIMARY KEY, which in SQLite makes it an alias of the rowid,
        // and CREATED is INTEGER because dates are kept as epoch milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "'CATEGORY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'SORT_ORDER' INTEGER," + // 2: sortOrder
                "'SERVER_ID' INTEGER," + // 3: serverId
                "'ICON_LOCATION' TEXT," + // 4: iconLocation
                "'CREATED' INTEGER," + // 5: created
                "'FLAGS' INTEGER," + // 6: flags
                "'COLOUR' TEXT," + // 7: colour
                "'DESCRIPTION' TEXT);"); // 8: description
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CATEGORY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Category entity) {
        // The base class reuses its statements, and a parameter left unbound acts as NULL, so
        // clearing first keeps a value from the previous entity out of any field that is null on
        // this one.
        stmt.clearBindings();
 
        // A null id leaves position 1 unbound, so SQLite assigns a fresh rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(3, sortOrder);
        }
 
        // The SERVER_ID column is written from getParentId and read back through setParentId, so
        // both directions use the same pair of accessors.
        Long serverId = entity.getParentId();
        if (serverId != null) {
            stmt.bindLong(4, serverId);
        }
 
        String iconLocation = entity.getIcon();
        if (iconLocation != null) {
            stmt.bindString(5, iconLocation);
        }
 
        // Dates are stored as milliseconds since the epoch: a Date whose getTime() is 1500 is
        // stored as 1500 and read back as new Date(1500).
        java.util.Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(6, created.getTime());
        }
 
        // The FLAGS column is written from getVersion and read back through setVersion.
        Integer flags = entity.getVersion();
        if (flags != null) {
            stmt.bindLong(7, flags);
        }
 
        String colour = entity.getColour();
        if (colour != null) {
            stmt.bindString(8, colour);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(9, description);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Category entity) {
        // The base registration runs before the session reference is stored on the entity.
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset, which lets the same code read an entity whose
        // columns start further along in a wider cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Category readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first, so a NULL comes back as null rather than
        // whatever getLong, getInt or getString would return for it.
        Category entity = new Category( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // sortOrder
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // serverId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // iconLocation
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // created
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // flags
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // colour
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // description
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        // Refills an existing entity in place, using the same column order and null handling as
        // the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSortOrder(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setParentId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setIcon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreated(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setVersion(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setColour(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDescription(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Category entity, long rowId) {
        // rowId is the value SQLite returned for the insert; because _id aliases the rowid, it is
        // the new row's key and is copied into the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Category entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class change entity objects after creation, such as setting
        // the key through updateKeyAfterInsert.
        return true;
    }

}
