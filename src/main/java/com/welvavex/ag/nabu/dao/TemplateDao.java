/*
 * Maps Template entities to rows of the TEMPLATE table through greenDAO's AbstractDao: bindValues
 * writes the ten fields into a statement, readEntity rebuilds them from a cursor, and
 * updateKeyAfterInsert stores the generated key. The key lives in column TEMPLATE_ID, while the
 * entity exposes it as getId and setId. Every column may be null, so each field is bound only when
 * present and read with an isNull check. The Properties ordinals, createTable column order,
 * 1-based bind indexes and cursor offsets must stay aligned; adding a column means changing all
 * four together.
 */
package com.welvavex.ag.nabu.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.ag.nabu.entity.Template;

/** 
 * DAO for table "TEMPLATE".
*/
public class TemplateDao extends AbstractDao<Template, Long> {

    public static final String TABLENAME = "TEMPLATE";

    /**
     * Properties of entity Template.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the "true" flag mark the primary key; TEMPLATE_ID becomes an INTEGER
         * PRIMARY KEY in createTable.
         */
        public final static Property templateIdProperty = new Property(0, Long.class, "templateId", true, "TEMPLATE_ID");
        public final static Property nameProperty = new Property(1, String.class, "name", false, "NAME");
        public final static Property versionProperty = new Property(2, Integer.class, "version", false, "VERSION");
        public final static Property orgIdProperty = new Property(3, Long.class, "orgId", false, "ORG_ID");
        public final static Property parentIdProperty = new Property(4, Long.class, "parentId", false, "PARENT_ID");
        public final static Property descriptionProperty = new Property(5, String.class, "description", false, "DESCRIPTION");
        /**
         * A Date property; createTable stores it as INTEGER milliseconds, converted in bindValues
         * and readEntity.
         */
        public final static Property createdAtProperty = new Property(6, java.util.Date.class, "createdAt", false, "CREATED_AT");
        public final static Property sortOrderProperty = new Property(7, Integer.class, "sortOrder", false, "SORT_ORDER");
        public final static Property codeProperty = new Property(8, String.class, "code", false, "CODE");
        public final static Property keyProperty = new Property(9, String.class, "key", false, "KEY");
    };

    /**
     * Null when the one-argument constructor is used; attachEntity then gives the entity a null
     * session.
     */
    private DaoSession daoSession;

    public TemplateDao(DaoConfig config) {
        super(config);
    }
    
    public TemplateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The trailing "// n:" markers give each column's ordinal, which must equal the Property
        // ordinal and the cursor offset.
        db.execSQL("CREATE TABLE " + constraint + "'TEMPLATE' (" + //
                "'TEMPLATE_ID' INTEGER PRIMARY KEY ," + // 0: templateId
                "'NAME' TEXT," + // 1: name
                "'VERSION' INTEGER," + // 2: version
                "'ORG_ID' INTEGER," + // 3: orgId
                "'PARENT_ID' INTEGER," + // 4: parentId
                "'DESCRIPTION' TEXT," + // 5: description
                "'CREATED_AT' INTEGER," + // 6: createdAt
                "'SORT_ORDER' INTEGER," + // 7: sortOrder
                "'CODE' TEXT," + // 8: code
                "'KEY' TEXT);"); // 9: key
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TEMPLATE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Template entity) {
        // Clearing matters because skipped parameters below must end up NULL, not keep the values
        // bound for the previous entity.
        stmt.clearBindings();
 
        // A null key leaves parameter 1 NULL, so SQLite generates the TEMPLATE_ID value on insert.
        Long templateId = entity.getId();
        if (templateId != null) {
            stmt.bindLong(1, templateId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Integer version = entity.getVersion();
        if (version != null) {
            // The Integer is widened to long for binding; readEntity reads it back with getInt.
            stmt.bindLong(3, version);
        }
 
        Long orgId = entity.getOrgId();
        if (orgId != null) {
            stmt.bindLong(4, orgId);
        }
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(5, parentId);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Stored as epoch milliseconds; a Date 1000 ms past the epoch binds as 1000 and
            // readEntity rebuilds it with new Date(1000).
            stmt.bindLong(7, createdAt.getTime());
        }
 
        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(8, sortOrder);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(9, code);
        }
 
        String key = entity.getKey();
        if (key != null) {
            // Parameter 10 is the last column, KEY; each bind index is the Property ordinal plus
            // one.
            stmt.bindString(10, key);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Template entity) {
        super.attachEntity(entity);
        // Passes the session to the entity after AbstractDao's own attach step.
        entity.setDao(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the column where this entity starts in the cursor, letting the same code read
        // a Template out of a wider joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Template readEntity(Cursor cursor, int offset) {
        // Argument order must match the Template constructor; each isNull check turns a NULL
        // column into null rather than a number or string.
        Template entity = new Template( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // templateId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // version
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // orgId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // parentId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // description
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // createdAt
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // sortOrder
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // code
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // key
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Template entity, int offset) {
        // Refills an existing instance in place, mirroring the constructing readEntity field for
        // field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVersion(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setOrgId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setParentId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // A NULL CREATED_AT leaves createdAt null; otherwise a new Date is built from the stored
        // milliseconds.
        entity.setCreatedAt(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setSortOrder(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setCode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setKey(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Template entity, long rowId) {
        // rowId is the key SQLite used for the insert; writing it into the entity lets later
        // updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Template entity) {
        // A null entity yields a null key rather than a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports to AbstractDao that Template instances are mutable, so the generated key may be
        // written into them after insert.
        return true;
    }

}
