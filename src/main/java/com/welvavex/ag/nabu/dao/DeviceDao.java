/*
 * Maps Device objects to the nine-column DEVICE table with greenDAO, using one column order for
 * the schema, binding and cursor reads. When built with a DaoSession, it keeps that session and
 * hands it to every entity the base class attaches. It also looks up devices by ASSET_ID through a
 * prepared query that is built once and then run as a per-thread copy with the caller's value.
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

import com.welvavex.ag.nabu.entity.Device;

import java.util.List;

/** 
 * DAO for table "DEVICE".
*/
public class DeviceDao extends AbstractDao<Device, Long> {

    public static final String TABLENAME = "DEVICE";

    /**
     * Properties of entity Device.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property serial = new Property(1, String.class, "serial", false, "SERIAL");
        public final static Property firmware = new Property(2, String.class, "firmware", false, "FIRMWARE");
        public final static Property hardware = new Property(3, String.class, "hardware", false, "HARDWARE");
        public final static Property manufacturer = new Property(4, String.class, "manufacturer", false, "MANUFACTURER");
        public final static Property location = new Property(5, String.class, "location", false, "LOCATION");
        public final static Property assetId = new Property(6, Long.class, "assetId", false, "ASSET_ID");
        public final static Property capacity = new Property(7, Double.class, "capacity", false, "CAPACITY");
        public final static Property orgId = new Property(8, String.class, "orgId", false, "ORG_ID");
    };

    /**
     * This stays null when the one-argument constructor is used, and attachEntity then hands that
     * null to each entity.
     */
    private DaoSession daoSession;

    /**
     * A lazily built query shared by all callers of _queryAsset_Items. Its creation is guarded by
     * this object's monitor.
     */
    private Query<Device> assetIdQuery;

    public DeviceDao(DaoConfig config) {
        super(config);
    }
    
    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CAPACITY is REAL, so the Double is stored as a floating value, while ASSET_ID is INTEGER
        // to hold the Long.
        db.execSQL("CREATE TABLE " + constraint + "'DEVICE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'SERIAL' TEXT," + // 1: serial
                "'FIRMWARE' TEXT," + // 2: firmware
                "'HARDWARE' TEXT," + // 3: hardware
                "'MANUFACTURER' TEXT," + // 4: manufacturer
                "'LOCATION' TEXT," + // 5: location
                "'ASSET_ID' INTEGER," + // 6: assetId
                "'CAPACITY' REAL," + // 7: capacity
                "'ORG_ID' TEXT);"); // 8: orgId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DEVICE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Device entity) {
        // Null fields are skipped rather than bound, so clearing first stops them from inheriting
        // the previous entity's values on this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String serial = entity.getSerial();
        if (serial != null) {
            stmt.bindString(2, serial);
        }
 
        String firmware = entity.getFirmware();
        if (firmware != null) {
            stmt.bindString(3, firmware);
        }
 
        String hardware = entity.getHardware();
        if (hardware != null) {
            stmt.bindString(4, hardware);
        }
 
        String manufacturer = entity.getManufacturer();
        if (manufacturer != null) {
            stmt.bindString(5, manufacturer);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(6, location);
        }
 
        // The ASSET_ID column is written from getFarmId, and ORG_ID below is written from
        // getTypeCode. readEntity uses the matching setters.
        Long assetId = entity.getFarmId();
        if (assetId != null) {
            stmt.bindLong(7, assetId);
        }
 
        Double capacity = entity.getCapacity();
        if (capacity != null) {
            stmt.bindDouble(8, capacity);
        }
 
        String orgId = entity.getTypeCode();
        if (orgId != null) {
            stmt.bindString(9, orgId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Device entity) {
        // The base class runs first, then the stored session is passed to the entity.
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal: with offset 2, id comes from column 2
        // and orgId from column 10.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Device readEntity(Cursor cursor, int offset) {
        // NULL columns become null fields, so an unset capacity reads back as null rather than
        // 0.0.
        Device entity = new Device( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // serial
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // firmware
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // hardware
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // manufacturer
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // location
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // assetId
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // capacity
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // orgId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Device entity, int offset) {
        // Refreshes an existing object in place, using the same column mapping as the constructor
        // path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSerial(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFirmware(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHardware(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setManufacturer(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLocation(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFarmId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setCapacity(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setTypeCode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Device entity, long rowId) {
        // Copies the generated row id into the object, so later updates and deletes target its
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Device entity) {
        // Returns null for a null entity, and also for any entity whose id is still null.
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

    /** Returns the devices of the given asset. */
    public List<Device> _queryAsset_Items(Long assetId) {
        // Only the creation of the shared query is synchronized, so two threads calling at the
        // same moment still build it just once.
        synchronized (this) {
            if (assetIdQuery == null) {
                QueryBuilder<Device> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0. The real asset id is set on every call.
                queryBuilder.where(Properties.assetId.eq(null));
                assetIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the query, so setting its parameter
        // does not disturb other threads using assetIdQuery.
        Query<Device> query = assetIdQuery.forCurrentThread();
        query.setParameter(0, assetId);
        // Returns every device whose ASSET_ID matches, or an empty list when none do.
        return query.list();
    }

}
