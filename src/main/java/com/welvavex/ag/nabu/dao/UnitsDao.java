/*
 * Maps Units entities to the eleven-column UNITS table through greenDAO's AbstractDao. createTable
 * and dropTable handle the schema. bindValues copies fields into parameters 1 to 11 for inserts
 * and updates, and readEntity builds or refills an entity from the cursor columns offset to offset
 * + 10. Each Properties ordinal is both the column's index in the table and its cursor offset,
 * with bind positions one higher. Null wrapper fields map to NULL columns and back.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.Units;

/**
 *
 * DAO for table "UNITS".
*/
public class UnitsDao extends AbstractDao<Units, Long> {
    
    public static final String TABLENAME = "UNITS";

    /**
     * Properties of entity Units.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties{
        /**
         * Primary key at ordinal 0; every ordinal here must stay equal to its column's position in
         * createTable.
         */
        public final static Property unitsId = new Property(0, Long.class, "unitsID", true, "UNITS_ID");
        public final static Property staticServerId = new Property(1, Long.class, "staticServerId", false, "STATIC_SERVER_ID");
        public final static Property singular = new Property(2, String.class, "singular", false, "SINGULAR");
        public final static Property plural = new Property(3, String.class, "plural", false, "PLURAL");
        public final static Property abbrev = new Property(4, String.class, "abbrev", false, "ABBREV");
        /**
         * The Integer properties are kept in INTEGER columns and bound with bindLong, which widens
         * the int without loss.
         */
        public final static Property systemId = new Property(5, Integer.class, "systemID", false, "SYSTEM_ID");
        public final static Property domainId = new Property(6, Integer.class, "domainID", false, "DOMAIN_ID");
        /**
         * This is the only REAL column; it is bound with bindDouble and read with getDouble.
         */
        public final static Property conversion = new Property(7, Double.class, "conversion", false, "CONVERSION");
        /**
         * The OFFSET column, index 8, is unrelated to the offset parameter of readKey and
         * readEntity, which is the cursor start index.
         */
        public final static Property offset = new Property(8, Long.class, "offset", false, "OFFSET");
        public final static Property flags = new Property(9, Integer.class, "flags", false, "FLAGS");
        public final static Property orgId = new Property(10, String.class, "orgId", false, "ORG_ID");
    };

 
    /**
     * Only the two-argument constructor sets this; attachEntity passes it to each entity.
     */
    private DaoSession daoSession;


    public UnitsDao(DaoConfig config) {
        super(config);
    }
    
    public UnitsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS lets the call succeed when the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // This column order fixes the Properties ordinals and the readEntity offsets;
        // AUTOINCREMENT stops SQLite from reusing ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "'UNITS' (" +
                "'UNITS_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: unitsID
                "'STATIC_SERVER_ID' INTEGER," + // 1: staticServerId
                "'SINGULAR' TEXT," + // 2: singular
                "'PLURAL' TEXT," + // 3: plural
                "'ABBREV' TEXT," + // 4: abbrev
                "'SYSTEM_ID' INTEGER," + // 5: systemID
                "'DOMAIN_ID' INTEGER," + // 6: domainID
                "'CONVERSION' REAL," + // 7: conversion
                "'OFFSET' INTEGER," + // 8: offset
                "'FLAGS' INTEGER," + // 9: flags
                "'ORG_ID' TEXT);"); // 10: orgId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'UNITS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Units entity) {
        // The statement is reused, so old bindings are cleared first; each null field below is
        // then skipped and its parameter stays NULL.
        stmt.clearBindings();
 
        Long unitsID = entity.getUnitsID();
        // A null id leaves the key NULL, so SQLite assigns a new rowid, which updateKeyAfterInsert
        // writes back.
        if (unitsID != null) {
            stmt.bindLong(1, unitsID);
        }
 
        Long staticServerId = entity.getStaticServerId();
        if (staticServerId != null) {
            stmt.bindLong(2, staticServerId);
        }
 
        String singular = entity.getSingular();
        if (singular != null) {
            stmt.bindString(3, singular);
        }
 
        String plural = entity.getPlural();
        if (plural != null) {
            stmt.bindString(4, plural);
        }
 
        String abbrev = entity.getAbbrev();
        if (abbrev != null) {
            stmt.bindString(5, abbrev);
        }
 
        Integer systemID = entity.getSystemID();
        if (systemID != null) {
            // bindLong has no int form here; a systemID of 3, for example, is bound as the long 3.
            stmt.bindLong(6, systemID);
        }
 
        Integer domainID = entity.getDomainID();
        if (domainID != null) {
            stmt.bindLong(7, domainID);
        }
 
        Double conversion = entity.getConversion();
        if (conversion != null) {
            stmt.bindDouble(8, conversion);
        }
 
        Long offset = entity.getOffset();
        if (offset != null) {
            // The local offset holds the entity's OFFSET value, bound at position 9.
            stmt.bindLong(9, offset);
        }
 
        Integer flags = entity.getFlags();
        if (flags != null) {
            stmt.bindLong(10, flags);
        }
 
        String orgId = entity.getOrgId();
        if (orgId != null) {
            stmt.bindString(11, orgId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Units entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this table's columns, starting at the given cursor offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Units readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL first, so a missing value stays null instead of becoming
        // a default number.
        Units entity = new Units(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // unitsID
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // staticServerId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // singular
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // plural
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // abbrev
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // systemID
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // domainID
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // conversion
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // offset
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // flags
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // orgId
        );
        // The new entity is not yet attached to the session; that is left to the base class
        // through attachEntity.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Units entity, int offset) {
        entity.setUnitsID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStaticServerId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSingular(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPlural(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAbbrev(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSystemID(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setDomainID(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setConversion(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        // offset + 8 is the OFFSET column: with a cursor offset of 0 this reads index 8, and with
        // 6 it would read index 14.
        entity.setOffset(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setFlags(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setOrgId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Units entity, long rowId) {
        // rowId is the id SQLite assigned; storing it lets later updates and deletes find the row.
        entity.setUnitsID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Units entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getUnitsID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class refill existing entities through the three-argument
        // readEntity.
        return true;
    }

}
