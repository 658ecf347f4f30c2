/*
 * Maps Picklist entities to the nine-column PICKLIST table through greenDAO's AbstractDao, with a
 * Long key in _id. Four things must stay aligned: the column order in createTable, the Property
 * ordinals, the bind indices (ordinal plus one) and the cursor offsets in both readEntity methods.
 * Several columns are filled from getters whose names differ from the column names. getVersion
 * feeds SERVER_ID, getSequence feeds PICKLIST_GROUP_ID, getCategoryKey feeds RESOURCE_ID,
 * getContactKey feeds CONTACT_ID and getOrganizationKey feeds ORG_ID, and the matching setters
 * read these columns back. Entities loaded here receive the session through attachEntity.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.Picklist;

/** 
 * DAO for table "PICKLIST".
*/
public class PicklistDao extends AbstractDao<Picklist, Long> {

    public static final String TABLENAME = "PICKLIST";

    /**
     * Properties of entity Picklist.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column's position and cursor offset; the last argument is the SQL
         * column name used by QueryBuilder conditions.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property serverId = new Property(1, Long.class, "serverId", false, "SERVER_ID");
        public final static Property status = new Property(2, Integer.class, "status", false, "STATUS");
        public final static Property picklistGroupId = new Property(3, Long.class, "picklistGroupId", false, "PICKLIST_GROUP_ID");
        public final static Property resourceId = new Property(4, Long.class, "resourceId", false, "RESOURCE_ID");
        public final static Property label = new Property(5, String.class, "label", false, "LABEL");
        public final static Property description = new Property(6, String.class, "description", false, "DESCRIPTION");
        public final static Property contactId = new Property(7, Long.class, "contactId", false, "CONTACT_ID");
        /**
         * ORG_ID is TEXT, so unlike the other id columns it is bound with bindString and read with
         * getString.
         */
        public final static Property orgId = new Property(8, String.class, "orgId", false, "ORG_ID");
    };

    /**
     * Stays null when the one-argument constructor is used, and attachEntity passes it on to each
     * entity either way.
     */
    private DaoSession daoSession;

    public PicklistDao(DaoConfig config) {
        super(config);
    }
    
    public PicklistDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing PICKLIST table is kept and no error is raised.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'PICKLIST' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'SERVER_ID' INTEGER," + // 1: serverId
                "'STATUS' INTEGER," + // 2: status
                "'PICKLIST_GROUP_ID' INTEGER," + // 3: picklistGroupId
                "'RESOURCE_ID' INTEGER," + // 4: resourceId
                "'LABEL' TEXT," + // 5: label
                "'DESCRIPTION' TEXT," + // 6: description
                "'CONTACT_ID' INTEGER," + // 7: contactId
                "'ORG_ID' TEXT);"); // 8: orgId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PICKLIST'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Picklist entity) {
        // Clearing first ensures that columns skipped below for null values go in as SQL NULL
        // instead of keeping values bound for a previous entity.
        stmt.clearBindings();
 
        // A null key leaves _id unbound so SQLite picks the rowid on insert.
        Long id = entity.getKey();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // The entity's version value goes to column 2 (SERVER_ID) and comes back through
        // setVersion, so both sides must keep that pairing.
        Long serverId = entity.getVersion();
        if (serverId != null) {
            stmt.bindLong(2, serverId);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(3, status);
        }
 
        // getSequence supplies PICKLIST_GROUP_ID and getCategoryKey supplies RESOURCE_ID;
        // readEntity reverses both through setSequence and setCategoryKey.
        Long picklistGroupId = entity.getSequence();
        if (picklistGroupId != null) {
            stmt.bindLong(4, picklistGroupId);
        }
 
        Long resourceId = entity.getCategoryKey();
        if (resourceId != null) {
            stmt.bindLong(5, resourceId);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(6, label);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(7, description);
        }
 
        Long contactId = entity.getContactKey();
        if (contactId != null) {
            stmt.bindLong(8, contactId);
        }
 
        String orgId = entity.getOrganizationKey();
        if (orgId != null) {
            stmt.bindString(9, orgId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Picklist entity) {
        super.attachEntity(entity);
        entity.attachDao(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Picklist readEntity(Cursor cursor, int offset) {
        // With offset 0, column 4 (RESOURCE_ID) becomes the fifth constructor argument and column
        // 8 becomes the orgId string; every SQL NULL is passed as null.
        Picklist entity = new Picklist( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // serverId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // status
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // picklistGroupId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // resourceId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // label
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // description
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // contactId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // orgId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Picklist entity, int offset) {
        // Refills an existing entity in place instead of creating one, using the same offsets as
        // the constructor form above.
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVersion(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSequence(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setCategoryKey(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setLabel(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDescription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContactKey(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setOrganizationKey(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Picklist entity, long rowId) {
        // rowId is the value SQLite assigned on insert; storing it makes the entity's key match
        // its row for later updates and deletes.
        entity.setKey(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Picklist entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getKey();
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
