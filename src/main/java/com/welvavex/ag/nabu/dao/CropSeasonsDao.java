/*
 * Keeps CropSeason objects in the CROP_SEASONS table through greenDAO's AbstractDao. It converts
 * each field between Java and SQLite values: dates become millisecond INTEGER columns, and
 * booleans become 1 or 0. bindValues writes nine positions, and readKey and both readEntity
 * methods read the same positions back. The Properties ordinals and the CREATE TABLE order
 * therefore fix the layout for both directions. Loaded entities are attached to the session.
 * loadByMasterCropId lazily builds one cached query on MASTER_CROP_ID and reuses it for every
 * later call.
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

import com.welvavex.ag.nabu.entity.CropSeason;

import java.util.List;

/** 
 * DAO for table "CROP_SEASONS".
*/
public class CropSeasonsDao extends AbstractDao<CropSeason, Long> {

    public static final String TABLENAME = "CROP_SEASONS";

    /**
     * Properties of entity CropSeason.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The primary key column is named ID, not _id as in several sibling tables. Any raw SQL
         * against this table must use ID.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property masterCropId = new Property(1, Long.class, "masterCropId", false, "MASTER_CROP_ID");
        public final static Property year = new Property(2, Integer.class, "year", false, "YEAR");
        /**
         * Dates have no native SQLite type. They are stored in INTEGER columns as milliseconds
         * from Date.getTime.
         */
        public final static Property startDate = new Property(3, java.util.Date.class, "startDate", false, "START_DATE");
        public final static Property endDate = new Property(4, java.util.Date.class, "endDate", false, "END_DATE");
        public final static Property flags = new Property(5, Integer.class, "flags", false, "FLAGS");
        public final static Property serverId = new Property(6, Long.class, "serverId", false, "SERVER_ID");
        public final static Property orgId = new Property(7, String.class, "orgId", false, "ORG_ID");
        public final static Property active = new Property(8, Boolean.class, "active", false, "ACTIVE");
    };

    /**
     * Assigned only in the two-argument constructor. With the one-argument constructor
     * attachEntity passes null on to each CropSeason.
     */
    private DaoSession daoSession;

    /**
     * Lazily built by loadByMasterCropId and shared by all its later calls. It is assigned only
     * while holding the lock on this DAO.
     */
    private Query<CropSeason> masterCropIdQuery;

    public CropSeasonsDao(DaoConfig config) {
        super(config);
    }
    
    public CropSeasonsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is declared INTEGER PRIMARY KEY and so is the rowid, which SQLite fills in when a
        // CropSeason is inserted without an id.
        db.execSQL("CREATE TABLE " + constraint + "'CROP_SEASONS' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'MASTER_CROP_ID' INTEGER," + // 1: masterCropId
                "'YEAR' INTEGER," + // 2: year
                "'START_DATE' INTEGER," + // 3: startDate
                "'END_DATE' INTEGER," + // 4: endDate
                "'FLAGS' INTEGER," + // 5: flags
                "'SERVER_ID' INTEGER," + // 6: serverId
                "'ORG_ID' TEXT," + // 7: orgId
                "'ACTIVE' INTEGER);"); // 8: active
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CROP_SEASONS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CropSeason entity) {
        // The statement is reused across rows. Clearing makes every null field skipped below land
        // as NULL instead of the previous row's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // MASTER_CROP_ID is filled from getCropId, FLAGS from getStatus, SERVER_ID from getFarmId
        // and ORG_ID from getLabel. Both readEntity methods use the matching setters in the same
        // column positions.
        Long masterCropId = entity.getCropId();
        if (masterCropId != null) {
            stmt.bindLong(2, masterCropId);
        }
 
        Integer year = entity.getYear();
        if (year != null) {
            // The Integer year is widened to a long for binding and comes back through getInt.
            stmt.bindLong(3, year);
        }
 
        java.util.Date startDate = entity.getStartDate();
        if (startDate != null) {
            // getTime converts the date to milliseconds since the epoch, so new Date(0) is stored
            // as 0. readEntity rebuilds the Date from that number, keeping the full millisecond
            // value.
            stmt.bindLong(4, startDate.getTime());
        }
 
        java.util.Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(5, endDate.getTime());
        }
 
        Integer flags = entity.getStatus();
        if (flags != null) {
            stmt.bindLong(6, flags);
        }
 
        Long serverId = entity.getFarmId();
        if (serverId != null) {
            stmt.bindLong(7, serverId);
        }
 
        String orgId = entity.getLabel();
        if (orgId != null) {
            stmt.bindString(8, orgId);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            // Saved as 1 for true and 0 for false. Reading with getShort != 0 maps any non-zero
            // value to true.
            stmt.bindLong(9, active ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(CropSeason entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block. The offset moves that block when the
        // row carries other columns first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CropSeason readEntity(Cursor cursor, int offset) {
        // Dates are rebuilt with new Date from the stored milliseconds only when the column is not
        // NULL. The nine arguments must follow the CropSeason constructor order.
        CropSeason entity = new CropSeason( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // masterCropId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // year
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // startDate
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // endDate
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // flags
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // serverId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // orgId
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0 // active
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CropSeason entity, int offset) {
        // Overwrites every field of an existing entity, including the key, with the row's values.
        // A NULL column sets the field to null rather than keeping its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCropId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setYear(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setStartDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setEndDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setFarmId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setLabel(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setActive(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CropSeason entity, long rowId) {
        // The row id returned by SQLite is the new ID, because ID is the rowid alias. Storing it
        // lets the entity be updated or deleted by key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CropSeason entity) {
        // A null entity maps to a null key, and an unsaved entity may also return null.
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

    /** Returns the seasons of the given crop. */
    public List<CropSeason> loadByMasterCropId(Long masterCropId) {
        // Only the one-time construction is locked. Running the query with list() happens outside
        // the synchronized block.
        synchronized (this) {
            if (masterCropIdQuery == null) {
                QueryBuilder<CropSeason> queryBuilder = queryBuilder();
                // The null here is a placeholder, replaced on each call by parameter 0.
                queryBuilder.where(Properties.masterCropId.eq(null));
                masterCropIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread hands this thread its own instance, so setting masterCropId does not
        // interfere with concurrent callers.
        Query<CropSeason> query = masterCropIdQuery.forCurrentThread();
        query.setParameter(0, masterCropId);
        return query.list();
    }

}
