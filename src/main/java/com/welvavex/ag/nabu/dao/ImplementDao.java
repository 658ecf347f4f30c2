/*
 * Maps Product objects to rows of the IMPLEMENT SQLite table for greenDAO. Properties fixes the
 * column order, createTable and dropTable manage the schema, bindValues writes an entity into a
 * statement, and the two readEntity methods rebuild an entity from a cursor row. The order 0 to 6
 * must agree in four places: the Property ordinals, the CREATE TABLE list, the 1-based bind
 * indexes and the cursor offsets. Several columns are filled from getters with other names.
 * SERVER_ID comes from getGroupId, UNIT_COST from getPrice, ORG_ID from getUnit, FLAGS from
 * getQuantity and IS_RETIRED from isActive, and each is read back through the matching setter.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.Product;

/** 
 * DAO for table "IMPLEMENT".
*/
public class ImplementDao extends AbstractDao<Product, Long> {

    /**
     * The same table name is also written literally inside the SQL of createTable and dropTable,
     * so a rename has to change those strings too.
     */
    public static final String TABLENAME = "IMPLEMENT";

    /**
     * Properties of entity Product.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column's position relative to the cursor offset; the
         * true flag marks id as the primary key, mapped to the _id column.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property serverId = new Property(1, Long.class, "serverId", false, "SERVER_ID");
        public final static Property name = new Property(2, String.class, "name", false, "NAME");
        public final static Property unitCost = new Property(3, Double.class, "unitCost", false, "UNIT_COST");
        public final static Property orgId = new Property(4, String.class, "orgId", false, "ORG_ID");
        public final static Property flags = new Property(5, Integer.class, "flags", false, "FLAGS");
        public final static Property isRetired = new Property(6, Boolean.class, "isRetired", false, "IS_RETIRED");
    };

    public ImplementDao(DaoConfig config) {
        super(config);
    }
    
    public ImplementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'IMPLEMENT', so a
        // second call on an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it the SQLite row id, so inserting a row with
        // a NULL id lets SQLite assign one, which updateKeyAfterInsert then copies back.
        db.execSQL("CREATE TABLE " + constraint + "'IMPLEMENT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'SERVER_ID' INTEGER," + // 1: serverId
                "'NAME' TEXT," + // 2: name
                "'UNIT_COST' REAL," + // 3: unitCost
                "'ORG_ID' TEXT," + // 4: orgId
                "'FLAGS' INTEGER," + // 5: flags
                "'IS_RETIRED' INTEGER);"); // 6: isRetired
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'IMPLEMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Product entity) {
        // Clearing first resets every parameter to NULL, so a null field on this entity is stored
        // as NULL rather than keeping a value bound for an earlier entity on a reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one above the Property ordinal: id is ordinal 0 and
            // parameter 1, and isRetired is ordinal 6 and parameter 7.
            stmt.bindLong(1, id);
        }
 
        Long serverId = entity.getGroupId();
        if (serverId != null) {
            stmt.bindLong(2, serverId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        Double unitCost = entity.getPrice();
        if (unitCost != null) {
            stmt.bindDouble(4, unitCost);
        }
 
        String orgId = entity.getUnit();
        if (orgId != null) {
            stmt.bindString(5, orgId);
        }
 
        Integer flags = entity.getQuantity();
        if (flags != null) {
            stmt.bindLong(6, flags);
        }
 
        Boolean isRetired = entity.isActive();
        if (isRetired != null) {
            // True is stored as 1 and false as 0, while a null Boolean leaves the column NULL, so
            // all three states survive a save and reload.
            stmt.bindLong(7, isRetired ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; it is above zero when the
        // row also carries columns of other tables. A NULL key gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Product readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first because the Cursor getters return 0 or 0.0 for
        // NULL, which would turn an unset field into zero.
        Product entity = new Product( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // serverId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // unitCost
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // orgId
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // flags
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0 // isRetired
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Product entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same offsets as the
        // constructor form, and sets a field to null wherever its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPrice(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setUnit(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setQuantity(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        // The stored integer is read as a short and any nonzero value gives true, so 1 becomes
        // true and 0 becomes false.
        entity.setActive(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Product entity, long rowId) {
        // rowId is the id SQLite assigned on insert, which for an INTEGER PRIMARY KEY table equals
        // _id; storing it on the entity lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Product entity) {
        // A null entity gives a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows of this table, not only insert new
        // ones.
        return true;
    }

}
