/*
 * Maps JobTitle entities to the JOB_TITLES table through greenDAO: bindValues writes an entity's
 * six fields into statement parameters 1 to 6, the readEntity and readKey methods rebuild them
 * from the cursor columns at offset plus ordinal, and updateKeyAfterInsert stores the row id
 * SQLite assigns.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.JobTitle;

/** 
 * DAO for table "JOB_TITLES".
*/
public class JobTitlesDao extends AbstractDao<JobTitle, Long> {

    public static final String TABLENAME = "JOB_TITLES";

    /**
     * Properties of entity JobTitle.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 5 are the column positions in createTable and the cursor offsets used by
         * readEntity; bindValues binds each at its ordinal plus one.
         */
        public final static Property jobTitleId = new Property(0, Long.class, "JobTitleID", true, "JOB_TITLE_ID");
        public final static Property serverId = new Property(1, Long.class, "serverId", false, "SERVER_ID");
        public final static Property title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property flags = new Property(3, Integer.class, "flags", false, "FLAGS");
        public final static Property orgId = new Property(4, String.class, "orgId", false, "ORG_ID");
        public final static Property isRetired = new Property(5, Boolean.class, "isRetired", false, "IS_RETIRED");
    }


    public JobTitlesDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the superclass; this DAO keeps no reference to it and hands none to
     * entities.
     */
    public JobTitlesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // JOB_TITLE_ID is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases SQLite's rowid.
        // An insert with a null key gets a new id, but the id of a deleted highest row can be
        // handed out again.
        db.execSQL("CREATE TABLE " + constraint + "'JOB_TITLES' (" + //
                "'JOB_TITLE_ID' INTEGER PRIMARY KEY ," + // 0: jobTitleId
                "'SERVER_ID' INTEGER," + // 1: serverId
                "'TITLE' TEXT," + // 2: title
                "'FLAGS' INTEGER," + // 3: flags
                "'ORG_ID' TEXT," + // 4: orgId
                "'IS_RETIRED' INTEGER);"); // 5: isRetired
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'JOB_TITLES'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, JobTitle entity) {
        // Clearing first keeps values bound for a previous entity from leaking into this one.
        // Fields that are null here stay unbound and are stored as NULL.
        stmt.clearBindings();
 
        Long jobTitleId = entity.getJobTitleId();
        if (jobTitleId != null) {
            stmt.bindLong(1, jobTitleId);
        }
 
        Long serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindLong(2, serverId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        Integer flags = entity.getFlags();
        if (flags != null) {
            stmt.bindLong(4, flags);
        }
 
        String orgId = entity.getOrgId();
        if (orgId != null) {
            stmt.bindString(5, orgId);
        }
 
        Boolean isRetired = entity.getIsRetired();
        if (isRetired != null) {
            // The Boolean is stored as 1 or 0 in an INTEGER column. readEntity turns any nonzero
            // value back into true, so TRUE becomes 1 and then true again, and NULL stays null.
            stmt.bindLong(6, isRetired ? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column yields a null key instead of a getLong result.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public JobTitle readEntity(Cursor cursor, int offset) {
        // Arguments follow ordinals 0 to 5. isRetired is read with getShort and compared against
        // 0.
        JobTitle entity = new JobTitle( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // jobTitleId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // serverId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // flags
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // orgId
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // isRetired
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, JobTitle entity, int offset) {
        // Uses the same mapping as the constructor form but writes into an existing instance.
        entity.setJobTitleId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFlags(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setOrgId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsRetired(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(JobTitle entity, long rowId) {
        // Copies SQLite's assigned row id into the entity so its key matches the inserted row.
        entity.setJobTitleId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(JobTitle entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getJobTitleId();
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
