/*
 * Maps GrownCropFieldMap objects, each holding two Long references alongside its own id, to the
 * three-column GROWN_CROP__FIELD_MAP table with greenDAO. The column order id, BOUNDARY_ID,
 * GROWN_CROP_ID is shared by the schema, property ordinals, bind indexes and cursor reads.
 * Entities attached by the base class also receive the session through attachSession.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.GrownCropFieldMap;

/** 
 * DAO for table "GROWN_CROP__FIELD_MAP".
*/
public class GrownCrop_FieldMapDao extends AbstractDao<GrownCropFieldMap, Long> {

    public static final String TABLENAME = "GROWN_CROP__FIELD_MAP";

    /**
     * Properties of entity GrownCropFieldMap.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * BOUNDARY_ID holds the value of getFieldMapKey, and GROWN_CROP_ID holds that of
         * getGrownCropKey.
         */
        public final static Property boundaryId = new Property(1, Long.class, "boundaryId", false, "BOUNDARY_ID");
        public final static Property grownCropId = new Property(2, Long.class, "grownCropId", false, "GROWN_CROP_ID");
    };

    private DaoSession daoSession;

    public GrownCrop_FieldMapDao(DaoConfig config) {
        super(config);
    }
    
    public GrownCrop_FieldMapDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Neither reference column carries a uniqueness constraint, so the same pair may appear in
        // several rows.
        db.execSQL("CREATE TABLE " + constraint + "'GROWN_CROP__FIELD_MAP' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'BOUNDARY_ID' INTEGER," + // 1: boundaryId
                "'GROWN_CROP_ID' INTEGER);"); // 2: grownCropId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROWN_CROP__FIELD_MAP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GrownCropFieldMap entity) {
        // Clearing first keeps a null reference NULL instead of the value bound for the previous
        // entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long boundaryId = entity.getFieldMapKey();
        if (boundaryId != null) {
            stmt.bindLong(2, boundaryId);
        }
 
        Long grownCropId = entity.getGrownCropKey();
        if (grownCropId != null) {
            stmt.bindLong(3, grownCropId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(GrownCropFieldMap entity) {
        super.attachEntity(entity);
        // The session passed here is null when the one-argument constructor was used.
        entity.attachSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GrownCropFieldMap readEntity(Cursor cursor, int offset) {
        // Each NULL column becomes a null Long. With offset 0, the three values are read from
        // columns 0, 1 and 2.
        GrownCropFieldMap entity = new GrownCropFieldMap( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // boundaryId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // grownCropId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GrownCropFieldMap entity, int offset) {
        // Refreshes an existing object in place, using the same mapping as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFieldMapKey(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setGrownCropKey(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GrownCropFieldMap entity, long rowId) {
        // Storing the generated row id lets later updates and deletes reach this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GrownCropFieldMap entity) {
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
        return true;
    }

}
