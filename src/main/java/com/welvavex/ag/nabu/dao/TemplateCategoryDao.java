/*
 * Maps TemplateCategory entities to rows of the TEMPLATE_CATEGORY table through greenDAO's
 * AbstractDao; each row links a template id to a category id within an organization. AbstractDao
 * calls bindValues to write an entity into an insert or update statement, readEntity and readKey
 * to turn cursor columns back into objects, and updateKeyAfterInsert to store the generated row
 * id. Column order is the shared contract: the Properties ordinals, the createTable columns, the
 * 1-based bind indexes and the cursor offsets all follow id, templateId, categoryId, orgId. Three
 * lookup queries are built on first use and then copied per thread.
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

import com.welvavex.ag.nabu.entity.TemplateCategory;

import java.util.List;

/** 
 * DAO for table "TEMPLATE_CATEGORY".
*/
public class TemplateCategoryDao extends AbstractDao<TemplateCategory, Long> {

    public static final String TABLENAME = "TEMPLATE_CATEGORY";

    /**
     * Properties of entity TemplateCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is also the cursor offset and bind index 1; the "true" flag marks this as the
         * primary key, stored in column _id.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        /**
         * Primitive long here and on the next line, so these columns are NOT NULL and are bound
         * and read without a null check.
         */
        public final static Property templateIdProperty = new Property(1, long.class, "templateId", false, "TEMPLATE_ID");
        public final static Property categoryIdProperty = new Property(2, long.class, "categoryId", false, "CATEGORY_ID");
        public final static Property orgIdProperty = new Property(3, String.class, "orgId", false, "ORG_ID");
    };

    /**
     * Stays null when the one-argument constructor is used, so attachEntity then passes null to
     * the entity.
     */
    private DaoSession daoSession;

    /**
     * Built lazily by the query methods below under the DAO's lock; each is reused for every later
     * call.
     */
    private Query<TemplateCategory> orgIdQuery;
    private Query<TemplateCategory> templateIdQuery;
    private Query<TemplateCategory> categoryIdQuery;

    public TemplateCategoryDao(DaoConfig config) {
        super(config);
    }
    
    public TemplateCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS
        // 'TEMPLATE_CATEGORY' (...)", so calling it on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'TEMPLATE_CATEGORY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TEMPLATE_ID' INTEGER NOT NULL," + // 1: templateId
                "'CATEGORY_ID' INTEGER NOT NULL," + // 2: categoryId
                "'ORG_ID' TEXT);"); // 3: orgId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TEMPLATE_CATEGORY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TemplateCategory entity) {
        // The statement is reused across entities; clearing first makes any parameter skipped
        // below NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns the next rowid to the INTEGER
        // PRIMARY KEY; updateKeyAfterInsert then writes it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTemplateId());
        stmt.bindLong(3, entity.getCategoryId());
 
        String orgId = entity.getOrgId();
        if (orgId != null) {
            stmt.bindString(4, orgId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(TemplateCategory entity) {
        super.attachEntity(entity);
        // Hands the session to the entity after AbstractDao has done its own attaching.
        entity.setDao(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor; with offset 3, the key is
        // read from column 3 and orgId from column 6.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TemplateCategory readEntity(Cursor cursor, int offset) {
        TemplateCategory entity = new TemplateCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // templateId
            cursor.getLong(offset + 2), // categoryId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // orgId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TemplateCategory entity, int offset) {
        // Refills an existing instance in place, with the same column order and null handling as
        // the constructing readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTemplateId(cursor.getLong(offset + 1));
        entity.setCategoryId(cursor.getLong(offset + 2));
        entity.setOrgId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TemplateCategory entity, long rowId) {
        // rowId is the value SQLite returned for the insert; the entity's key is set to it and
        // returned as the Long key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TemplateCategory entity) {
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
        // Tells AbstractDao that instances are mutable, so it may write the generated key into
        // them after insert.
        return true;
    }

    /** Returns the template categories of the given organization. */
    public List<TemplateCategory> queryByOrganization(String orgId) {
        // Only building the shared query needs the lock; two threads calling at once still build
        // it once.
        synchronized (this) {
            if (orgIdQuery == null) {
                QueryBuilder<TemplateCategory> queryBuilder = queryBuilder();
                // eq(null) produces the condition ORG_ID = ? with a placeholder; the real value is
                // set per call through setParameter.
                queryBuilder.where(Properties.orgIdProperty.eq(null));
                orgIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting parameter 0 here does not
        // change the query another thread is running.
        Query<TemplateCategory> query = orgIdQuery.forCurrentThread();
        query.setParameter(0, orgId);
        return query.list();
    }

    /** Returns the template categories of the given template. */
    public List<TemplateCategory> queryByTemplateId(Long templateId) {
        synchronized (this) {
            if (templateIdQuery == null) {
                QueryBuilder<TemplateCategory> queryBuilder = queryBuilder();
                // Same lazy pattern as queryByOrganization, here filtering on TEMPLATE_ID.
                queryBuilder.where(Properties.templateIdProperty.eq(null));
                templateIdQuery = queryBuilder.build();
            }
        }
        Query<TemplateCategory> query = templateIdQuery.forCurrentThread();
        query.setParameter(0, templateId);
        return query.list();
    }

    /** Returns the template categories that use the given category. */
    public List<TemplateCategory> queryCategoryInputFields(Long categoryId) {
        synchronized (this) {
            if (categoryIdQuery == null) {
                QueryBuilder<TemplateCategory> queryBuilder = queryBuilder();
                // Same lazy pattern, filtering on CATEGORY_ID; the result lists link rows, not
                // categories.
                queryBuilder.where(Properties.categoryIdProperty.eq(null));
                categoryIdQuery = queryBuilder.build();
            }
        }
        Query<TemplateCategory> query = categoryIdQuery.forCurrentThread();
        query.setParameter(0, categoryId);
        return query.list();
    }

}
