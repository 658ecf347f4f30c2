/*
 * Stores Commodity objects in the COMMODITY table and reads them back, plugging into greenDAO's
 * AbstractDao through its binding, reading and key hooks. bindValues writes fields by statement
 * position, and readKey and readEntity read them by cursor offset. The Properties ordinals and the
 * CREATE TABLE order must keep those positions in step: price and cost go to REAL columns, and the
 * active flag goes to an INTEGER. Loaded entities are attached to the session.
 * _queryCrop_Commodities lazily builds one cached query on MASTER_CROP_ID and reruns it with a new
 * parameter on each call.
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

import com.welvavex.ag.nabu.entity.Commodity;

import java.util.List;

/** 
 * DAO for table "COMMODITY".
*/
public class CommodityDao extends AbstractDao<Commodity, Long> {

    public static final String TABLENAME = "COMMODITY";

    /**
     * Properties of entity Commodity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal of each Property is its cursor offset and its bind index minus one. For
         * example, price is ordinal 3, read at offset 3 and bound at index 4. Adding a column
         * means updating all three places together.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property masterCropId = new Property(1, Long.class, "masterCropId", false, "MASTER_CROP_ID");
        public final static Property name = new Property(2, String.class, "name", false, "NAME");
        public final static Property price = new Property(3, Double.class, "price", false, "PRICE");
        public final static Property cost = new Property(4, Double.class, "cost", false, "COST");
        public final static Property active = new Property(5, Boolean.class, "active", false, "ACTIVE");
        public final static Property orgId = new Property(6, String.class, "orgId", false, "ORG_ID");
    };

    /**
     * Stays null when the one-argument constructor is used. In that case attachEntity passes null
     * to each Commodity.
     */
    private DaoSession daoSession;

    /**
     * Created on the first _queryCrop_Commodities call and reused after that. Only that method,
     * under a lock on this DAO, assigns it.
     */
    private Query<Commodity> masterCropIdQuery;

    public CommodityDao(DaoConfig config) {
        super(config);
    }
    
    public CommodityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Quoting the table and column names with single quotes lets any name be used as an
        // identifier. Omitting IF NOT EXISTS makes the call fail if COMMODITY already exists.
        db.execSQL("CREATE TABLE " + constraint + "'COMMODITY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'MASTER_CROP_ID' INTEGER," + // 1: masterCropId
                "'NAME' TEXT," + // 2: name
                "'PRICE' REAL," + // 3: price
                "'COST' REAL," + // 4: cost
                "'ACTIVE' INTEGER," + // 5: active
                "'ORG_ID' TEXT);"); // 6: orgId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'COMMODITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Commodity entity) {
        // Skipped null fields would otherwise keep the values bound for the previous entity on
        // this reused statement. After clearing, they are written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // The MASTER_CROP_ID column comes from getCropId, and ORG_ID comes from getNotes further
        // down. The matching setters in readEntity must stay paired with these getters.
        Long masterCropId = entity.getCropId();
        if (masterCropId != null) {
            stmt.bindLong(2, masterCropId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        Double price = entity.getPrice();
        if (price != null) {
            // Doubles are bound as-is into the REAL column and read back with getDouble. A null
            // price leaves the column NULL, not 0.0.
            stmt.bindDouble(4, price);
        }
 
        Double cost = entity.getCost();
        if (cost != null) {
            stmt.bindDouble(5, cost);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            // Saved as 1 or 0. readEntity turns every non-zero stored value into true.
            stmt.bindLong(6, active ? 1L: 0L);
        }
 
        String orgId = entity.getNotes();
        if (orgId != null) {
            stmt.bindString(7, orgId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Commodity entity) {
        super.attachEntity(entity);
        // Gives the entity the session this DAO was built with, after the base class has done its
        // own attach step.
        entity.attach(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Commodity readEntity(Cursor cursor, int offset) {
        // Reading from offset onward lets the same code read a Commodity whose columns start
        // partway through a joined row. The argument order must match the Commodity constructor.
        Commodity entity = new Commodity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // masterCropId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // price
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // cost
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // active
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // orgId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Commodity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCropId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPrice(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setCost(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setActive(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setNotes(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Commodity entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so it is the table's rowid. The id SQLite returns for the
        // insert is stored back as the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Commodity entity) {
        // Returns null for a null entity and otherwise whatever id the entity holds, which may
        // itself be null before insertion.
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

    /** Returns the commodities of the given crop. */
    public List<Commodity> _queryCrop_Commodities(Long masterCropId) {
        // Synchronizing only while creating the query keeps it from being built twice. The slower
        // list call runs outside the lock.
        synchronized (this) {
            if (masterCropIdQuery == null) {
                QueryBuilder<Commodity> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.masterCropId.eq(null));
                masterCropIdQuery = queryBuilder.build();
            }
        }
        // Each thread works on its own instance from forCurrentThread. Setting parameter 0 to
        // masterCropId therefore cannot race with another caller's value.
        Query<Commodity> query = masterCropIdQuery.forCurrentThread();
        query.setParameter(0, masterCropId);
        return query.list();
    }

}
