/*
 * Maps Record objects to the eight-column ORG_CROP table through greenDAO's AbstractDao. Six of
 * the columns are tied to Record fields: bindValues writes them, both readEntity methods read them
 * back, and updateKeyAfterInsert copies the SQLite row id into the record. No DaoSession is kept
 * and attachEntity is not overridden, so records loaded here get no session attached.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.Record;

/** 
 * DAO for table "ORG_CROP".
*/
public class OrgCropDao extends AbstractDao<Record, Long> {

    public static final String TABLENAME = "ORG_CROP";

    /**
     * Properties of entity Record.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Eight properties cover every table column, though this DAO reads and writes only
         * ordinals 0 to 5.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property cropId = new Property(1, Long.class, "cropId", false, "CROP_ID");
        public final static Property name = new Property(2, String.class, "name", false, "NAME");
        public final static Property color = new Property(3, String.class, "color", false, "COLOR");
        public final static Property orgId = new Property(4, String.class, "orgId", false, "ORG_ID");
        public final static Property flags = new Property(5, Integer.class, "flags", false, "FLAGS");
        /**
         * Declared so queries can name this column even though no Record field holds its value.
         */
        public final static Property upgradeIntegerColumn = new Property(6, Integer.class, "upgradeIntegerColumn", false, "UPGRADE_INTEGER_COLUMN");
        public final static Property secondUpgradeIntegerColumn = new Property(7, Integer.class, "secondUpgradeIntegerColumn", false, "SECOND_UPGRADE_INTEGER_COLUMN");
    };

    public OrgCropDao(DaoConfig config) {
        super(config);
    }
    
    public OrgCropDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty constraint makes creating over an existing table fail in SQLite instead of
        // being skipped.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The last two columns are the ones NabuDatabase adds when it upgrades a version 1 file,
        // so a new file and an upgraded one end with the same ORG_CROP columns.
        db.execSQL("CREATE TABLE " + constraint + "'ORG_CROP' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CROP_ID' INTEGER," + // 1: cropId
                "'NAME' TEXT," + // 2: name
                "'COLOR' TEXT," + // 3: color
                "'ORG_ID' TEXT," + // 4: orgId
                "'FLAGS' INTEGER," + // 5: flags
                "'UPGRADE_INTEGER_COLUMN' INTEGER," + // 6: upgradeIntegerColumn
                "'SECOND_UPGRADE_INTEGER_COLUMN' INTEGER);"); // 7: secondUpgradeIntegerColumn
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ORG_CROP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Record entity) {
        // Clearing drops the previous entity's bindings, so each null field below goes in as NULL.
        stmt.clearBindings();
 
        Long id = entity.getRecordId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // The CROP_ID column takes the record's parent id, and setParentId reads it back in
        // readEntity.
        Long cropId = entity.getParentId();
        if (cropId != null) {
            stmt.bindLong(2, cropId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        // COLOR is written from getCode and ORG_ID from getLabel, and readEntity uses setCode and
        // setLabel for the same columns, so both directions must change together.
        String color = entity.getCode();
        if (color != null) {
            stmt.bindString(4, color);
        }
 
        String orgId = entity.getLabel();
        if (orgId != null) {
            stmt.bindString(5, orgId);
        }
 
        // FLAGS holds the record's sort order, widened from Integer by bindLong.
        Integer flags = entity.getSortOrder();
        if (flags != null) {
            stmt.bindLong(6, flags);
        }
        // The two upgrade columns (ordinals 6 and 7) are not held by the entity and stay NULL.
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // NULL in _id at the offset gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Record readEntity(Cursor cursor, int offset) {
        // Only offsets 0 to 5 are read, so values in the two upgrade columns are ignored when
        // loading.
        Record entity = new Record( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // cropId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // color
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // orgId
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // flags
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Record entity, int offset) {
        // Refreshes the record in place from the same six columns, with the same null checks.
        entity.setRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setParentId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLabel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSortOrder(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Record entity, long rowId) {
        // Copies the rowid SQLite gave an insert that had no id.
        entity.setRecordId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Record entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true permits the base class to update records.
        return true;
    }

}
